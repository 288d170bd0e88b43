package com.torlavio.sdk.plugin;

import android.app.Activity;

import com.torlavio.sdk.ISpecialInterface;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.log.Log;

/**
 * Holds the channel's special-interface handler and forwards the game's special calls to it.
 */
public class MARSpecialInterface {

    private static final MARSpecialInterface instance = new MARSpecialInterface();
    private ISpecialInterface specialInterface;

    public static MARSpecialInterface getInstance() {
        return instance;
    }

    public void setSpecialInterface(ISpecialInterface specialInterface) {
        this.specialInterface = specialInterface;
    }

    public boolean isFromGameCenter(Activity activity) {
        return specialInterface != null && specialInterface.isFromGameCenter(activity);
    }

    public void showGameCenter(Activity activity) {
        if (specialInterface != null) {
            specialInterface.showGameCenter(activity);
        }
    }

    public void showPostDetail(Activity activity, String postId, String entryFrom) {
        if (specialInterface != null) {
            specialInterface.showPostDetail(activity, postId, entryFrom);
        }
    }

    public void performFeature(Activity activity, String featureName) {
        if (specialInterface != null) {
            specialInterface.performFeature(activity, featureName);
        }
    }

    public void callSpecailFunc(Activity activity, String functionName, SDKParams sdkParams) {
        if (specialInterface == null) {
            Log.d("MARSDK", "no special interface for " + functionName);
            return;
        }
        specialInterface.callSpecailFunc(activity, functionName, sdkParams);
    }

    public String getOtherChannel(Activity activity) {
        return specialInterface == null ? null : specialInterface.getOtherChannel(activity);
    }
}
