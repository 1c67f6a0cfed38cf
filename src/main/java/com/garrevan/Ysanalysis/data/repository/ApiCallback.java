/*
 * Result hook for one async API call: error text or the full response wrapper.
 */
package com.garrevan.Ysanalysis.data.repository;

import com.garrevan.Ysanalysis.data.model.BaseResponse;

/**
 * 回调接口
 */
public interface ApiCallback<T> {
    void onFailure(String errorMessage);
    void onSuccess(BaseResponse<T> response);
}
