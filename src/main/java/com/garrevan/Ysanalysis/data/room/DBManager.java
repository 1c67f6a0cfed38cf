package com.garrevan.Ysanalysis.data.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库单例：进程内只打开一次（BatchTaskManager 等单例长期持有 DAO）
 */
public final class DBManager {

    private static volatile DBManager instance;

    private final AppDatabase database;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DBManager(Context context) {
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, AppDatabase.NAME).build();
    }

    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager(context);
                }
            }
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    /**
     * 后台批量插入任务，完成后在主线程回调
     */
    public void insertTasksAsync(List<UrlTask> tasks, Runnable onDone) {
        executor.execute(() -> {
            database.urlTaskDao().insertTasks(tasks);
            if (onDone != null) {
                mainHandler.post(onDone);
            }
        });
    }
}
