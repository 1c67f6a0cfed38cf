/*
 * Request body for sending a verification code and then submitting a new password. Both factories
 * fix the area code to "+86". createResetRequest starts from createSendCodeRequest and adds the
 * code and the new password, so the two requests share the same phone fields.
 */
package com.garrevan.Ysanalysis.data.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 重置/修改密码、注销账号请求（发送验证码 + 提交）
 */
public class ResetPasswordRequest {

    @SerializedName("mobilePhone")
    private String mobilePhone;

    @SerializedName("areaCode")
    private String areaCode;

    @SerializedName("verifyCode")
    private String verifyCode;

    @SerializedName("newPassword")
    private String newPassword;

    public ResetPasswordRequest() {
    }

    /**
     * 构建发送验证码请求
     */
    public static ResetPasswordRequest createSendCodeRequest(String mobilePhone) {
        ResetPasswordRequest request = new ResetPasswordRequest();
        request.setMobilePhone(mobilePhone);
        request.setAreaCode("+86");
        return request;
    }

    /**
     * 构建重置（修改）密码请求
     */
    public static ResetPasswordRequest createResetRequest(String mobilePhone, String verifyCode, String newPassword) {
        ResetPasswordRequest request = createSendCodeRequest(mobilePhone);
        request.setVerifyCode(verifyCode);
        // newPassword has no setter and is assigned directly; it stays null in a send-code
        // request.
        request.newPassword = newPassword;
        return request;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
