package com.lorradex.core.request;

import android.content.Context;

import com.lorradex.core.AdListener;

/**
 * Builds an AdRequest for one app and placement.
 */
public class AdRequestBuilder {
    private final String appId;
    private final String placementId;
    private long timeout;
    private int retry;
    private boolean cacheEnabled;
    private AdListener listener;

    public AdRequestBuilder(Context context, String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
    }

    // With the cache on, a second load of the same request is served from the cache.
    public AdRequestBuilder enableCache(boolean enable) {
        this.cacheEnabled = enable;
        return this;
    }

    public AdRequestBuilder setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public AdRequestBuilder setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    public AdRequestBuilder setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public AdRequest build() {
        return new AdRequest(appId, placementId, timeout, retry, cacheEnabled, listener);
    }
}
