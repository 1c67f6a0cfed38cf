/*
 * Limits for the built-in text editor: a file of at most 2 MB, and subtitle detection by the
 * ".srt" extension in any case.
 */
package com.garrevan.Ysanalysis.utils;

import java.util.Locale;

/**
 * 内置文本/字幕编辑器的限制规则
 */
public final class TextFileEditorSupport {

    /** 内置编辑支持的最大文件大小：2 MB */
    public static final long MAX_EDITABLE_SIZE = 2L * 1024 * 1024;

    private TextFileEditorSupport() {
    }

    public static boolean isWithinSizeLimit(long sizeBytes) {
        // Inclusive limit: exactly 2,097,152 bytes passes.
        return sizeBytes <= MAX_EDITABLE_SIZE;
    }

    /**
     * 是否为支持的字幕文件（srt）
     */
    public static boolean isSubtitleFileName(String fileName) {
        // Locale.ROOT keeps the lowercasing independent of the device language, e.g. "A.SRT"
        // matches; null gives false.
        return fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".srt");
    }
}
