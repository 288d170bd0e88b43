/*
 * Holds one ad request's settings, all fixed when AdRequestBuilder calls the package-private
 * constructor. SdkCore reads the cache flag, key and listener to serve or store a loaded ad and to
 * report progress.
 */
package com.lorradex.core.request;

import com.lorradex.core.AdListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad request as AdRequestBuilder built it.
 */
public class AdRequest {
    private final String appId;
    private final String placementId;
    private final long timeout;
    private final int retry;
    private final boolean cacheEnabled;
    private final AdListener listener;

    AdRequest(String appId, String placementId, long timeout, int retry, boolean cacheEnabled,
              AdListener listener) {
        this.appId = appId;
        this.placementId = placementId;
        this.timeout = timeout;
        this.retry = retry;
        this.cacheEnabled = cacheEnabled;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public AdListener getListener() {
        return listener;
    }

    // Requests for the same app and placement share a cached ad.
    public String key() {
        // For example, app "com.x" and placement "p1" give "com.x/p1"; a null id appears as
        // "null".
        return appId + "/" + placementId;
    }

    /**
     * The listener is left out. SdkCore hands this JSON to the listener with load-start and
     * load-failed events.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", appId).put("placement_id", placementId).put("timeout", timeout)
                    .put("retry", retry).put("cache", cacheEnabled);
        } catch (JSONException e) {
            // Rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
