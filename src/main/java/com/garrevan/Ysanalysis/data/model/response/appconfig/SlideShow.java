/*
 * Read-only carousel item: an image URL, a type string that selects the target, and an external
 * link.
 */
package com.garrevan.Ysanalysis.data.model.response.appconfig;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 首页轮播图
 */
public class SlideShow {

    @SerializedName("picUrl")
    private String picUrl;

    /**
     * 轮播类型：1-5 网页，7 会员中心，8 活动中心
     */
    @SerializedName("slideshowType")
    private String slideshowType;

    /**
     * 外链地址
     */
    @SerializedName("outsideChain")
    private String outsideChain;

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * The type comes as text, so a value such as "7" has to be compared as a string, not a number.
     */
    public String getSlideshowType() {
        return slideshowType;
    }

    public String getOutsideChain() {
        return outsideChain;
    }
}
