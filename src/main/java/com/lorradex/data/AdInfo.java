/*
 * Holds one loaded ad, unchanged after construction. On the last load step SdkCore makes its id
 * from the request key and a running count, such as "com.x/p1#3", and caches it by that key.
 */
package com.lorradex.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One loaded ad: which app and placement it is for and when it was loaded.
 */
public class AdInfo {
    private final String id;
    private final String appId;
    private final String placementId;
    private final long loadedAt;

    public AdInfo(String id, String appId, String placementId, long loadedAt) {
        this.id = id;
        this.appId = appId;
        this.placementId = placementId;
        this.loadedAt = loadedAt;
    }

    /**
     * SdkCore nests this under "ad" in each loaded event.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("app_id", appId).put("placement_id", placementId)
                    .put("loaded_at", loadedAt);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
