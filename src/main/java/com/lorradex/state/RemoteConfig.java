package com.lorradex.state;

import com.lorradex.constants.Constants;

import org.json.JSONObject;

/**
 * The ad rules the game submits: the switch, the level step and the interval (ms) between shows.
 * Keys absent from a submission keep their value; a step below 1 or a negative interval is
 * ignored.
 */
public class RemoteConfig {
    private static RemoteConfig instance;

    private volatile boolean switchOn = Constants.DEFAULT_SWITCH;
    private volatile int step = Constants.DEFAULT_STEP;
    private volatile long interval = Constants.DEFAULT_INTERVAL;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public void update(JSONObject data) {
        if (data == null) {
            return;
        }
        Object sw = data.opt(Constants.KEY_SWITCH);
        if (sw instanceof Number) {
            switchOn = ((Number) sw).intValue() != 0;
        } else if (sw != null) {
            switchOn = data.optBoolean(Constants.KEY_SWITCH, switchOn);
        }
        int newStep = data.optInt(Constants.KEY_STEP, step);
        if (newStep >= 1) {
            step = newStep;
        }
        long newInterval = data.optLong(Constants.KEY_INTERVAL, interval);
        if (newInterval >= 0) {
            interval = newInterval;
        }
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public int getStep() {
        return step;
    }

    public long getInterval() {
        return interval;
    }
}
