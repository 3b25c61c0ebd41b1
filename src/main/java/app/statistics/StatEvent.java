/*
 * Queued upload event: toJson gives the payload, and commit runs after the server accepts it.
 */
package app.statistics;

import org.json.JSONObject;

public abstract class StatEvent {
    public boolean saved;

    public abstract JSONObject toJson();

    public abstract void commit();
}
