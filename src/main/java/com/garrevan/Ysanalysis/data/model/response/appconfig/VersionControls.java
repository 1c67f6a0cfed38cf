/*
 * Read-only version-control rule: a status string that flags a forced update, and a minimum
 * version string.
 */
package com.garrevan.Ysanalysis.data.model.response.appconfig;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 版本控制
 */
public class VersionControls {

    /**
     * 1：强制更新
     */
    @SerializedName("status")
    private String status;

    /**
     * 要求的最低版本号
     */
    @SerializedName("version")
    private String version;

    public String getStatus() {
        return status;
    }

    /**
     * Kept as a raw string; nothing here parses or compares it.
     */
    public String getVersion() {
        return version;
    }
}
