package com.lorradex.state;

import android.util.Log;

import com.lorradex.constants.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the game's events and its level. An "ad_show" event sets the session's last show time
 * and a "pay" event marks the user as paying; the ad rules read both.
 */
public class Analytics {
    private static Analytics instance;

    private final List<String> events = new ArrayList<>();
    private int level;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void log(String eventName) {
        long now = System.currentTimeMillis();
        synchronized (events) {
            events.add(eventName);
        }
        Log.d(Constants.TAG, "event " + eventName + " at " + now);
        if (Constants.EVENT_AD_SHOW.equals(eventName)) {
            UserSession.getInstance().setLastShowTime(now);
        } else if (Constants.EVENT_PAY.equals(eventName)) {
            UserSession.getInstance().setPaying(true);
        }
    }

    public void reportLevel(int level) {
        this.level = level;
        Log.d(Constants.TAG, "level " + level);
    }

    public int getLevel() {
        return level;
    }

    // Events logged so far.
    public int getEventCount() {
        synchronized (events) {
            return events.size();
        }
    }
}
