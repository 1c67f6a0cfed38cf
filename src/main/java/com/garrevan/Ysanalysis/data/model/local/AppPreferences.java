/*
 * Static wrapper over one private SharedPreferences file that holds a Gson-encoded app config, a
 * first-launch flag, an imported cookie text and a permission-rationale flag. Each method looks up
 * the file through the application context on every call, so any Context may be passed in. Every
 * write uses apply, which updates memory at once and writes to disk in the background.
 */
package com.garrevan.Ysanalysis.data.model.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.google.gson.Gson;

/**
 * File Description: 应用本地配置（App配置缓存、首次启动、YouTube Cookie、权限说明）
 */
public final class AppPreferences {

    private static final String TAG = "AppPreferences";
    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_APP_CONFIG = "app_config";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_YT_COOKIE = "yt_cookie";
    private static final String KEY_PERMISSION_RATIONALE_SHOWN = "permission_rationale_shown";

    /**
     * Gson instances are thread-safe, so one shared instance serves every static method.
     */
    private static final Gson GSON = new Gson();

    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取缓存的App配置，没有缓存时返回 null
     */
    public static AppConfig getAppConfig(Context context) {
        // A missing key and unparsable JSON both return null. A parse error is logged, and the bad
        // string stays stored.
        String json = prefs(context).getString(KEY_APP_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, AppConfig.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "解析缓存配置失败", e);
            return null;
        }
    }

    public static void saveAppConfig(Context context, AppConfig config) {
        // A null config is written as the JSON text "null", which getAppConfig later parses back
        // to null.
        prefs(context).edit().putString(KEY_APP_CONFIG, GSON.toJson(config)).apply();
    }

    public static boolean isFirstLaunch(Context context) {
        // Reads as true until setFirstLaunch has written a value.
        return prefs(context).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(Context context, boolean isFirst) {
        prefs(context).edit().putBoolean(KEY_FIRST_LAUNCH, isFirst).apply();
    }

    /**
     * 获取导入的 YouTube Cookie（Netscape 格式文本），未导入时返回 null
     */
    public static String getYtCookie(Context context) {
        return prefs(context).getString(KEY_YT_COOKIE, null);
    }

    public static void saveYtCookie(Context context, String cookie) {
        prefs(context).edit().putString(KEY_YT_COOKIE, cookie).apply();
    }

    public static void clearYtCookie(Context context) {
        // Removing the key makes getYtCookie return null again, the same as a cookie that was
        // never imported.
        prefs(context).edit().remove(KEY_YT_COOKIE).apply();
    }

    public static boolean isPermissionRationaleShown(Context context) {
        // Defaults to false, the opposite of the first-launch default.
        return prefs(context).getBoolean(KEY_PERMISSION_RATIONALE_SHOWN, false);
    }

    public static void setPermissionRationaleShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_PERMISSION_RATIONALE_SHOWN, shown).apply();
    }
}
