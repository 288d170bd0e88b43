package com.torlavio.sdk.log;

/**
 * The SDK's log: every line goes to android's log under the caller's tag.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
