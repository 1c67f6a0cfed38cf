package com.garrevan.Ysanalysis.data.model.response.mediamodel;

/**
 * File Description: 封面图片（由 formats 资源的 preview_url 生成，仅客户端使用）
 */
public class CoverResource {

    private final String url;

    public CoverResource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
