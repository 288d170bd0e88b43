// Stand-in for the ad SDK: hands out the ad client for a context.
package com.tapsdk.tapad.group;

import android.content.Context;

public class DirichletAdManager {
    private static final DirichletAdManager instance = new DirichletAdManager();

    public static DirichletAdManager get() {
        return instance;
    }

    public DirichletAdNative createAdNative(Context context) {
        return new DirichletAdNative(context);
    }
}
