package com.torlavio.sdk.gg;

import com.torlavio.sdk.log.Log;

/**
 * One ad of one id. The subclass does the ad SDK's work in the do* hooks and reports back through
 * the on* calls; this class keeps the load state, reloads after a show ends and tells the game.
 */
public abstract class AdInst {

    protected static final String TAG = "MARSDK-AD";

    /** Where a banner docks: 0 at the bottom, any other value at the top. */
    protected int showPos = 0;
    AdEvent.InstType type;
    String id;
    private boolean loading;
    private boolean loaded;
    private boolean showWhenLoaded;
    boolean showing;

    void setup(AdEvent.InstType type, String id) {
        this.type = type;
        this.id = id;
        this.loading = false;
        this.loaded = false;
        this.showWhenLoaded = false;
    }

    boolean isLoaded() {
        return loaded;
    }

    /** The client is made anew before each load, as a hide may have dropped it. */
    void load() {
        if (loading || loaded) {
            return;
        }
        loading = true;
        doInit();
        doLoad(id);
    }

    /** Shows a loaded ad at once; otherwise shows it as soon as its load succeeds. */
    void show() {
        if (!loaded) {
            showWhenLoaded = true;
            load();
            return;
        }
        loaded = false;
        showing = true;
        doShow();
    }

    /** Also drops a show still waiting for its load, so a hidden ad does not appear later. */
    void hide() {
        loaded = false;
        showWhenLoaded = false;
        doHide();
    }

    protected abstract void doInit();

    protected abstract void doLoad(String adId);

    protected abstract void doShow();

    protected void doHide() {
        onHide();
    }

    protected void onLoad(boolean success, String msg) {
        Log.d(TAG, type + " " + id + " onLoad " + success + (msg == null ? "" : " " + msg));
        loading = false;
        loaded = success;
        if (success && showWhenLoaded) {
            showWhenLoaded = false;
            show();
        }
    }

    /** A failed show loads again, so the next show has an ad. */
    protected void onShow(boolean success, String msg) {
        Log.d(TAG, type + " " + id + " onShow " + success + (msg == null ? "" : " " + msg));
        if (!success) {
            showing = false;
            load();
        }
    }

    protected void onClick() {
        Log.d(TAG, type + " " + id + " onClick");
    }

    /** A closed or hidden ad is loaded again for the next show. */
    protected void onHide() {
        Log.d(TAG, type + " " + id + " onHide");
        showing = false;
        load();
    }

    protected void onResult(boolean success) {
        Log.d(TAG, type + " " + id + " onResult " + success);
    }
}
