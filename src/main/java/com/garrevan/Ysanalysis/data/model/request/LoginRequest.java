/*
 * Request body for the three login calls. The static factories fill only the fields each call
 * needs and leave the rest null. Each factory builds on createSendCodeRequest, so every request
 * carries the phone number and the fixed area code.
 */
package com.garrevan.Ysanalysis.data.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 登录请求（发送验证码、验证码登录、密码登录）
 */
public class LoginRequest {

    @SerializedName("mobilePhone")
    private String mobilePhone;

    @SerializedName("areaCode")
    private String areaCode;

    @SerializedName("verifyCode")
    private String verifyCode;

    @SerializedName("password")
    private String password;

    /**
     * The public no-arg constructor leaves every field null, and there are no setters, so only the
     * factories can fill it in.
     */
    public LoginRequest() {
    }

    /**
     * 构建发送登录验证码请求
     */
    public static LoginRequest createSendCodeRequest(String mobilePhone) {
        LoginRequest request = new LoginRequest();
        request.mobilePhone = mobilePhone;
        // Hard-coded, so every request built here uses this area code whatever number is passed.
        request.areaCode = "+86";
        return request;
    }

    /**
     * 构建验证码登录请求
     */
    public static LoginRequest createSmsLogin(String mobilePhone, String verifyCode) {
        LoginRequest request = createSendCodeRequest(mobilePhone);
        request.verifyCode = verifyCode;
        return request;
    }

    /**
     * 构建密码登录请求
     */
    public static LoginRequest createPasswordLogin(String mobilePhone, String password) {
        LoginRequest request = createSendCodeRequest(mobilePhone);
        request.password = password;
        return request;
    }
}
