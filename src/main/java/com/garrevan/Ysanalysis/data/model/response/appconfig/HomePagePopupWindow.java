/*
 * Read-only home-page popup settings: a status string and a picture address.
 */
package com.garrevan.Ysanalysis.data.model.response.appconfig;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 首页弹窗
 */
public class HomePagePopupWindow {

    /**
     * 1：显示
     */
    @SerializedName("status")
    private String status;

    @SerializedName("pictureAddress")
    private String pictureAddress;

    /**
     * Any status other than the exact string "1", including null, is not the show value.
     */
    public String getStatus() {
        return status;
    }

    public String getPictureAddress() {
        return pictureAddress;
    }
}
