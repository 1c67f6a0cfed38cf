/*
 * Turns network exceptions into Chinese messages for the user and reports whether the active
 * network runs over WiFi. Both methods are static and keep no state.
 */
package com.garrevan.Ysanalysis.utils.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络工具：异常转提示文字、WiFi 状态
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * 把网络异常转换为给用户看的提示
     */
    public static String handleException(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        // A DNS failure and a refused connection get the same message. Both are checked only after
        // the timeout case.
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            return "网络连接失败，请检查网络设置";
        }
        // Any other throwable reaches this line, including null. A null gives the prefix with
        // nothing after it, and a throwable with no message gives the prefix followed by "null".
        return "网络异常: " + (t == null ? "" : t.getMessage());
    }

    /**
     * 当前是否连接 WiFi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        // With no active network there are no capabilities to query, so caps stays null and the
        // method returns false.
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
