package com.garrevan.Ysanalysis.data.model.response.mediamodel;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * File Description: 字幕（formats 资源 sub_list 的一项，quality 为语言名称）
 */
public class SubtitleResource {

    /**
     * 唯一标识（随 JSON 保存，批量任务按它匹配所选字幕）
     */
    private String id = UUID.randomUUID().toString();

    private String quality;

    private String ext;

    private String url;

    @SerializedName("http_headers")
    private HttpHeaders httpHeaders;

    public String getId() {
        return id;
    }

    public String getQuality() {
        return quality;
    }

    public String getExt() {
        return ext;
    }

    public String getUrl() {
        return url;
    }

    public HttpHeaders getHttpHeaders() {
        return httpHeaders;
    }
}
