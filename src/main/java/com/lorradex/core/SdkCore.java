package com.lorradex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.lorradex.common.AppContextHolder;
import com.lorradex.common.DeviceUtils;
import com.lorradex.constants.Constants;
import com.lorradex.core.request.AdRequest;
import com.lorradex.core.request.AdRequestBuilder;
import com.lorradex.data.AdInfo;
import com.lorradex.state.Analytics;
import com.lorradex.state.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge's core: reads the settings, keeps the last touch, builds requests and runs ad loads.
 * There is no ad server: a load is local work on the main thread that reports its progress steps
 * and events to the request's listener and, with the cache on, keeps the loaded ad by request key.
 * exit() cancels every load still pending: a load or step started before it reports, posts and
 * caches nothing more, even when exit() is called from the listener itself.
 */
public final class SdkCore {
    private static final Map<String, AdInfo> cache = new ConcurrentHashMap<>();
    private static Handler handler;
    private static volatile AdRequest lastRequest;
    private static volatile JSONObject lastTouch;
    private static int loadCount;
    // Raised by exit(); a load carries the value it started under and stops once they differ.
    private static volatile int generation;

    private SdkCore() {
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(getContext());
    }

    // A setting from the settings file; an empty string when it is absent.
    public static String getConfigString(String key) {
        return getValue(key, "");
    }

    // A setting from the settings file, or defaultValue when the key (or the file) is absent.
    public static String getValue(String key, String defaultValue) {
        Context ctx = getContext();
        if (ctx == null || key == null) {
            return defaultValue;
        }
        Properties props = new Properties();
        try (InputStream in = ctx.getAssets().open(Constants.CONFIG_FILE);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            Log.w(Constants.TAG, "settings file not readable: " + e);
            return defaultValue;
        }
        return props.getProperty(key, defaultValue);
    }

    // Keeps where and when the last touch happened; the next request carries it.
    public static void onTouch(MotionEvent event) {
        JSONObject touch = new JSONObject();
        try {
            touch.put("action", event.getActionMasked()).put("x", event.getX())
                    .put("y", event.getY()).put("time", event.getEventTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        lastTouch = touch;
    }

    // The request for a placement as JSON, with what the other calls recorded: the device, the
    // session's user, the last reported level, the number of logged events and the last touch.
    public static String createRequest(String placementId, long timeout, int retry, boolean flag) {
        AdRequest request = new AdRequestBuilder(getContext(), DeviceUtils.getAppId(), placementId)
                .setTimeout(timeout).setRetry(retry).enableCache(flag).build();
        JSONObject json = request.toJson();
        try {
            json.put("device_id", getDeviceId());
            json.put("user", UserSession.getInstance().getUserId());
            json.put("level", Analytics.getInstance().getLevel());
            json.put("events", Analytics.getInstance().getEventCount());
            json.put("touch", lastTouch);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    // Starts a load of the request; later scheduled loads repeat it.
    public static void loadAd(AdRequest request) {
        lastRequest = request;
        int gen = generation;
        post(gen, () -> startLoad(request, gen), 0);
    }

    // Repeats the last loaded request count times, delay ms apart.
    public static void schedule(long delay, int count) {
        AdRequest request = lastRequest;
        if (request == null) {
            Log.w(Constants.TAG, "schedule: no ad load to repeat");
            return;
        }
        int gen = generation;
        for (int i = 1; i <= count; i++) {
            post(gen, () -> startLoad(request, gen), delay * i);
        }
    }

    // Cancels every pending load and step, forgets the last request and empties the cache.
    public static void exit() {
        synchronized (SdkCore.class) {
            generation++;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        lastRequest = null;
        lastTouch = null;
        cache.clear();
    }

    private static boolean live(int gen) {
        return gen == generation;
    }

    private static void startLoad(AdRequest request, int gen) {
        AdListener listener = request.getListener();
        if (!live(gen)) {
            return;
        }
        AdInfo cached = request.isCacheEnabled() ? cache.get(request.key()) : null;
        if (cached != null) {
            if (listener != null) {
                listener.onProgress(listener.getTotal(), true);
                if (live(gen)) {
                    listener.onEvent(Constants.EVENT_LOADED, loaded(cached, "cache"));
                }
            }
            return;
        }
        if (TextUtils.isEmpty(request.getAppId()) || TextUtils.isEmpty(request.getPlacementId())) {
            if (listener != null) {
                listener.onProgress(0, false);
                if (live(gen)) {
                    listener.onEvent(Constants.EVENT_LOAD_FAILED, request.toJson());
                }
            }
            return;
        }
        if (listener != null) {
            listener.onEvent(Constants.EVENT_LOAD_START, request.toJson());
        }
        post(gen, () -> step(request, 1, gen), 0);
    }

    // One progress step; the last one makes the ad and caches it.
    private static void step(AdRequest request, int step, int gen) {
        AdListener listener = request.getListener();
        if (!live(gen)) {
            return;
        }
        if (listener != null) {
            listener.onProgress(listener.getTotal() * step / Constants.LOAD_STEPS, true);
        }
        if (step < Constants.LOAD_STEPS) {
            post(gen, () -> step(request, step + 1, gen), 0);
            return;
        }
        AdInfo ad;
        synchronized (SdkCore.class) {
            if (!live(gen)) {
                return;
            }
            ad = new AdInfo(request.key() + "#" + ++loadCount, request.getAppId(),
                    request.getPlacementId(), System.currentTimeMillis());
            if (request.isCacheEnabled()) {
                cache.put(request.key(), ad);
            }
        }
        if (listener != null && live(gen)) {
            listener.onEvent(Constants.EVENT_LOADED, loaded(ad, "load"));
        }
    }

    private static JSONObject loaded(AdInfo ad, String source) {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source).put("ad", ad.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static void post(int gen, Runnable task, long delay) {
        Handler h;
        synchronized (SdkCore.class) {
            if (!live(gen)) {
                return;
            }
            if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
                handler = new Handler(Looper.getMainLooper());
            }
            h = handler;
        }
        h.postDelayed(task, delay);
    }
}
