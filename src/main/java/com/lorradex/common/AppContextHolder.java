package com.lorradex.common;

import android.content.Context;

/**
 * Keeps the application context for the parts that have no context of their own. The application
 * class calls init from its onCreate.
 */
public final class AppContextHolder {
    private static volatile Context context;

    private AppContextHolder() {
    }

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
