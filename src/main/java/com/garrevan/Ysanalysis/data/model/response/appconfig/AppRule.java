package com.garrevan.Ysanalysis.data.model.response.appconfig;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 规则：1 隐私政策，2 用户协议，3 教程，4 常见问题，5 联系方式，7 微信客服，8 会员服务协议
 */
public class AppRule {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    /**
     * 规则页面地址
     */
    @SerializedName("content")
    private String content;

    /**
     * Matched against the fixed codes in the class comment; 6 is not among them.
     */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Holds the page address, not the rule text.
     */
    public String getContent() {
        return content;
    }
}
