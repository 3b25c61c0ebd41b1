/*
 * Keeps event records in the statist table, with a running count of records and a sum of their
 * count fields, persisted in preferences as "count/cpm". addRecord encrypts and Base64-encodes the
 * event JSON before inserting it, and removeRecord deletes by event_sign. Both skip objects that
 * lack event_sign or a non-negative integer count. The counters change only when the database
 * reports a change.
 */
package app.stat.tracker.db;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.WorkerThread;

import com.da.business.middle.db.StatistDB;

import java.util.Locale;

import org.json.JSONObject;

import app.utils.CryptoUtils;
import app.utils.Prefs;
import app.utils.log.Logger;

/**
 *
 * 记录的管理器
 *
 * 新加了一条新数据，要同步更新一下缓存新加的条数和 cpm
 *
 * key 数据库操作过程中生成的唯一标识Event_sign
 * The unique identifier generated during database manipulation @Event_sign
 */
public class LocalRecordManager {
    public final StatistDao statistDao;
    public int recordCount;
    public int recordCpm;

    public LocalRecordManager() {
        statistDao = StatistDB.Holder.INSTANCE.statistDao();
        String recordStr = Prefs.get("sp_local_records", "", "da.mid-end");
        if (TextUtils.isEmpty(recordStr)) {
            return;
        }
        // Example: "3/150" restores 3 records and cpm 150; "3" alone sets recordCount to 3, then
        // split[1] throws and recordCpm stays 0.
        String[] split = recordStr.split("/");
        try {
            recordCount = Integer.parseInt(split[0]);
            recordCpm = Integer.parseInt(split[1]);
        } catch (Exception ignore) {
        }
        Logger.d("Mid-End", "db=> recover: ,recordCount:%d,recordCpm:%d", recordCount, recordCpm);
    }

    /**
     * 删除指定的一条记录，并更新缓存的条数
     *
     * @param object 要删除的对象
     */
    public void removeRecord(JSONObject object) {
        String key = object.optString("event_sign");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String countStr = object.optString("count");
        // -1 marks a missing or non-numeric count (optString gives "" when the field is absent),
        // which the check below rejects.
        int count = -1;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception ignore) {
        }
        if (count < 0) {
            return;
        }
        int result = statistDao.delete(key);
        // Counters change only if a row was deleted; e.g. 3/150 minus an event with count 40
        // becomes 2/110, written back at once.
        if (result > 0) {
            recordCount--;
            recordCpm -= count;
            Prefs.put("sp_local_records", recordCount + "/" + recordCpm, "da.mid-end");
        }
        Logger.d("Mid-End", String.format(Locale.CHINA, "db => rm %s result?%d", object, result));
    }

    /**
     * 增加数据到数据域
     *
     * @param object object
     */
    @WorkerThread
    public void addRecord(JSONObject object) {
        String key = object.optString("event_sign");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String valueStr = object.toString();
        String countStr = object.optString("count");
        // Same rule as removeRecord: a count that is absent, non-numeric or negative stops the
        // insert.
        int count = -1;
        try {
            count = Integer.parseInt(countStr);
        } catch (Exception ignore) {
        }
        if (count < 0) {
            return;
        }
        String value = "";
        try {
            byte[] encrypted = CryptoUtils.encrypt(valueStr, "YOUR_ENCRYPTION_KEY");
            try {
                value = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            } catch (Throwable t) {
                Logger.e(CryptoUtils.TAG, t);
            }
        } catch (Exception ignore) {
        }
        StatistRecord record = new StatistRecord(key, value);
        // With the IGNORE conflict strategy an existing event_sign is not replaced and Room
        // returns -1, so duplicates leave the counters unchanged.
        long result = statistDao.insert(record);
        if (result > 0) {
            recordCount++;
            recordCpm += count;
            Prefs.put("sp_local_records", recordCount + "/" + recordCpm, "da.mid-end");
            Logger.d("Mid-End", String.format(Locale.CHINA, "db=>suc insert %s ,recordCount:%d,recordCpm:%d", valueStr, recordCount, recordCpm));
        } else {
            Logger.d("Mid-End", String.format(Locale.CHINA, "db=>fail insert %s", valueStr));
        }
    }
}
