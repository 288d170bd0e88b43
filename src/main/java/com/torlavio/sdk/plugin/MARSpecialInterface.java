/*
 * Holds one shared special-interface handler, set through setSpecialInterface, and passes each
 * special call to it with the activity, name and params unchanged. Until a handler is set, calls
 * are only logged.
 */
package com.torlavio.sdk.plugin;

import android.app.Activity;

import com.torlavio.sdk.ISpecialInterface;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.log.Log;

/**
 * Holds the channel's special-interface handler and forwards the game's special calls to it.
 */
public class MARSpecialInterface {

    /**
     * Built eagerly, so getInstance needs no lock.
     */
    private static final MARSpecialInterface instance = new MARSpecialInterface();
    /**
     * Null until setSpecialInterface runs.
     */
    private ISpecialInterface specialInterface;

    public static MARSpecialInterface getInstance() {
        return instance;
    }

    public void setSpecialInterface(ISpecialInterface specialInterface) {
        this.specialInterface = specialInterface;
    }

    public void callSpecailFunc(Activity activity, String functionName, SDKParams sdkParams) {
        // Calls made before a handler is set are dropped, not queued.
        if (specialInterface == null) {
            Log.d("MARSDK", "no special interface for " + functionName);
            return;
        }
        specialInterface.callSpecailFunc(activity, functionName, sdkParams);
    }
}
