package com.garrevan.Ysanalysis.data.repository;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.utils.helper.NetworkHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 仓库公用：发起请求，HTTP 成功时回调 onSuccess(响应体)，否则回调 onFailure(提示文字)
 */
final class ApiCalls {

    private ApiCalls() {
    }

    static <T> void enqueue(Call<BaseResponse<T>> call, ApiCallback<T> callback) {
        call.enqueue(new Callback<BaseResponse<T>>() {
            @Override
            public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                callback.onFailure(NetworkHelper.handleException(t));
            }
        });
    }
}
