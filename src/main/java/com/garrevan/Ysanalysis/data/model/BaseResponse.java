/*
 * Generic Gson envelope for API replies: a string status code, a message, a typed data payload and
 * an optional total count for paged lists, with success judged only by the code.
 */
package com.garrevan.Ysanalysis.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 接口统一响应，code 为 "200" 表示成功
 */
public class BaseResponse<T> {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    /**
     * 分页接口的总条数
     */
    @SerializedName("totalCount")
    private Integer totalCount;

    public BaseResponse() {
    }

    /**
     * Calling equals on the literal means a null code returns false instead of throwing, and any
     * code other than the exact string "200" counts as failure.
     */
    public boolean isSuccess() {
        return "200".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Boxed so that a missing totalCount stays null rather than 0; there is no setter, so only
     * deserialization fills it.
     */
    public Integer getTotalCount() {
        return totalCount;
    }
}
