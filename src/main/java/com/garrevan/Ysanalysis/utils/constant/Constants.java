/*
 * Holds the device code, channel and app version, filled once by init. The device code is a random
 * UUID without hyphens, created on the first init and saved in preferences so it stays the same
 * across launches. Before init runs, both getters return empty strings.
 */
package com.garrevan.Ysanalysis.utils.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.UUID;

/**
 * 全局常量：设备标识、渠道、版本号
 * 由 Application 在启动时调用 init 初始化
 */
public final class Constants {

    /** 渠道信息 */
    private static final String CHANNEL = "official";

    private static final String PREFS_NAME = "app_constants";
    private static final String KEY_DEVICE_CODE = "device_code";

    private static String deviceCode = "";
    private static String appVersionName = "";

    private Constants() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // 设备标识：首次启动生成并持久化
        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null default tells a never-saved code apart from a stored one.
        deviceCode = prefs.getString(KEY_DEVICE_CODE, null);
        if (deviceCode == null) {
            // Gives 32 hex characters: the UUID's 36 characters minus its four hyphens.
            deviceCode = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_CODE, deviceCode).apply();
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            appVersionName = info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            // A failed package lookup leaves the version empty instead of failing startup.
            appVersionName = "";
        }
    }

    public static String getDeviceCode() {
        return deviceCode;
    }

    public static String getChannel() {
        return CHANNEL;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }
}
