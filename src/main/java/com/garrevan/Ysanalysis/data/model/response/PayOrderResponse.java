/*
 * Gson-mapped result of creating a payment order. It carries either a single order string or a set
 * of app payment parameters: app id, partner id, prepay id, package, nonce, timestamp and sign.
 * isWeChatPayResponse picks between the two by whether a prepay id is present. Every field is
 * read-only.
 */
package com.garrevan.Ysanalysis.data.model.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 创建支付订单结果（支付宝订单串，或微信支付参数）
 */
public class PayOrderResponse {

    /**
     * 支付宝订单串
     */
    @SerializedName("orderString")
    private String orderString;

    @SerializedName("appId")
    private String appId;

    @SerializedName("partnerId")
    private String partnerId;

    @SerializedName("prepayId")
    private String prepayId;

    @SerializedName("packageValue")
    private String packageValue;

    @SerializedName("nonceStr")
    private String nonceStr;

    /**
     * Kept as the string received; it is not parsed.
     */
    @SerializedName("timeStamp")
    private String timeStamp;

    @SerializedName("sign")
    private String sign;

    public String getOrderString() {
        return orderString;
    }

    /**
     * 是否为微信支付参数
     */
    public boolean isWeChatPayResponse() {
        // Only prepayId decides: when it is null or empty, the order-string branch applies even if
        // other parameter fields are set.
        return !TextUtils.isEmpty(prepayId);
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
