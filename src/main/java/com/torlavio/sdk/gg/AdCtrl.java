package com.torlavio.sdk.gg;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.log.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ad instances of each type, one per id, and serves the plug-in's flag and show calls
 * from the first loaded one.
 */
public abstract class AdCtrl {

    protected static final String CTRL_TAG = "MARSDK-AdCtrl";

    protected String[] bannerIdList = new String[0];
    protected String[] intersIdList = new String[0];
    protected String[] videoIdList = new String[0];
    protected String[] nativeIntersIdList = new String[0];
    private final Map<AdEvent.InstType, List<AdInst>> insts = new EnumMap<>(AdEvent.InstType.class);
    private Activity setupFor;

    public abstract void showSplash();

    protected abstract AdInst genAd(AdEvent.InstType type);

    /**
     * Creates and loads an instance per id of each type. The ads live in the game activity, so
     * until MARSDK.init has given one this waits; a new game activity gets new instances.
     */
    public void initAd() {
        Activity activity = MARSDK.getInstance().getContext();
        if (activity == null || activity == setupFor) {
            return;
        }
        setupFor = activity;
        insts.clear();
        create(AdEvent.InstType.banner, bannerIdList);
        create(AdEvent.InstType.inters, intersIdList);
        create(AdEvent.InstType.video, videoIdList);
        create(AdEvent.InstType.nativeInters, nativeIntersIdList);
    }

    private void create(AdEvent.InstType type, String[] ids) {
        List<AdInst> list = new ArrayList<>();
        insts.put(type, list);
        for (String id : ids) {
            AdInst inst = genAd(type);
            // A shared instance (the reward video) is kept once, with its first id.
            if (inst != null && !list.contains(inst)) {
                inst.setup(type, id);
                list.add(inst);
                inst.load();
            }
        }
    }

    private List<AdInst> list(AdEvent.InstType type) {
        List<AdInst> list = insts.get(type);
        return list == null ? new ArrayList<AdInst>() : list;
    }

    private AdInst loaded(AdEvent.InstType type) {
        for (AdInst inst : list(type)) {
            if (inst.isLoaded()) {
                return inst;
            }
        }
        return null;
    }

    private void show(AdEvent.InstType type) {
        AdInst inst = loaded(type);
        if (inst == null) {
            Log.d(CTRL_TAG, type + " not loaded");
            for (AdInst each : list(type)) {
                each.load();
            }
            return;
        }
        inst.show();
    }

    /**
     * A banner docks where it was first placed, so a banner for another mode is made anew and
     * shown once it has loaded.
     */
    public void showBanner(int mode) {
        List<AdInst> list = list(AdEvent.InstType.banner);
        if (list.isEmpty()) {
            Log.d(CTRL_TAG, "no banner id");
            return;
        }
        AdInst inst = list.get(0);
        for (AdInst each : list) {
            if (each.isLoaded() || each.showing) {
                inst = each;
                break;
            }
        }
        if (inst.showPos != mode) {
            inst.hide();
            AdInst replacement = genAd(AdEvent.InstType.banner);
            replacement.setup(AdEvent.InstType.banner, inst.id);
            replacement.showPos = mode;
            list.set(list.indexOf(inst), replacement);
            inst = replacement;
        } else if (inst.showing) {
            // Already on screen where the game wants it.
            return;
        }
        inst.show();
    }

    public void hideBanner() {
        for (AdInst inst : list(AdEvent.InstType.banner)) {
            inst.hide();
        }
    }

    public boolean getIntersFlag() {
        return loaded(AdEvent.InstType.inters) != null;
    }

    public void showInters() {
        show(AdEvent.InstType.inters);
    }

    public boolean getVideoFlag() {
        return loaded(AdEvent.InstType.video) != null;
    }

    /** With no video loaded the game still hears that there is no reward. */
    public void showVideo() {
        if (!getVideoFlag()) {
            MARSDK.getInstance().onResult(100, "0");
        }
        show(AdEvent.InstType.video);
    }

    public boolean getNativeIntersFlag() {
        return loaded(AdEvent.InstType.nativeInters) != null;
    }

    public void showNativeInters() {
        show(AdEvent.InstType.nativeInters);
    }
}
