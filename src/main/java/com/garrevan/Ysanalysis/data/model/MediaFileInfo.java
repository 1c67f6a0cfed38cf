/*
 * Immutable holder for a picked media file's name, byte size and MIME type, all fixed at
 * construction.
 */
package com.garrevan.Ysanalysis.data.model;

/**
 * 选中媒体文件的基本信息（文件名、大小、MIME 类型）
 */
public class MediaFileInfo {

    private final String fileName;
    /**
     * Size in bytes as the caller passes it; nothing here checks that it is non-negative.
     */
    private final long fileSize;
    private final String mimeType;

    public MediaFileInfo(String fileName, long fileSize, String mimeType) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }
}
