/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): a native ad shown as a splash. */
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

public interface AdapterNativeSplashSession extends AdapterNativeSession {
    View getMediaView(Context context);

    void bind(Activity activity, AdapterNativeSplashBinding binding);

    boolean updateSplashInteractionViews(List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews);

    long getExpirationTimestamp();
}
