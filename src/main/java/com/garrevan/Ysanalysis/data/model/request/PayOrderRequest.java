/*
 * Request body for creating a payment order, pairing a package id with a pay type; each field maps
 * to a JSON key of the same name.
 */
package com.garrevan.Ysanalysis.data.model.request;

import com.google.gson.annotations.SerializedName;

public class PayOrderRequest {

    /**
     * 套餐ID
     */
    @SerializedName("settingId")
    private Integer settingId;

    /**
     * 支付方式
     */
    @SerializedName("payType")
    private String payType;

    public PayOrderRequest() {
    }

    /**
     * Because settingId is an Integer rather than an int, it can stay null when no id is given.
     * Neither value is validated here.
     */
    public PayOrderRequest(Integer settingId, String payType) {
        this.settingId = settingId;
        this.payType = payType;
    }

    public Integer getSettingId() {
        return settingId;
    }

    public void setSettingId(Integer settingId) {
        this.settingId = settingId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
