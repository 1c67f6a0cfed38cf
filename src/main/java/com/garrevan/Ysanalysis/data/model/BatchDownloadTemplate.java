/*
 * Mutable settings bag that BatchDownloadTemplatePreferences stores as JSON. It holds the mode,
 * the resource kinds to include, the preferred video quality and subtitle language, and a
 * transcode size limit.
 */
package com.garrevan.Ysanalysis.data.model;

/**
 * 批量下载模板：自动模式按模板挑选 formats 资源的规格，手动模式等待用户选择
 */
public class BatchDownloadTemplate {

    public enum Mode {
        AUTO,
        MANUAL
    }

    /**
     * Stored JSON can still set this to null, so loadTemplate resets a null mode to AUTO after
     * parsing.
     */
    public Mode mode = Mode.AUTO;
    public boolean includeVideo = true;
    public boolean includeCover;
    public boolean includeAudio;
    public boolean includeSubtitles;
    /**
     * 无声视频自动合成音频
     */
    public boolean mergeSilentVideo = true;
    /**
     * 期望清晰度 2160 .. 144
     */
    public String preferredVideoQuality = "2160";
    public String preferredSubtitleLanguage = "中文简体";
    public int transcodeThresholdMB = 200;
}
