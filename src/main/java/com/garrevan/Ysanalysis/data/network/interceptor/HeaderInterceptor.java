/*
 * Adds the app's identifying headers to each outgoing OkHttp request except IP-lookup calls. On
 * every call it reads the login token and user from UserPreferences, device, channel and version
 * values from Constants, and the country code from IpInfoHelper. Each value is set with header(),
 * which replaces any header of the same name already on the request. Missing login data is sent as
 * an empty string rather than left out.
 */
package com.garrevan.Ysanalysis.data.network.interceptor;

import android.text.TextUtils;

import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.constant.Constants;
import com.garrevan.Ysanalysis.utils.helper.IpInfoHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器
 */
public class HeaderInterceptor implements Interceptor {

    private static final String TAG = "HeaderInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        UserPreferences userPreferences = UserPreferences.getInstance();
        String token = userPreferences.getToken();
        User userInfo = userPreferences.getUserInfo();

        // 创建请求构建器
        Request.Builder requestBuilder = request.newBuilder();

        // 检查是否是IP探测的特殊请求
        String url = request.url().toString();
        // URLs containing either IP-lookup host go on unchanged, so none of the headers below,
        // including the token, are sent to them.
        if (url.contains("ipinfo.io") || url.contains("api.ip.sb")) {
            // IP探测请求不需要添加业务请求头
            return chain.proceed(request);
        }

        // 添加 Access-Token（未登录时传空）
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.header("Access-Token", token);
        } else {
            // When not logged in the key is still sent, with an empty value, so business requests
            // always carry an Access-Token header.
            requestBuilder.header("Access-Token", "");
        }

        // 添加 User-Id（未登录时传空）
        if (userInfo != null && userInfo.getId() != null) {
            // The id is turned into text with String.valueOf; a stored user whose id is null is
            // treated the same as no user.
            requestBuilder.header("User-Id", String.valueOf(userInfo.getId()));
        } else {
            requestBuilder.header("User-Id", "");
        }

        // 添加 DeviceCode（设备标识）
        String deviceCode = Constants.getDeviceCode();
        requestBuilder.header("DeviceCode", deviceCode);

        // 添加 Brand（渠道信息）
        String channel = Constants.getChannel();
        requestBuilder.header("Brand", channel);

        // 添加 VersionCode（版本号）
        String versionName = Constants.getAppVersionName();
        requestBuilder.header("VersionCode", versionName);

        // 添加 Area（区域，从IP探测获取国家编码）
        String area = IpInfoHelper.getCurrentCountryCode();
        // TextUtils.isEmpty covers both null and an empty string, so any missing country code from
        // IpInfoHelper becomes CN.
        if (!TextUtils.isEmpty(area)) {
            requestBuilder.header("Area", area);
        } else {
            requestBuilder.header("Area", "CN"); // 默认中国
        }

        // 添加 Content-Type
        requestBuilder.header("Content-Type", "application/json");

        // 构建新的请求
        Request newRequest = requestBuilder.build();

        // 打印请求头信息（用于调试）
        LogUtils.d(TAG, "添加请求头 - Access-Token: " + (TextUtils.isEmpty(token) ? "empty" : "exists")
                + ", User-Id: " + (userInfo != null && userInfo.getId() != null ? userInfo.getId() : "empty")
                + ", DeviceCode: " + Constants.getDeviceCode()
                + ", Brand: " + Constants.getChannel()
                + ", VersionCode: " + Constants.getAppVersionName()
                + ", Area: " + area);

        // The rebuilt request, not the original one, is passed down the chain.
        return chain.proceed(newRequest);
    }
}
