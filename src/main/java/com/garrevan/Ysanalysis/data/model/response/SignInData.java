/*
 * Read-only description of one check-in day: day number, description, status string and reward
 * count.
 */
package com.garrevan.Ysanalysis.data.model.response;

/**
 * File Description: 签到日（第几天、奖励、是否已签）
 */
public class SignInData {

    /**
     * 第几天（1-7）
     */
    private int day;

    private String description;

    /**
     * 1：已签到
     */
    private String status;

    /**
     * 奖励（下载次数）
     */
    private Integer rewardValue;

    public int getDay() {
        return day;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Boxed, so a missing reward reads as null, while the primitive day field defaults to 0
     * instead.
     */
    public Integer getRewardValue() {
        return rewardValue;
    }
}
