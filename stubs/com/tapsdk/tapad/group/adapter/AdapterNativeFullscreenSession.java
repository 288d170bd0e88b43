/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): a native ad shown in its own activity (reward or interstitial). */
package com.tapsdk.tapad.group.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public interface AdapterNativeFullscreenSession extends AdapterNativeSession {
    /** The root view the host lays the ad activity out in. */
    FrameLayout createActivityRoot(Activity activity);

    void bind(Activity activity, AdapterNativeFullscreenBinding binding);

    boolean updateFullscreenCreativeViews(List<View> creativeViews);

    boolean updateFullscreenInteractionViews(List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews);
}
