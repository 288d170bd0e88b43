// Stand-in for the ad SDK: plain, no network. init checks the config it is given (a zero media id
// or a missing context is refused with onInitFail) and keeps it; the ads ask for it before they load.
package com.tapsdk.tapad.group;

import android.content.Context;

public class DirichletSdk {

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String msg);
    }

    private static DirichletAdConfig config;

    /** A new init replaces the previous config; a refused one leaves the SDK without any. */
    public static void init(final Context context, final DirichletAdConfig adConfig, final InitListener listener) {
        if (context == null || adConfig == null || adConfig.mediaId <= 0) {
            config = null;
            StandInAdView.postMain(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFail(DirichletAdNative.ERR_CONFIG, context == null ? "no context" : "invalid media id");
                }
            });
            return;
        }
        config = adConfig;
        StandInAdView.postMain(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess();
            }
        });
    }

    static DirichletAdConfig config() {
        return config;
    }
}
