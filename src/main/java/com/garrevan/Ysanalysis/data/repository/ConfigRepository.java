/*
 * Loads the remote app configuration with a local cache as fallback. getAppConfig reads the cached
 * AppConfig from AppPreferences before the request. A reply whose wrapper code is the string 200
 * and has data overwrites the cache and is returned. Any other reply, an HTTP error or a thrown
 * error falls back to the cached copy wrapped in a built code-200 response; onFailure is reported
 * only when no cache exists.
 */
package com.garrevan.Ysanalysis.data.repository;

import android.content.Context;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.network.ApiService;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;
import com.garrevan.Ysanalysis.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 配置仓库
 */
public class ConfigRepository {

    private static final String TAG = "ConfigRepository";

    private final ApiService apiService;
    private final Context context;

    public ConfigRepository(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the repository.
        this.context = context.getApplicationContext();
        this.apiService = RetrofitClient.getApiService();
    }

    /**
     * 获取应用配置
     * 使用 Retrofit 请求接口，resultCode=200 且 data 不为 null 时才保存到本地
     * 否则使用本地缓存的配置
     */
    public void getAppConfig(ApiCallback<AppConfig> callback) {
        // 获取本地缓存
        AppConfig cachedConfig = AppPreferences.getAppConfig(context);

        // The cache is read once, before the call, so every fallback below uses the value from
        // call time, not one saved while the request was in flight.
        apiService.getAppConfig().enqueue(new Callback<BaseResponse<AppConfig>>() {
            @Override
            public void onResponse(Call<BaseResponse<AppConfig>> call, Response<BaseResponse<AppConfig>> response) {
                LogUtils.d(TAG, "接口响应 isSuccessful: " + response.isSuccessful());
                
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse<AppConfig> baseResponse = response.body();
                    
                    // Next, success needs the code to equal the string 200 and data to be
                    // non-null; e.g. code 200 with null data still takes the cache path.
                    LogUtils.d(TAG, "响应数据: code=" + baseResponse.getCode() + ", message=" + baseResponse.getMessage());
                    
                    // 判断 resultCode=200 且 data 不为 null
                    if ("200".equals(baseResponse.getCode()) && baseResponse.getData() != null) {
                        LogUtils.d(TAG, "配置获取成功，保存到本地");
                        // 保存到本地
                        AppPreferences.saveAppConfig(context, baseResponse.getData());
                        // The fresh config is saved before onSuccess, so the cache holds the last
                        // good server copy.
                        callback.onSuccess(baseResponse);
                    } else {
                        // 接口返回失败或 data 为 null，使用本地缓存
                        LogUtils.w(TAG, "接口返回失败: code=" + baseResponse.getCode() + ", data=" + (baseResponse.getData() == null ? "null" : "有数据"));
                        if (cachedConfig != null) {
                            LogUtils.d(TAG, "使用本地缓存配置");
                            // The fallback looks like a real success (code 200, cached data); only
                            // its message 使用缓存配置 shows that it came from the cache.
                            BaseResponse<AppConfig> cachedResponse = new BaseResponse<>();
                            cachedResponse.setCode("200");
                            cachedResponse.setData(cachedConfig);
                            cachedResponse.setMessage("使用缓存配置");
                            callback.onSuccess(cachedResponse);
                        } else {
                            LogUtils.e(TAG, "接口失败且无缓存: " + baseResponse.getMessage());
                            // With no cache, the server's message is used, or a generic text when
                            // that message is null.
                            callback.onFailure(baseResponse.getMessage() != null ? baseResponse.getMessage() : "获取配置失败");
                        }
                    }
                } else {
                    // HTTP 请求失败，使用本地缓存
                    LogUtils.w(TAG, "网络请求失败，响应码: " + response.code());
                    if (cachedConfig != null) {
                        LogUtils.d(TAG, "使用本地缓存配置");
                        BaseResponse<AppConfig> cachedResponse = new BaseResponse<>();
                        cachedResponse.setCode("200");
                        cachedResponse.setData(cachedConfig);
                        cachedResponse.setMessage("使用缓存配置");
                        callback.onSuccess(cachedResponse);
                    } else {
                        LogUtils.e(TAG, "网络请求失败且无缓存");
                        // An HTTP failure with no cache gives a fixed network message; the status
                        // code is only logged.
                        callback.onFailure("网络请求失败，请检查网络连接");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<AppConfig>> call, Throwable t) {
                // 网络请求失败，使用本地缓存
                LogUtils.e(TAG, "网络请求异常: " + t.getMessage());
                // Thrown errors take the same cache-first route; with no cache, the exception
                // message is appended after 网络连接失败: .
                if (cachedConfig != null) {
                    LogUtils.d(TAG, "使用本地缓存配置");
                    BaseResponse<AppConfig> cachedResponse = new BaseResponse<>();
                    cachedResponse.setCode("200");
                    cachedResponse.setData(cachedConfig);
                    cachedResponse.setMessage("使用缓存配置");
                    callback.onSuccess(cachedResponse);
                } else {
                    LogUtils.e(TAG, "网络异常且无缓存");
                    callback.onFailure("网络连接失败: " + t.getMessage());
                }
            }
        });
    }
}
