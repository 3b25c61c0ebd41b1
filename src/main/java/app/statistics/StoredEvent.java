/*
 * Event restored from the local store: toJson returns the saved JSON unchanged, and commit, run
 * after an accepted upload, removes that same record from the store.
 */
package app.statistics;

import app.stat.tracker.db.LocalRecordManager;

import org.json.JSONObject;

public class StoredEvent extends StatEvent {

    public final LocalRecordManager store;
    public final JSONObject json;

    public StoredEvent(JSONObject json, LocalRecordManager store) {
        this.json = json;
        this.store = store;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }

    @Override
    public void commit() {
        store.removeRecord(json);
    }
}
