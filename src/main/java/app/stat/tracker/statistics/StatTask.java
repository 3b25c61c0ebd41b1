/*
 * A statistic event whose JSON is the provider's current parameters plus an event_sign drawn once
 * at construction. Every toJson call for one task therefore carries the same sign. commit removes
 * the stored record, passing a freshly built JSON, only when the inherited saved flag is set.
 */
package app.stat.tracker.statistics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.AppContext;
import app.stat.tracker.callback.ParamsProvider;
import app.stat.tracker.db.LocalRecordManager;
import app.statistics.StatEvent;
import app.utils.log.Logger;

/**
 * 业务统计任务: 参数提供者的参数加上本任务唯一的 event_sign
 */
public class StatTask extends StatEvent {

    public final ParamsProvider provider;
    public final LocalRecordManager store;
    public final String eventSign = AppContext.eventSign();

    public StatTask(ParamsProvider provider, LocalRecordManager store) {
        this.provider = provider;
        this.store = store;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The provider is asked on every call, so the parameters can differ between calls.
            // Null yields an object holding only event_sign.
            HashMap<String, String> params = provider.getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            // Put last, so a parameter named event_sign is overwritten.
            json.put("event_sign", eventSign);
        } catch (Exception e) {
            // On failure the error is logged and the object built so far is returned.
            Logger.e("Mid-End", e);
        }
        return json;
    }

    @Override
    public void commit() {
        if (saved) {
            store.removeRecord(toJson());
        }
    }
}
