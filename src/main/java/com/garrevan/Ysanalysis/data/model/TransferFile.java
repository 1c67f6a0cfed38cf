/*
 * Describes one entry in the transfer list, backed by a file path, a content URI string, or both.
 * Most getters fall back in turn: the explicit field first, then a value derived from the name,
 * the path or the file on disk. getFile and getContentUriObject build File and Uri objects on
 * demand, and exists checks the path before the URI. The static helpers extensionOf and formatSize
 * serve the getters and can also be called on their own.
 */
package com.garrevan.Ysanalysis.data.model;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.garrevan.Ysanalysis.data.model.enums.FileCategory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

/**
 * 传输列表中的一个文件：应用存储中的实体文件，或 MediaStore 中的条目（contentUri + 来源表/ID）。
 * 字段均为可被 Gson 序列化的简单类型（上传接口会把它返回给浏览器）。
 */
public class TransferFile {

    private String id;
    private String name;
    private String filePath;
    private String contentUri;
    private String fileExtension;
    private String mimeTypeValue;
    private long size;
    private Date createdAt;
    /**
     * A null category is not stored as a value; getCategory works it out on each read.
     */
    private FileCategory category;
    private String sourceTable;
    private long sourceId;

    public TransferFile() {
    }

    public String getId() {
        // Falls back to contentUri and then to the path; String.valueOf turns a null path into the
        // text "null", so the result is never null.
        if (id != null) {
            return id;
        }
        return contentUri != null ? contentUri : String.valueOf(filePath);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public Uri getContentUriObject() {
        return TextUtils.isEmpty(contentUri) ? null : Uri.parse(contentUri);
    }

    /**
     * 小写、不带点的扩展名，从不为 null
     */
    public String getFileExtension() {
        // An explicitly set extension wins but is lowercased on read; otherwise it is parsed from
        // name, so "Clip.MP4" gives "mp4".
        if (!TextUtils.isEmpty(fileExtension)) {
            return fileExtension.toLowerCase(Locale.ROOT);
        }
        return extensionOf(name);
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getMimeTypeValue() {
        return mimeTypeValue;
    }

    public void setMimeTypeValue(String mimeTypeValue) {
        this.mimeTypeValue = mimeTypeValue;
    }

    /**
     * 用于打开/分享/HTTP 下载的 MIME 类型：已记录的类型，否则按扩展名，否则探测文件内容
     */
    public String getMimeType() throws IOException {
        // Tries, in order, the stored value, a lookup by extension, then probing the local file,
        // and finally application/octet-stream. URI-only entries skip probing because getFile
        // returns null for them.
        if (!TextUtils.isEmpty(mimeTypeValue)) {
            return mimeTypeValue;
        }
        String byExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension());
        if (byExtension != null) {
            return byExtension;
        }
        File file = getFile();
        // probeContentType may throw IOException, which passes up to the caller; if it returns
        // null, the generic default is used.
        String probed = file != null && file.exists() ? Files.probeContentType(file.toPath()) : null;
        return probed != null ? probed : "application/octet-stream";
    }

    public File getFile() {
        // An empty or null path marks an entry backed only by a URI.
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    public boolean exists() {
        File file = getFile();
        // A path entry must exist on disk, while a URI entry counts as existing whenever a URI
        // string is set; the provider is not queried.
        return file != null ? file.exists() : getContentUriObject() != null;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFormattedSize() {
        return formatSize(size);
    }

    /**
     * 创建时间；未记录时取实体文件的修改时间
     */
    public Date getCreatedAt() {
        // The modification time is read fresh on each call and never stored, so createdAt stays
        // null; the result is null when there is neither a stored date nor a file on disk.
        if (createdAt == null) {
            File file = getFile();
            if (file != null && file.exists()) {
                return new Date(file.lastModified());
            }
        }
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public FileCategory getCategory() {
        // The derived category uses the extension and the stored MIME value, not getMimeType, so
        // an unknown extension with no stored type gives DOCUMENTS.
        return category != null ? category : FileCategory.of(getFileExtension(), mimeTypeValue);
    }

    public void setCategory(FileCategory category) {
        this.category = category;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public static String extensionOf(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Requiring dot > 0 rejects names such as ".nomedia", and requiring dot < length - 1
        // rejects a trailing dot, so "a." gives "" and "video.tar.gz" gives "gz".
        return dot > 0 && dot < fileName.length() - 1 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public static String formatSize(long size) {
        // Negative sizes print as "0 B". Each unit step is 1024, so 1536 gives "1.5 KB"; the
        // default locale may render the decimal separator as a comma.
        if (size < 1024L) {
            return Math.max(size, 0L) + " B";
        }
        if (size < 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.1f KB", size / 1024.0);
        }
        if (size < 1024L * 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.1f MB", size / (1024.0 * 1024.0));
        }
        return String.format(Locale.getDefault(), "%.1f GB", size / (1024.0 * 1024.0 * 1024.0));
    }
}
