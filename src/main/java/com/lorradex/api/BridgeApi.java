package com.lorradex.api;

import android.content.Context;
import android.view.MotionEvent;

import org.json.JSONObject;

/**
 * The calls the game makes on the bridge, directly or by code through BridgeHandler.apply.
 */
public interface BridgeApi {

    /** Hears the session's result once a credentials or token check has passed. */
    interface ResultCallback {
        void onResult(JSONObject data);
    }

    /** Hears the progress and the events of an ad load; progress runs up to getTotal(). */
    interface ProgressCallback {
        void onProgress(long progress, boolean isSuccess);

        void onEvent(String eventId, JSONObject params);

        long getTotal();
    }

    String getChannel();

    boolean verifyCredentials(String username, String password) throws Exception;

    boolean verifyToken(String token);

    void reportTouch(MotionEvent event);

    String buildRequest(String placementId, long timeout, int retry, boolean flag);

    void scheduleTask(long delay, int count);

    String queryValue(String key, String defaultValue);

    Context getAppContext();

    String getDeviceId();

    void softDecide(double value, long time);

    void registerCallback(ResultCallback callback);

    boolean isReady();

    void logEvent(String eventName);

    void reportLevel(int level);

    void submitData(JSONObject data);

    boolean shouldShowAd(int currentLevel);
}
