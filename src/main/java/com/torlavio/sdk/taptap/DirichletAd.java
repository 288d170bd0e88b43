/*
 * Implements the IMgg ad interface by forwarding banner, interstitial, native-interstitial and
 * rewarded-video calls to the shared DirichletAdCtrl singleton, logging most calls under TAG.
 * Creating an instance asks the controller to initialise with this activity. A splash is shown by
 * starting DirichletSplashActivity for a result, with game_start set, so that activity returns to
 * its caller instead of opening the main activity. Most other ad types report false flags and do
 * nothing, or only log, when shown.
 */
package com.torlavio.sdk.taptap;

import android.app.Activity;
import android.content.Intent;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.IAdListener;
import com.torlavio.sdk.gg.IMgg;
import com.torlavio.sdk.log.Log;

public class DirichletAd implements IMgg {
    private static final String TAG = "MARSDK-Dirichlet";

    public DirichletAd(Activity activity) {
        // No init callback is passed. Once an earlier init has succeeded, the controller only sets
        // the ads up for this activity.
        DirichletAdCtrl.Inst().initTapAd(activity, null);
    }

    @Override
    public void setListener(IAdListener iAdListener) {
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method as supported, whatever name is asked.
        return true;
    }

    @Override
    public void showBanner(int mode) {
        Log.d(TAG, "Dirichlet showBanner");
        DirichletAdCtrl.Inst().showBanner(mode);
    }

    @Override
    public void hideBanner() {
        Log.d(TAG, "Dirichlet hideBanner");
        DirichletAdCtrl.Inst().hideBanner();
    }

    @Override
    public boolean getIntersFlag() {
        Log.d(TAG, "Dirichlet getIntersFlag");
        return DirichletAdCtrl.Inst().getIntersFlag();
    }

    @Override
    public void showInters() {
        Log.d(TAG, "Dirichlet showInters");
        DirichletAdCtrl.Inst().showInters();
    }

    @Override
    public boolean getIntersVideoFlag() {
        Log.d(TAG, "Dirichlet getIntersVideoFlag");
        return false;
    }

    @Override
    public void showIntersVideo() {
        Log.d(TAG, "Dirichlet showIntersVideo");
    }

    @Override
    public void showSplash() {
        Log.d(TAG, "Dirichlet showSplash");
        // MARSDK's current activity becomes the parent, so it must not be null, and the splash
        // result with request code 1001 comes back to it.
        Activity activity = MARSDK.getInstance().getContext();
        Intent intent = new Intent(activity, DirichletSplashActivity.class);
        // With game_start true, DirichletSplashActivity only finishes once the ad closes or fails,
        // rather than starting MainActivity.
        intent.putExtra("game_start", true);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public boolean getVideoFlag() {
        Log.d(TAG, "Dirichlet getVideoFlag");
        // In auto mode, video is reported ready without asking the controller. Otherwise the
        // controller's flag decides.
        return DirichletAdCtrl.Inst().isAuto || DirichletAdCtrl.Inst().getVideoFlag();
    }

    @Override
    public void showVideo() {
        Log.d(TAG, "Dirichlet showVideo");
        DirichletAdCtrl.Inst().showVideo();
    }

    @Override
    public boolean getBigNativeFlag() {
        Log.d(TAG, "Dirichlet getBigNativeFlag");
        return false;
    }

    @Override
    public void showBigNative() {
        Log.d(TAG, "Dirichlet showBigNative");
    }

    @Override
    public void hideBigNative() {
        Log.d(TAG, "Dirichlet hideBigNative");
    }

    @Override
    public void checkBigNative() {
    }

    @Override
    public boolean getNativeIntersFlag() {
        Log.d(TAG, "Dirichlet getNativeIntersFlag");
        return DirichletAdCtrl.Inst().getNativeIntersFlag();
    }

    @Override
    public void showNativeInters() {
        Log.d(TAG, "Dirichlet showNativeInters");
        DirichletAdCtrl.Inst().showNativeInters();
    }

    @Override
    public void showNativeBanner() {
        Log.d(TAG, "Dirichlet showNativeBanner");
    }

    @Override
    public void hideNativeBanner() {
        Log.d(TAG, "Dirichlet hideNativeBanner");
    }

    @Override
    public boolean getFloatIconFlag() {
        return true;
    }

    @Override
    public void showFloatIcon(double x, double y) {
        Log.d(TAG, "Dirichlet showFloatIcon");
    }

    @Override
    public void hideFloatIcon() {
        Log.d(TAG, "Dirichlet hideFloatIcon");
    }

    @Override
    public void showNativeLucency(double x, double y) {
    }

    @Override
    public void hideNativeLucency() {
    }

    @Override
    public boolean getNativeLucencyFlag() {
        return false;
    }

    @Override
    public boolean getNativeSplashFlag() {
        return false;
    }

    @Override
    public void showNativeSplash() {
    }

    @Override
    public void checkBannerNative() {
    }

    @Override
    public boolean getNavigatePasterFlag() {
        return false;
    }

    @Override
    public void showNavigatePaster() {
    }

    @Override
    public void hideNavigatePaster() {
    }

    @Override
    public void reportNavigatePasterClick() {
    }

}
