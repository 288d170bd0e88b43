package com.lorradex.state;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user and what the ad rules read about them: when an ad was last shown and whether
 * they pay. Listeners hear the sign-in result as JSON, also when they are added after it.
 */
public class UserSession {
    private static UserSession instance;

    public interface Listener {
        void onResult(JSONObject data);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile JSONObject result;
    private volatile String userId;
    private volatile long lastShowTime;
    private volatile boolean paying;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        JSONObject current = result;
        if (current != null) {
            listener.onResult(copy(current));
        }
    }

    // Establishes the session for userId (signed in by method) and tells every listener.
    public void login(String userId, String method) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0).put("user", userId).put("method", method)
                    .put("login_time", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.userId = userId;
        this.result = json;
        for (Listener listener : listeners) {
            listener.onResult(copy(json));
        }
    }

    public boolean isLoggedIn() {
        return result != null;
    }

    public String getUserId() {
        return userId;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long time) {
        lastShowTime = time;
    }

    public boolean isPaying() {
        return paying;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
