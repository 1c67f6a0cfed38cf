package com.garrevan.Ysanalysis.data.room;

/**
 * 批量任务资源的下载状态
 */
public enum TaskResourceStatus {
    PENDING(0),
    DOWNLOADING(1),
    SAVED(2),
    FAILED(3),
    PAUSED(4);

    private final int value;

    TaskResourceStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
