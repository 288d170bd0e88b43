package com.lorradex.core;

import org.json.JSONObject;

/**
 * Hears an ad load: its progress steps up to getTotal() and its events.
 */
public interface AdListener {
    void onProgress(long progress, boolean isSuccess);

    void onEvent(String eventId, JSONObject params);

    long getTotal();
}
