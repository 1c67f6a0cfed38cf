/*
 * Request body for fetching VIP packages, holding only a settingType string.
 */
package com.garrevan.Ysanalysis.data.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * @des File Description: 获取vip套餐请求参数
 */
public class PricingRequest {

    /**
     * 套餐类型，默认为 "0"
     */
    @SerializedName("settingType")
    private String settingType;

    public PricingRequest() {
    }

    public PricingRequest(String settingType) {
        this.settingType = settingType;
    }

    /**
     * 创建默认套餐请求
     */
    public static PricingRequest createDefault() {
        // Same as new PricingRequest("0"); callers that need another type use the one-argument
        // constructor instead.
        return new PricingRequest("0");
    }

    public String getSettingType() {
        return settingType;
    }

    public void setSettingType(String settingType) {
        this.settingType = settingType;
    }
}
