/*
 * Read-only share record with its link, creation time and review status.
 */
package com.garrevan.Ysanalysis.data.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 分享记录
 */
public class ShareRecord {

    /**
     * The JSON key chainedAddress maps onto the field url, so the Java name can change freely
     * while the key must stay the same.
     */
    @SerializedName("chainedAddress")
    private String url;

    @SerializedName("createTime")
    private String createTime;

    /**
     * 审核状态
     */
    @SerializedName("status")
    private String status;

    public String getUrl() {
        return url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }
}
