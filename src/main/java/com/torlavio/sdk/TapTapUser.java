/*
 * Adapts the TapTapSDK singleton to the MAR user interface. Login, logout, switching accounts,
 * real-name registration, the anti-addiction query and APK updates are forwarded to it, and
 * special functions are chosen by name. The constructor initialises TapTapSDK and registers this
 * object with MARSpecialInterface, so both depend on an instance being created first. Game center,
 * moment, more-games and feature calls do nothing, and isFromGameCenter and getOtherChannel return
 * fixed values.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.plugin.MARSpecialInterface;
import com.torlavio.sdk.utils.Arrays;

public class TapTapUser extends MARUserAdapter implements ISpecialInterface {

    /**
     * isSupportMethod checks names against these three only, so isSupportMethod("logout") is false
     * even though logout() forwards to the SDK.
     */
    private String[] supportedMethods = new String[]{"login", "switchLogin", "updateApk"};

    public TapTapUser(Activity activity) {
        TapTapSDK.getInstance().initTap();
        MARSpecialInterface.getInstance().setSpecialInterface(this);
    }

    @Override
    public void switchLogin() {
        // Logs out and then logs in on the calling thread, unlike login(), which is posted to the
        // main thread.
        TapTapSDK.getInstance().logout();
        TapTapSDK.getInstance().login();
    }

    @Override
    public void login() {
        // MARSDK posts the login to the main thread, so this method can be called from any thread.
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TapTapSDK.getInstance().login();
            }
        });
    }

    @Override
    public void logout() {
        TapTapSDK.getInstance().logout();
    }

    @Override
    public void realNameRegister() {
        TapTapSDK.getInstance().realNameRegister();
    }

    @Override
    public void queryAntiAddiction() {
        TapTapSDK.getInstance().queryAntiAddiction();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public boolean isFromGameCenter(Activity activity) {
        return false;
    }

    @Override
    public void showGameCenter(Activity activity) {
    }

    @Override
    public void showPostDetail(Activity activity, String postId, String entryFrom) {
    }

    @Override
    public void performFeature(Activity activity, String featureName) {
    }

    @Override
    public void callSpecailFunc(Activity activity, String functionName, SDKParams sdkParams) {
        // A null or empty name only logs. Names other than "openReview" and "opneRep" are ignored
        // silently. "opneRep" is matched with exactly that spelling and is the only call that
        // receives sdkParams.
        if (TextUtils.isEmpty(functionName)) {
            Log.d("MARSDK-TapTapSDK", "call special func fail, function name is null");
        } else if (functionName.equals("openReview")) {
            //拉起评价
            TapTapSDK.getInstance().openReview();
        } else if (functionName.equals("opneRep")) {
            TapTapSDK.getInstance().opneRep(sdkParams);
        }
    }

    @Override
    public String getOtherChannel(Activity activity) {
        return null;
    }

    @Override
    public void gotoMoreGame() {
    }

    @Override
    public void openMoment() {
    }

    @Override
    public void updateApk() {
        TapTapSDK.getInstance().updataApk();
    }

}
