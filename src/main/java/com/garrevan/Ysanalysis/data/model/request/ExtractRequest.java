/*
 * Mutable request body holding the single share link to be parsed, filled through setUrl.
 */
package com.garrevan.Ysanalysis.data.model.request;

/**
 * File Description: 链接解析请求
 */
public class ExtractRequest {

    /**
     * 待解析的分享链接
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
