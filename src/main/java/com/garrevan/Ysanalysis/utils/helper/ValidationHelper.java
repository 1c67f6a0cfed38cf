/*
 * Checks phone numbers, SMS codes and passwords. Each method returns a Chinese error message, or
 * an empty string when the input passes, so callers test the result with isEmpty().
 */
package com.garrevan.Ysanalysis.utils.helper;

/**
 * 输入校验：返回错误提示，校验通过时返回空字符串
 */
public final class ValidationHelper {

    private ValidationHelper() {
    }

    public static String getPhoneErrorMsg(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return "请输入手机号";
        }
        // After trimming, the number must be 11 digits: 1, then 3–9, then nine more digits. For
        // example " 13800000000 " passes and 12800000000 fails.
        if (!phone.trim().matches("1[3-9]\\d{9}")) {
            return "请输入正确的手机号";
        }
        return "";
    }

    public static String getSmsCodeErrorMsg(String code) {
        if (code == null || code.trim().isEmpty()) {
            return "请输入验证码";
        }
        if (!code.trim().matches("\\d{4,6}")) {
            return "请输入正确的验证码";
        }
        return "";
    }

    public static String getPasswordErrorMsg(String password) {
        // The password is not trimmed, unlike the other two inputs, so spaces count toward the
        // 6–20 length.
        if (password == null || password.isEmpty()) {
            return "请输入密码";
        }
        if (password.length() < 6 || password.length() > 20) {
            return "密码长度为6-20位";
        }
        return "";
    }
}
