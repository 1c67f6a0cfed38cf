/*
 * Maps a file extension or MIME type to a transfer-list category. Each constant carries a display
 * name, an optional MIME prefix and a set of extensions. of checks every extension set before any
 * MIME prefix and falls back to DOCUMENTS, and matching follows declaration order.
 */
package com.garrevan.Ysanalysis.data.model.enums;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 传输文件分类（顺序即列表中分类标题的顺序）
 */
public enum FileCategory {
    IMAGES("图片", "image/", "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif"),
    VIDEOS("视频", "video/", "mp4", "mkv", "webm", "avi", "mov", "3gp", "flv", "m4v", "ts", "wmv"),
    AUDIOS("音频", "audio/", "mp3", "wav", "aac", "m4a", "flac", "ogg", "opus", "amr", "wma"),
    /**
     * DOCUMENTS has no prefix and an empty extension set, so it can only be reached as the final
     * fallback.
     */
    DOCUMENTS("文档", null);

    private final String displayName;
    private final String mimePrefix;
    private final Set<String> extensions;

    FileCategory(String displayName, String mimePrefix, String... extensions) {
        this.displayName = displayName;
        this.mimePrefix = mimePrefix;
        this.extensions = new HashSet<>(Arrays.asList(extensions));
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 按扩展名（优先）或 MIME 类型判断分类，无法识别时归为文档
     */
    public static FileCategory of(String extension, String mimeType) {
        // An extension match beats the MIME type, so ("mp4", "audio/mp4") gives VIDEOS. The MIME
        // check is case-sensitive and needs the prefix including its slash.
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        for (FileCategory category : values()) {
            if (category.extensions.contains(ext)) {
                return category;
            }
        }
        for (FileCategory category : values()) {
            if (category.mimePrefix != null && mimeType != null && mimeType.startsWith(category.mimePrefix)) {
                return category;
            }
        }
        return DOCUMENTS;
    }
}
