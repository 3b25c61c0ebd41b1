/*
 * Timer step that moves the device state from abnormal back to normal. State 0 returns at once,
 * and a true riskCallback stops it before any change. State 1 moves to 2 once OpenChecker(false)
 * passes. State 2 moves to 0 once OpenChecker(true) passes, after which the reporter is queued to
 * run again so held events are resent.
 */
package app.statistics;

import app.midend.OpenChecker;
import app.utils.log.Logger;

public class StateCheckTask implements Runnable {

    public final StatReporter reporter;

    public StateCheckTask(StatReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        Logger.info("Mid-End", "statist => timer check current deviceState " + reporter.deviceState.state);
        if (reporter.deviceState.state == 0) {
            return;
        }
        if (reporter.riskCallback != null && reporter.riskCallback.convert(null)) {
            Logger.info("Mid-End", "statist => timer check current deviceState risk device");
            return;
        }
        // With no else, a state just set to 2 is checked immediately below, so one pass can go
        // from 1 to 0.
        if (reporter.deviceState.state == 1) {
            if (!new OpenChecker(false).checkOpen()) {
                return;
            }
            reporter.deviceState.setState(2);
        }
        if (reporter.deviceState.state == 2) {
            if (!new OpenChecker(true).checkOpen()) {
                return;
            }
            reporter.deviceState.setState(0);
            try {
                reporter.executor.execute(reporter);
            } catch (Throwable ignored) {
            }
        }
    }
}
