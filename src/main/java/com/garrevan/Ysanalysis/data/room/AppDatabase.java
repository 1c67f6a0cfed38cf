package com.garrevan.Ysanalysis.data.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * 批量提取任务数据库
 */
@Database(entities = {UrlTask.class, TaskResourceRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final String NAME = "ysanalysis.db";

    public abstract UrlTaskDao urlTaskDao();
}
