/*
 * Read-only record of one past download: a numeric id, the link, and completion and creation times
 * kept as unparsed strings.
 */
package com.garrevan.Ysanalysis.data.model.response;

/**
 * File Description: 下载记录
 */
public class DownloadRecord {

    private int id;

    private String url;

    /**
     * 下载完成时间
     */
    private String downloadTime;

    /**
     * 记录创建时间
     */
    private String createTime;

    /**
     * This int id is the value DeleteRecordRequest carries in its list of Integer.
     */
    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
