/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): the host's side of binding a full-screen ad: the activity root, the media slot, the views that take clicks, the ad mark. */
package com.tapsdk.tapad.group.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public interface AdapterNativeFullscreenBinding {
    /** The root the host laid out, made by the session's createActivityRoot. */
    FrameLayout getHostRoot();

    ViewGroup getMediaSlot();

    FrameLayout.LayoutParams createProviderAttributionLayoutParams(int widthDp, int heightDp);

    List<View> getClickViews();

    List<View> getCreativeViews();

    void attachProviderAttributionView(FrameLayout.LayoutParams layoutParams);
}
