/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): view helpers for adapters. */
package com.tapsdk.tapad.group.adapter;

import android.content.Context;

public final class AdapterViewSupport {
    private AdapterViewSupport() {
    }

    public static int screenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
