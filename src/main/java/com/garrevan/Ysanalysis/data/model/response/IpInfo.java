/*
 * Immutable result of an IP lookup; toLogString renders it as ip:country:city.
 */
package com.garrevan.Ysanalysis.data.model.response;

/**
 * File Description: IP 探测结果
 */
public class IpInfo {

    private final String ip;
    private final String countryCode;
    private final String city;

    public IpInfo(String ip, String countryCode, String city) {
        this.ip = ip;
        this.countryCode = countryCode;
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * 日志格式：ip:国家:城市
     */
    public String toLogString() {
        // Null parts become empty strings, so an ip of null, country "US" and city of null give
        // ":US:".
        return (ip == null ? "" : ip) + ":" + (countryCode == null ? "" : countryCode) + ":" + (city == null ? "" : city);
    }
}
