/*
 * Persists matched attribution info as the raw server JSON under one preference key and rebuilds
 * MidEndInfo from it. load parses the stored string, save applies a reply to the live object and
 * then stores it, and fillJson copies the string fields back onto a report's device object.
 */
package app.midend;

import org.json.JSONException;
import org.json.JSONObject;

import app.utils.Prefs;

public class MidEndConfigs {
    public static MidEndInfo load() {
        MidEndInfo info = new MidEndInfo();
        String stored = Prefs.get("sp_middleend_info", null, "da.mid-end");
        // Nothing stored, or a string that fails to parse, yields a fresh default MidEndInfo.
        if (stored == null) {
            return info;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(stored);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            update(info, jsonObject);
        }
        return info;
    }

    public static void fillJson(JSONObject jsonObject, MidEndInfo info) {
        try {
            // Null fields become empty strings, so all five keys are always present in the report.
            jsonObject.put("jihuo_time", info.activateTime == null ? "" : info.activateTime);
            jsonObject.put("promotion_id", info.promotionId == null ? "" : info.promotionId);
            jsonObject.put("advertiser_id", info.advertiserId == null ? "" : info.advertiserId);
            jsonObject.put("channel", info.channel == null ? "" : info.channel);
            jsonObject.put("project_id", info.projectId != null ? info.projectId : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole reply is stored rather than only the mapped fields, so a later load re-runs this
     * same mapping.
     */
    public static void save(MidEndInfo midEndInfo, JSONObject jsonObject) {
        update(midEndInfo, jsonObject);
        Prefs.put("sp_middleend_info", jsonObject.toString(), "da.mid-end");
    }

    private static void update(MidEndInfo info, JSONObject jsonObject) {
        // optString and optInt default to an empty string and 0, so any key absent from the JSON
        // overwrites the earlier value with that default.
        info.activateTime = jsonObject.optString("jihuo_time");
        info.matchType = jsonObject.optInt("match_type");
        info.channel = jsonObject.optString("channel");
        info.promotionId = jsonObject.optString("promotion_id");
        info.advertiserId = jsonObject.optString("advertiser_id");
        info.timerInterval = jsonObject.optInt("time1");
        info.stateOneCode = jsonObject.optInt("time2");
        info.stateTwoCode = jsonObject.optInt("time3");
        info.projectId = jsonObject.optString("project_id");
    }
}
