/*
 * Room DAO for the statist table: it reads every record, inserts while ignoring key conflicts,
 * clears the table, or deletes one record by key and returns the rows removed.
 */
package app.stat.tracker.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Mid-End 数据库，存储操作记录的dao接口
 */
@Dao
public interface StatistDao {
    @Query("SELECT * FROM statist")
    List<StatistRecord> getAll();

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(StatistRecord record);

    @Query("DELETE FROM statist")
    void clear();

    /**
     * 删除指定单条记录
     *
     * @param id 标识
     * @return 删除成功的条数
     */
    @Query("DELETE FROM statist where `key` = :id ")
    int delete(String id);

}
