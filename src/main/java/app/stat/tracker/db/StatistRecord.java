/*
 * Room entity for one statist row: the event key as the non-null primary key and the stored value
 * string, both TEXT columns set by the constructor.
 */
package app.stat.tracker.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Mid-End 数据库，存储操作记录的bean
 */
@Entity(tableName = "statist")
public class StatistRecord {

    @ColumnInfo(name = "key")
    @PrimaryKey
    @NonNull
    public String key;
    @ColumnInfo(name = "value")
    @NonNull
    public String value;

    public StatistRecord(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }
}
