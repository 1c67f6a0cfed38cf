/*
 * Singleton holding the login token, the user profile and the account entitlement in a private
 * SharedPreferences file, with User and Account stored as Gson JSON. init creates the instance
 * once and rebinds prefs on every call, and getInstance throws until then. Reads and writes are
 * synchronized on the instance, and every write uses commit, so the data is on disk when the call
 * returns.
 */
package com.garrevan.Ysanalysis.data.model.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.google.gson.Gson;

/**
 * File Description: 用户登录信息与权益（线程安全单例，由 Application 初始化）
 */
public final class UserPreferences {

    private static final String PREFS_NAME = "user_preferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";
    private static final String KEY_ACCOUNT = "account";

    private static volatile UserPreferences instance;

    /**
     * Volatile because init may replace it while other threads hold the instance.
     */
    private volatile SharedPreferences prefs;
    private final Gson gson = new Gson();

    private UserPreferences() {
    }

    /**
     * 由 Application 调用，绑定应用的 SharedPreferences（实例保持不变，已持有它的仓库继续可用）
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UserPreferences();
        }
        instance.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UserPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UserPreferences 未初始化");
        }
        return instance;
    }

    public synchronized String getToken() {
        // Null when no token has been saved, or after clearUserData.
        return prefs.getString(KEY_TOKEN, null);
    }

    public synchronized User getUserInfo() {
        String json = prefs.getString(KEY_USER, null);
        // The parse is not wrapped in a try block, so a malformed stored string throws to the
        // caller instead of returning null.
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public synchronized Account getAccount() {
        String json = prefs.getString(KEY_ACCOUNT, null);
        return json == null ? null : gson.fromJson(json, Account.class);
    }

    public synchronized boolean isLogin() {
        // An empty token counts as logged out, the same as a missing one.
        return !TextUtils.isEmpty(getToken());
    }

    public synchronized void saveLoginData(String token, User user) {
        // Token and user go through one editor and one commit, so both are written together. A
        // null user becomes the JSON "null", which getUserInfo reads back as null.
        prefs.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_USER, gson.toJson(user))
                .commit();
    }

    public synchronized void saveAccount(Account account) {
        prefs.edit().putString(KEY_ACCOUNT, gson.toJson(account)).commit();
    }

    public synchronized void clearUserData() {
        // Clears every key in this file, the account included, so isLogin turns false; commit
        // blocks the calling thread until the write ends.
        prefs.edit().clear().commit();
    }
}
