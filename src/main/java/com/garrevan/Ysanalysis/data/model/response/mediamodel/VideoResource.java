package com.garrevan.Ysanalysis.data.model.response.mediamodel;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * File Description: 视频规格（formats 资源 video_list 的一项）
 */
public class VideoResource {

    /**
     * 唯一标识（随 JSON 保存，批量任务按它匹配所选规格）
     */
    private String id = UUID.randomUUID().toString();

    /**
     * 清晰度，如 1080p
     */
    private String quality;

    private String ext;

    private long filesize;

    /**
     * 是否带音轨
     */
    @SerializedName("with_sound")
    private boolean withSound;

    private String url;

    @SerializedName("http_headers")
    private HttpHeaders httpHeaders;

    @SerializedName("is_hls")
    private boolean isHls;

    @SerializedName("is_dash")
    private boolean isDash;

    /**
     * DASH 分片数
     */
    private int fragments;

    /**
     * 自动合成时关联的音频（客户端状态）
     */
    private transient AudioResource associatedAudio;

    private transient boolean enableAutoMerge;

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

    public boolean isWithSound() {
        return withSound;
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

    public AudioResource getAssociatedAudio() {
        return associatedAudio;
    }

    public void setAssociatedAudio(AudioResource associatedAudio) {
        this.associatedAudio = associatedAudio;
    }

    public boolean isEnableAutoMerge() {
        return enableAutoMerge;
    }

    public void setEnableAutoMerge(boolean enableAutoMerge) {
        this.enableAutoMerge = enableAutoMerge;
    }
}
