/*
 * Process-start event: toJson sends the event type and AppContext's event sign, and commit, run
 * after an accepted upload, stores today's yyyy-MM-dd date in preferences.
 */
package app.statistics;

import app.core.AppContext;
import app.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ProcessStartEvent extends StatEvent {

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // Errors are swallowed; a missing event_sign makes StatReporter mark the event as failed.
        try {
            jsonObject.put("event_type", "process_start");
            jsonObject.put("event_sign", AppContext.eventSign());
        } catch (Exception e) {
        }

        return jsonObject;
    }

    @Override
    public void commit() {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        Prefs.put("sp_process_start_date", date, "da.mid-end");
    }

}
