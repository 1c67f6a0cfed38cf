/*
 * Describes one downloadable media item. It holds the main and preview URLs, the type and
 * extension, HLS and DASH flags with a fragment count, the headers needed to fetch the item, and
 * optional video, audio and subtitle variant lists. The annotated fields read from snake_case JSON
 * keys, and ext uses its field name as its key. id, isDownloaded, localPath, downloadProgress and
 * fileNamePrefix are transient, so Gson neither reads nor writes them; they hold local download
 * state that is set through setters. Apart from storing these values, the class only summarises
 * them in toString.
 */
package com.garrevan.Ysanalysis.data.model.response.mediamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

/**
 * File Description: 媒体资源模型（单个视频资源）
 */
public class MediaResource {

    /**
     * 唯一标识
     */
    private transient String id = UUID.randomUUID().toString();

    /**
     * 媒体类型
     */
    @SerializedName("media_type")
    private String mediaType;

    /**
     * 主资源链接
     */
    @SerializedName("resource_url")
    private String resourceUrl;

    /**
     * 预览链接
     */
    @SerializedName("preview_url")
    private String previewUrl;

    /**
     * 文件扩展名
     */
    private String ext;

    /**
     * 是否是HLS流
     */
    @SerializedName("is_hls")
    private boolean isHls;

    /**
     * HTTP 请求头
     */
    @SerializedName("http_headers")
    private HttpHeaders httpHeaders;

    /**
     * 是否是DASH分片资源
     */
    @SerializedName("is_dash")
    private boolean isDash;

    /**
     * DASH 分片数
     */
    @SerializedName("fragments")
    private int fragments;

    /**
     * 是否下载
     */
    private transient boolean isDownloaded = false;

    /**
     * 本地文件路径
     */
    private transient String localPath;

    /**
     * 下载进度
     */
    private transient float downloadProgress = 0;

    /**
     * 文件名前缀
     */
    private transient String fileNamePrefix;

    /**
     * 视频规格列表
     */
    @SerializedName("video_list")
    private List<VideoResource> videoList;

    /**
     * 音频规格列表
     */
    @SerializedName("audio_list")
    private List<AudioResource> audioList;

    /**
     * 字幕列表
     */
    @SerializedName("sub_list")
    private List<SubtitleResource> subList;

    /**
     * Field initialisers still run here, so an instance made this way gets a random UUID id,
     * isDownloaded false and downloadProgress 0. All other fields stay null, false or 0.
     */
    public MediaResource() {
    }

    /**
     * 构造函数
     */
    public MediaResource(String resourceUrl, HttpHeaders httpHeaders, String mediaType) {
        // Sets only the three given fields and leaves the variant lists null. The HttpHeaders
        // object is stored by reference, so later addCookie calls on that object are visible
        // through this resource.
        this.resourceUrl = resourceUrl;
        this.httpHeaders = httpHeaders;
        this.mediaType = mediaType;
    }

    // ==================== Getters and Setters ====================

    public String getId() {
        // The id is generated for each instance and never taken from JSON, so two instances built
        // separately for the same resource get different ids unless setId copies one across.
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * The getter and setter names (isHls, setIsHls) do not affect JSON mapping, which goes by the
     * is_hls key on the field.
     */
    public boolean isHls() {
        return isHls;
    }

    public void setIsHls(boolean isHls) {
        this.isHls = isHls;
    }

    public HttpHeaders getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(HttpHeaders httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public boolean isDash() {
        return isDash;
    }

    public void setIsDash(boolean isDash) {
        this.isDash = isDash;
    }

    /**
     * Defaults to 0 until set.
     */
    public int getFragments() {
        return fragments;
    }

    public void setFragments(int fragments) {
        this.fragments = fragments;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * No range is enforced; whatever scale the caller uses is stored as given.
     */
    public float getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
    }

    /**
     * Returns the stored list itself, which is null when no video variants have been set.
     */
    public List<VideoResource> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoResource> videoList) {
        this.videoList = videoList;
    }

    public List<AudioResource> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<AudioResource> audioList) {
        this.audioList = audioList;
    }

    public List<SubtitleResource> getSubList() {
        return subList;
    }

    public void setSubList(List<SubtitleResource> subList) {
        this.subList = subList;
    }

    @Override
    public String toString() {
        // Reports list sizes instead of list contents, using 0 for a null list, so a null
        // videoList and an empty audioList both print as 0. Headers, the HLS and DASH flags,
        // fragments, localPath and fileNamePrefix are left out.
        return "MediaResource{" +
                "id='" + id + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", ext='" + ext + '\'' +
                ", isDownloaded=" + isDownloaded +
                ", downloadProgress=" + downloadProgress +
                ", videoListSize=" + (videoList != null ? videoList.size() : 0) +
                ", audioListSize=" + (audioList != null ? audioList.size() : 0) +
                ", subListSize=" + (subList != null ? subList.size() : 0) +
                '}';
    }

}
