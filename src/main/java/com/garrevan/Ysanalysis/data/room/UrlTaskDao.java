package com.garrevan.Ysanalysis.data.room;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

/**
 * 批量任务与资源的数据访问
 */
@Dao
public interface UrlTaskDao {

    @Insert
    List<Long> insertTasks(List<UrlTask> tasks);

    @Query("SELECT COUNT(*) FROM url_task")
    LiveData<Integer> observeTaskCount();

    @Transaction
    @Query("SELECT * FROM url_task ORDER BY createdAt DESC, id DESC LIMIT :limit")
    LiveData<List<UrlTaskWithResources>> observeTasksWithResourcesByLimit(int limit);

    @Transaction
    @Query("SELECT * FROM url_task WHERE id = :id")
    UrlTaskWithResources queryTaskWithResourcesById(long id);

    /**
     * 最新的任务在前，每个任务的资源按 sortIndex 排序
     */
    default LiveData<List<UrlTaskWithResources>> getTasksWithResourcesByLimit(int limit) {
        MediatorLiveData<List<UrlTaskWithResources>> sorted = new MediatorLiveData<>();
        sorted.addSource(observeTasksWithResourcesByLimit(limit), items -> {
            if (items != null) {
                for (UrlTaskWithResources item : items) {
                    item.sortResources();
                }
            }
            sorted.setValue(items);
        });
        return sorted;
    }

    default UrlTaskWithResources getTaskWithResourcesById(long id) {
        UrlTaskWithResources item = queryTaskWithResourcesById(id);
        if (item != null) {
            item.sortResources();
        }
        return item;
    }

    @Query("SELECT * FROM url_task WHERE status = :status")
    List<UrlTask> getTasksByStatus(int status);

    @Query("UPDATE url_task SET status = :status, lastError = :lastError, updatedAt = :updatedAt WHERE id = :taskId")
    void updateTaskState(long taskId, int status, String lastError, long updatedAt);

    /**
     * 资源随任务级联删除
     */
    @Query("DELETE FROM url_task WHERE id IN (:ids)")
    void deleteTasksByIds(List<Long> ids);

    @Query("SELECT * FROM task_resource WHERE taskId = :taskId ORDER BY sortIndex ASC")
    List<TaskResourceRecord> getResourcesByTaskId(long taskId);

    @Insert
    long insertResource(TaskResourceRecord record);

    @Insert
    List<Long> insertResources(List<TaskResourceRecord> records);

    @Query("DELETE FROM task_resource WHERE id = :id")
    void deleteResourceById(long id);

    @Query("DELETE FROM task_resource WHERE taskId = :taskId")
    void deleteResourcesByTaskId(long taskId);

    @Query("UPDATE task_resource SET status = :status, progress = :progress, localPath = :localPath, "
            + "lastError = :lastError, updatedAt = :updatedAt WHERE id = :id")
    void updateResourceState(long id, int status, double progress, String localPath, String lastError, long updatedAt);
}
