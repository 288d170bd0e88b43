/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): the host's side of binding a splash ad: its layout, the views that take clicks, the ad mark. */
package com.tapsdk.tapad.group.adapter;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public interface AdapterNativeSplashBinding {
    /** The host puts the provider's container into its layout and its ad views into the container. */
    void installProviderContainer(FrameLayout providerContainer);

    FrameLayout getHostContainer();

    List<View> getClickViews();

    List<View> getCreativeViews();

    FrameLayout.LayoutParams getAdLogoLayoutParams();

    void attachProviderAttributionView(FrameLayout.LayoutParams layoutParams);
}
