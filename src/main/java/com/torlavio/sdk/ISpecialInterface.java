/*
 * Every call takes the current Activity; only isFromGameCenter and getOtherChannel return a value,
 * and callSpecailFunc also receives settings as SDKParams.
 */
package com.torlavio.sdk;

import android.app.Activity;

/**
 * The channel calls that the game makes through MARSpecialInterface.
 */
public interface ISpecialInterface {

    boolean isFromGameCenter(Activity activity);

    void showGameCenter(Activity activity);

    void showPostDetail(Activity activity, String postId, String entryFrom);

    void performFeature(Activity activity, String featureName);

    void callSpecailFunc(Activity activity, String functionName, SDKParams sdkParams);

    String getOtherChannel(Activity activity);
}
