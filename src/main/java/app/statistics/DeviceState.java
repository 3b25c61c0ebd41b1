/*
 * Tracks the reporting device state, 0 meaning normal, and logs each transition; setting the
 * current value again returns early without logging.
 */
package app.statistics;

import app.utils.log.Logger;

import java.util.Locale;

public class DeviceState {

    // 设备状态 0 正常, 1/2 异常
    public int state = 0;

    public void setState(int newState) {
        int oldState = state;
        if (state == newState) {
            return;
        }
        state = newState;
        Logger.info("Mid-End", String.format(Locale.CHINA,
                "deviceState from %d to %d", oldState, state));
    }
}
