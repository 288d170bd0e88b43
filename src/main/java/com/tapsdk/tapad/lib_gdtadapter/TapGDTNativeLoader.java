/*
 * Turns a provider load into host sessions. Each public call builds a wrapper and passes it to
 * load. load asks the provider for count ads, wraps each one the provider returns, and hands the
 * whole list to the callback. A failure goes to the callback as the provider's code and message
 * instead.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the provider for native ads of a placement and hands each to the host wrapped in a session:
 * a splash session, or a full-screen one for reward and interstitial. The callback runs when the
 * provider answers.
 */
public final class TapGDTNativeLoader {

    public interface Callback<S> {
        void onLoaded(List<S> sessions);

        void onError(int code, String message);
    }

    /**
     * Turns one provider ad into the session type the host asked for, so a single load method
     * serves all three kinds.
     */
    private interface Wrapper<S> {
        S wrap(NativeUnifiedADData adData);
    }

    private TapGDTNativeLoader() {
    }

    public static void loadSplash(Context context, String placementId, int count, AdapterSplashLoadRequest request,
                                  Callback<AdapterNativeSplashSession> callback) {
        // The splash wrapper keeps the request and the context for every session it makes.
        load(context, placementId, count, adData -> new TapGDTNativeSplashSession(adData, request, context), callback);
    }

    public static void loadReward(Context context, String placementId, int count,
                                  Callback<AdapterNativeRewardSession> callback) {
        // Reward and interstitial both use the full-screen session's constructor; only the
        // callback's session type differs.
        load(context, placementId, count, TapGDTNativeFullscreenSession::new, callback);
    }

    public static void loadInterstitial(Context context, String placementId, int count,
                                        Callback<AdapterNativeInterstitialSession> callback) {
        load(context, placementId, count, TapGDTNativeFullscreenSession::new, callback);
    }

    private static <S> void load(Context context, String placementId, int count, Wrapper<S> wrapper,
                                 Callback<S> callback) {
        // A new provider object is made on each call. The request starts only when loadData(count)
        // runs on it.
        new NativeUnifiedAD(context, placementId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                List<S> sessions = new ArrayList<>();
                // Sessions keep the provider's order, one for each ad.
                for (NativeUnifiedADData adData : ads) {
                    sessions.add(wrapper.wrap(adData));
                }
                callback.onLoaded(sessions);
            }

            @Override
            public void onNoAD(AdError error) {
                // The provider's error is flattened to its code and message.
                callback.onError(error.getErrorCode(), error.getErrorMsg());
            }
        }).loadData(count);
    }
}
