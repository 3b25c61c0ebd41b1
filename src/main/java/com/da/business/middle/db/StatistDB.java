/*
 * Room database for the single statist table of key and value rows, reached through StatistDao;
 * the nested holder opens one shared instance stored in mid_end_statist.db.
 */
package com.da.business.middle.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.AppContext;
import app.stat.tracker.db.StatistDao;
import app.stat.tracker.db.StatistRecord;

/**
 * Mid-End 数据库
 */
@Database(entities = {StatistRecord.class}, version = 1, exportSchema = false)
public abstract class StatistDB extends RoomDatabase {

    public abstract StatistDao statistDao();

    public static class Holder {
        /**
         * Built the first time Holder is touched, so AppContext.context must already be set, as
         * WifiApplication.onCreate does before it starts the mid-end.
         */
        public static final StatistDB INSTANCE =
                Room.databaseBuilder(AppContext.context, StatistDB.class, "mid_end_statist.db").build();
    }
}
