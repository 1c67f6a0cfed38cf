package com.garrevan.Ysanalysis.data.room;

/**
 * 批量任务状态
 */
public enum UrlTaskStatus {
    PENDING(0, "待开始"),
    EXTRACTING(1, "解析中"),
    EXTRACTED(2, "已解析"),
    DOWNLOADING(3, "下载中"),
    PAUSED(4, "已暂停"),
    WAITING_FORMAT_SELECTION(5, "待选择格式"),
    COMPLETED(6, "已完成"),
    FAILED(7, "失败");

    private final int value;
    private final String displayText;

    UrlTaskStatus(int value, String displayText) {
        this.value = value;
        this.displayText = displayText;
    }

    public int getValue() {
        return value;
    }

    public String getDisplayText() {
        return displayText;
    }

    /**
     * 未知的值按待开始处理
     */
    public static UrlTaskStatus fromValue(int value) {
        for (UrlTaskStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return PENDING;
    }
}
