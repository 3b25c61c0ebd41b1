/*
 * Concrete StatistDB. It opens the SQLite file through the helper factory in Room's configuration
 * and creates the statist table on first open. It watches only that table for invalidation and
 * hands out one DAO per database instance, created on first use under a lock.
 */
package com.da.business.middle.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.stat.tracker.db.StatistDao;
import app.stat.tracker.db.StatistDaoImpl;

/**
 * StatistDB 的实现(Room 按 "_Impl" 后缀加载)
 */
public final class StatistDB_Impl extends StatistDB {

    /**
     * Stays null until the first statistDao call. It is volatile so that the double-checked lock
     * in statistDao gives other threads a fully built DAO.
     */
    private volatile StatistDao statistDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // The version passed here is 1, the same as the @Database version on StatistDB.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                // key is the primary key, so each key has at most one row; neither column accepts
                // null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `statist` (`key` TEXT PRIMARY KEY NOT NULL, `value` TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The file name comes from Room's configuration, which StatistDB.Holder sets to
        // mid_end_statist.db.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only statist is tracked; the two empty maps mean there are no shadow tables and no
        // views.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "statist");
    }

    @Override
    public void clearAllTables() {
        // Removes every row but keeps the table, so the schema stays in place for later inserts.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `statist`");
    }

    @Override
    public StatistDao statistDao() {
        // Double-checked: once the field is set, the unlocked read skips the lock. The second
        // check inside the lock stops two racing threads from each building a StatistDaoImpl.
        if (statistDao == null) {
            synchronized (this) {
                if (statistDao == null) {
                    statistDao = new StatistDaoImpl(this);
                }
            }
        }
        return statistDao;
    }
}
