/*
 * Gson-mapped entitlement record with membership status, expiry time and remaining download count,
 * exposed read-only.
 */
package com.garrevan.Ysanalysis.data.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 用户权益
 */
public class Account {

    /**
     * 会员状态：1 会员，0 非会员
     */
    @SerializedName("status")
    private String status;

    /**
     * 会员到期时间
     */
    @SerializedName("expireTime")
    private String expireTime;

    /**
     * 剩余下载次数
     */
    @SerializedName("availableDownCount")
    private Integer availableDownCount;

    /**
     * A string, so it must be compared against "1" rather than the number 1.
     */
    public String getStatus() {
        return status;
    }

    public String getExpireTime() {
        return expireTime;
    }

    /**
     * Boxed, so a missing count reads as null rather than 0.
     */
    public Integer getAvailableDownCount() {
        return availableDownCount;
    }
}
