/*
 * Room-style implementation of StatistDao over one RoomDatabase. The constructor prepares an
 * insertion adapter and two shared statements that later calls reuse. Each write runs inside a
 * transaction that is marked successful only after the statement returns. The finally block always
 * ends the transaction and releases any acquired statement. getAll maps each cursor row to a
 * StatistRecord by column name.
 */
package app.stat.tracker.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Mid-End 数据库，存储操作记录的dao实现类
 */
public final class StatistDaoImpl implements StatistDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<StatistRecord> __insertionAdapterOfStatistRecord;
    public final SharedSQLiteStatement __preparedStmtOfClear;
    public final SharedSQLiteStatement __preparedStmtOfDelete;

    public StatistDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Parameter 1 is key and 2 is value, matching the column order in the INSERT text; null
        // fields are bound as SQL NULL.
        this.__insertionAdapterOfStatistRecord = new EntityInsertionAdapter<StatistRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `statist` (`key`,`value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StatistRecord value) {
                if (value.key == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.key);
                }
                if (value.value == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.value);
                }
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM statist";
                return _query;
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM statist where `key` = ? ";
                return _query;
            }
        };
    }

    @Override
    public List<StatistRecord> getAll() {
        final String _sql = "SELECT * FROM statist";
        // Zero bind arguments; the pooled query object is released in the finally block along with
        // the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room throws here when the call is made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so their order in the table does not matter; a missing
            // column throws.
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            // Sized to the row count; an empty table returns an empty list.
            final List<StatistRecord> _result = new ArrayList<StatistRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final StatistRecord _item = new StatistRecord(_tmpKey, _tmpValue);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(final StatistRecord record) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the new row id, or -1 when the key already exists and the row is ignored.
            long _result = __insertionAdapterOfStatistRecord.insertAndReturnId(record);
            // Without this mark, an exception from the insert leaves the transaction to be rolled
            // back in endTransaction.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public int delete(final String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (id == null) {
            // A null id binds NULL; "`key` = NULL" matches no row in SQL, so 0 is returned.
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction so the shared statement can be reused by the next
            // call.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

}
