/*
 * Receives a report's outcome: success, or failure with a message.
 */
package app.stat.tracker.callback;

public interface ReportCallback {

    void onSuccess();

    void onFailure(String message);
}
