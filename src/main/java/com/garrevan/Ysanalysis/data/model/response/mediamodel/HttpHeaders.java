/*
 * Holds six common HTTP request headers, each mapped to its header name as the JSON key, and turns
 * them into a map for a network call. toDictionary copies only the non-null values. addCookie
 * extends the Cookie value in place, so cookies added before toDictionary is called appear in its
 * result, while cookies added afterwards do not.
 */
package com.garrevan.Ysanalysis.data.model.response.mediamodel;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * File Description: HTTP 请求头模型
 */
public class HttpHeaders {

    @SerializedName("User-Agent")
    private String userAgent;

    @SerializedName("Accept")
    private String accept;

    @SerializedName("Accept-Language")
    private String acceptLanguage;

    @SerializedName("Sec-Fetch-Mode")
    private String secFetchMode;

    @SerializedName("Referer")
    private String referer;

    @SerializedName("Cookie")
    private String cookie;

    /**
     * 转换为 Map
     */
    public Map<String, String> toDictionary() {
        // Creates a fresh HashMap on each call, so edits to the returned map do not change these
        // fields, and later setter calls do not change a map already returned. Example: with only
        // userAgent and cookie set, the map has exactly those two entries.
        Map<String, String> headers = new HashMap<>();
        // Only null values are skipped; an empty string still gets an entry with an empty value.
        if (userAgent != null) headers.put("User-Agent", userAgent);
        if (accept != null) headers.put("Accept", accept);
        if (acceptLanguage != null) headers.put("Accept-Language", acceptLanguage);
        if (secFetchMode != null) headers.put("Sec-Fetch-Mode", secFetchMode);
        if (referer != null) headers.put("Referer", referer);
        if (cookie != null) headers.put("Cookie", cookie);
        return headers;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public String getSecFetchMode() {
        return secFetchMode;
    }

    public void setSecFetchMode(String secFetchMode) {
        this.secFetchMode = secFetchMode;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * 添加 Cookie
     */
    public void addCookie(String newCookie) {
        // A null or empty addition leaves the current cookie untouched.
        if (newCookie == null || newCookie.isEmpty()) return;
        // Joins with "; " as in a Cookie header, so "a=1" plus "b=2" gives "a=1; b=2". An empty or
        // null current value is simply replaced. Repeated names are not merged, so adding "a=2" to
        // "a=1" gives "a=1; a=2".
        if (cookie != null && !cookie.isEmpty()) {
            cookie = cookie + "; " + newCookie;
        } else {
            cookie = newCookie;
        }
    }

    @Override
    public String toString() {
        // Prints all six values in quotes, so unset ones show as 'null'.
        return "HttpHeaders{" +
                "userAgent='" + userAgent + '\'' +
                ", accept='" + accept + '\'' +
                ", acceptLanguage='" + acceptLanguage + '\'' +
                ", secFetchMode='" + secFetchMode + '\'' +
                ", referer='" + referer + '\'' +
                ", cookie='" + cookie + '\'' +
                '}';
    }
}
