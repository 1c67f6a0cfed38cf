/*
 * Gson-mapped audio format entry with quality, extension, size, URL, request headers, HLS and DASH
 * flags and a fragment count, plus a locally generated id. The id is a random UUID assigned at
 * construction and saved with the JSON, so a batch task can find the same entry again after
 * reloading.
 */
package com.garrevan.Ysanalysis.data.model.response.mediamodel;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * File Description: 音频规格（formats 资源 audio_list 的一项）
 */
public class AudioResource {

    /**
     * 唯一标识（随 JSON 保存，批量任务按它匹配所选规格）
     */
    private String id = UUID.randomUUID().toString();

    private String quality;

    private String ext;

    /**
     * A primitive, so an absent or null size in the JSON reads as 0.
     */
    private long filesize;

    private String url;

    @SerializedName("http_headers")
    private HttpHeaders httpHeaders;

    /**
     * Both stream flags default to false when the JSON leaves them out.
     */
    @SerializedName("is_hls")
    private boolean isHls;

    @SerializedName("is_dash")
    private boolean isDash;

    /**
     * DASH 分片数
     */
    private int fragments;

    /**
     * Gson builds the object through the no-arg constructor, so the initializer runs first and a
     * stored id then overwrites it; JSON without an id keeps the fresh UUID.
     */
    public String getId() {
        return id;
    }

    public String getQuality() {
        return quality;
    }

    public String getExt() {
        return ext;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getUrl() {
        return url;
    }

    public HttpHeaders getHttpHeaders() {
        return httpHeaders;
    }

    public boolean isHls() {
        return isHls;
    }

    public boolean isDash() {
        return isDash;
    }

    public int getFragments() {
        return fragments;
    }
}
