package com.garrevan.Ysanalysis.data.room;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 批量提取任务：一条待解析的链接
 */
@Entity(tableName = "url_task")
public class UrlTask {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String url;

    /**
     * {@link UrlTaskStatus} 的值
     */
    public int status;

    public long createdAt;

    public long updatedAt;

    /**
     * 最近一次失败的原因
     */
    public String lastError;

    public UrlTask() {
    }

    @Ignore
    public UrlTask(String url, int status, long createdAt) {
        this.url = url;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = createdAt;
    }
}
