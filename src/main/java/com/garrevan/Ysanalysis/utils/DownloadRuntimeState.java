/*
 * Process-wide flag, shared across threads, marking that a single-file download is running.
 */
package com.garrevan.Ysanalysis.utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载运行态状态管理。
 */
public final class DownloadRuntimeState {
    private static final AtomicBoolean SINGLE_TASK_RUNNING = new AtomicBoolean(false);

    private DownloadRuntimeState() {
    }

    /**
     * 查询当前是否有单文件下载任务正在进行。
     */
    public static boolean isSingleTaskRunning() {
        return SINGLE_TASK_RUNNING.get();
    }

    /**
     * 更新单文件下载任务运行状态。
     */
    public static void setSingleTaskRunning(boolean running) {
        // A plain set, not compare-and-set, so two callers can both mark it running.
        SINGLE_TASK_RUNNING.set(running);
    }
}
