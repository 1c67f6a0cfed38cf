package com.garrevan.Ysanalysis.data.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.network.interceptor.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 客户端，服务器地址取自资源 api_base_url（由 Application 初始化）
 */
public final class RetrofitClient {

    private static String baseUrl;
    private static volatile ApiService apiService;

    private RetrofitClient() {
    }

    public static void init(Context context) {
        baseUrl = context.getString(R.string.api_base_url);
    }

    public static ApiService getApiService() {
        if (apiService == null) {
            synchronized (RetrofitClient.class) {
                if (apiService == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new HeaderInterceptor())
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                    apiService = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(client)
                            // 回调统一切回主线程（ViewModel 在回调里直接 setValue）
                            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(ApiService.class);
                }
            }
        }
        return apiService;
    }
}
