/*
 * Looks up the public IP, country code and city on a new thread, asking two public services in
 * turn and stopping at the first that gives a usable answer. A success replaces a static snapshot
 * that the getters read from any thread, while a failed run leaves the previous snapshot in place.
 * Callbacks run on the worker thread, so a UI caller must switch threads itself.
 */
package com.garrevan.Ysanalysis.utils.helper;

import com.garrevan.Ysanalysis.data.model.response.IpInfo;
import com.garrevan.Ysanalysis.utils.LogUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * IP 探测：依次询问 ipinfo.io、api.ip.sb，保存最近一次结果（国家编码用于请求头 Area）
 */
public final class IpInfoHelper {

    private static final String TAG = "IpInfoHelper";
    private static final String[] SERVICES = {"https://ipinfo.io/json", "https://api.ip.sb/geoip"};

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    /**
     * Volatile makes a result written by the worker visible to readers on other threads.
     */
    private static volatile IpInfo currentIpInfo;

    public interface IpInfoCallback {
        void onSuccess(IpInfo ipInfo);

        void onFailure(String errorMsg);
    }

    private IpInfoHelper() {
    }

    public static IpInfo getCurrentIpInfo() {
        return currentIpInfo;
    }

    public static String getCurrentCountryCode() {
        // The local copy keeps a concurrent update from changing the value between the null check
        // and its use; the result is empty until a lookup succeeds.
        IpInfo info = currentIpInfo;
        return info == null ? "" : info.getCountryCode();
    }

    /**
     * 后台探测 IP，回调在后台线程
     */
    public static void fetchIpInfo(IpInfoCallback callback) {
        new Thread(() -> {
            String lastError = "IP 探测失败";
            for (String url : SERVICES) {
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        // A non-success response moves on to the next service; only the last error
                        // message reaches onFailure.
                        lastError = "IP 探测失败: " + response.code();
                        continue;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    // ipinfo.io: country 为国家编码；api.ip.sb: country_code 为国家编码
                    String country = json.optString("country_code", json.optString("country", ""));
                    IpInfo info = new IpInfo(json.optString("ip", ""), country, json.optString("city", ""));
                    currentIpInfo = info;
                    if (callback != null) callback.onSuccess(info);
                    return;
                } catch (Exception e) {
                    lastError = "IP 探测失败: " + e.getMessage();
                    LogUtils.w(TAG, url + " " + lastError);
                }
            }
            if (callback != null) callback.onFailure(lastError);
        }, "IpInfoHelper").start();
    }
}
