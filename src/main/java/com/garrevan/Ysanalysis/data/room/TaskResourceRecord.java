package com.garrevan.Ysanalysis.data.room;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 批量任务的一个可下载资源（随任务删除）
 */
@Entity(tableName = "task_resource",
        foreignKeys = @ForeignKey(entity = UrlTask.class, parentColumns = "id", childColumns = "taskId",
                onDelete = ForeignKey.CASCADE),
        indices = @Index("taskId"))
public class TaskResourceRecord {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public long taskId;

    /**
     * image / video / Anvideo / audio / subtitle / formats
     */
    public String resourceType;

    public String resourceKey;

    /**
     * 资源数据（BatchStoredResourcePayload 的 JSON）
     */
    public String resourceJson;

    /**
     * {@link TaskResourceStatus} 的值
     */
    public int status;

    /**
     * 下载进度 0..1
     */
    public double progress;

    public int sortIndex;

    public String localPath;

    public String lastError;

    public long createdAt;

    public long updatedAt;
}
