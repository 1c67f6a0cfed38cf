/*
 * Request body for binding a phone number to a WeChat login, carrying the phone number, area code,
 * verification code and unionid. The same type serves both the send-code step and the confirm-bind
 * step. The two static factories differ only in whether verifyCode is filled: the send-code
 * request leaves it null. SerializedName fixes each JSON key to the field's name, so renaming a
 * field in Java does not change the JSON it produces.
 */
package com.garrevan.Ysanalysis.data.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 微信绑定手机号请求（发送验证码 + 确认绑定）
 */
public class BindMobileRequest {


    @SerializedName("mobilePhone")
    private String mobilePhone;

    @SerializedName("areaCode")
    private String areaCode;

    @SerializedName("verifyCode")
    private String verifyCode;

    @SerializedName("unionid")
    private String unionid;

    /**
     * Leaves all four fields null; createSendCodeRequest starts from this constructor.
     */
    public BindMobileRequest() {
    }

    public BindMobileRequest(String mobilePhone, String areaCode, String verifyCode, String unionid) {
        this.mobilePhone = mobilePhone;
        this.areaCode = areaCode;
        this.verifyCode = verifyCode;
        this.unionid = unionid;
    }

    /**
     * 构建发送验证码请求（携带 unionid）
     *
     * @param mobilePhone 手机号
     * @param areaCode    区号，如 "86"
     * @param unionid     微信返回的 unionid
     */
    public static BindMobileRequest createSendCodeRequest(String mobilePhone, String areaCode, String unionid) {
        // Built through setters so that verifyCode stays null; Gson's default configuration leaves
        // null fields out of the JSON, so this body carries three keys.
        BindMobileRequest request = new BindMobileRequest();
        request.setMobilePhone(mobilePhone);
        request.setAreaCode(areaCode);
        request.setUnionid(unionid);
        return request;
    }

    /**
     * 构建绑定请求（携带验证码 + unionid）
     *
     * @param mobilePhone 手机号
     * @param areaCode    区号，如 "86"
     * @param verifyCode  验证码
     * @param unionid     微信返回的 unionid
     */
    public static BindMobileRequest createBindRequest(String mobilePhone, String areaCode, String verifyCode, String unionid) {
        // Same as the four-argument constructor; no argument is checked, so null or blank values
        // pass through unchanged.
        return new BindMobileRequest(mobilePhone, areaCode, verifyCode, unionid);
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
