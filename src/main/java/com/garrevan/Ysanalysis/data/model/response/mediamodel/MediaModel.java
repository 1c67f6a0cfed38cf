package com.garrevan.Ysanalysis.data.model.response.mediamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * File Description: 链接解析结果（标题、作者、发布日期及可下载资源列表）
 */
public class MediaModel {

    private String title;

    private String uploader;

    @SerializedName("upload_date")
    private String uploadDate;

    private List<MediaResource> resources;

    public String getTitle() {
        return title;
    }

    public String getUploader() {
        return uploader;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public List<MediaResource> getResources() {
        return resources;
    }
}
