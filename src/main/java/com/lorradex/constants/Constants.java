package com.lorradex.constants;

/**
 * Names and defaults shared by the bridge's parts.
 */
public final class Constants {
    public static final String TAG = "Lorradex";

    // The settings file the app ships as an asset (key=value lines).
    public static final String CONFIG_FILE = "mar_developer_config.properties";
    // Settings key of the distribution channel.
    public static final String CHANNEL_KEY = "MAR_Channel";

    // Events an ad load reports to its listener.
    public static final String EVENT_LOAD_START = "ad_load_start";
    public static final String EVENT_LOADED = "ad_loaded";
    public static final String EVENT_LOAD_FAILED = "ad_load_failed";
    // Number of progress steps of one ad load; the last one reports the listener's total.
    public static final int LOAD_STEPS = 4;

    // Game events with a meaning for the session: an ad was shown, the user paid.
    public static final String EVENT_AD_SHOW = "ad_show";
    public static final String EVENT_PAY = "pay";

    // Keys of the data submitData takes, and the values in force before any is submitted.
    public static final String KEY_SWITCH = "switch";
    public static final String KEY_STEP = "step";
    public static final String KEY_INTERVAL = "interval";
    public static final boolean DEFAULT_SWITCH = true;
    public static final int DEFAULT_STEP = 1;
    public static final long DEFAULT_INTERVAL = 0L;

    private Constants() {
    }
}
