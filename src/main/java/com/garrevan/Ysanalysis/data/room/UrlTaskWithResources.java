package com.garrevan.Ysanalysis.data.room;

import android.text.TextUtils;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.Comparator;
import java.util.List;

/**
 * 任务及其资源（资源按 sortIndex 排序，由 UrlTaskDao 排好）
 */
public class UrlTaskWithResources {

    @Embedded
    public UrlTask task;

    @Relation(parentColumn = "id", entityColumn = "taskId")
    public List<TaskResourceRecord> resources;

    public int getTotalResources() {
        return resources == null ? 0 : resources.size();
    }

    public int getCompletedResources() {
        int count = 0;
        if (resources != null) {
            for (TaskResourceRecord record : resources) {
                if (record.status == TaskResourceStatus.SAVED.getValue()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 各资源进度的平均值 0..1
     */
    public double getOverallProgress() {
        if (resources == null || resources.isEmpty()) {
            return 0d;
        }
        double sum = 0d;
        for (TaskResourceRecord record : resources) {
            sum += record.status == TaskResourceStatus.SAVED.getValue() ? 1d : record.progress;
        }
        return sum / resources.size();
    }

    /**
     * 任务的失败原因，没有时取第一个失败资源的原因
     */
    public String getLastError() {
        if (task != null && !TextUtils.isEmpty(task.lastError)) {
            return task.lastError;
        }
        if (resources != null) {
            for (TaskResourceRecord record : resources) {
                if (record.status == TaskResourceStatus.FAILED.getValue() && !TextUtils.isEmpty(record.lastError)) {
                    return record.lastError;
                }
            }
        }
        return null;
    }

    void sortResources() {
        if (resources != null) {
            resources.sort(Comparator.comparingInt(record -> record.sortIndex));
        }
    }
}
