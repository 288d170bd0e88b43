// Stand-in for the ad SDK: a loaded interstitial. show adds a full-screen StandInAdView to the
// activity's content; it is shown once and stays until its close view is clicked or it is
// destroyed. A show on a missing or finishing activity, or after destroy, shows nothing.
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.StandInAdView;

public class DirichletInterstitialAd {

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();
    }

    private final long spaceId;
    private InterstitialAdInteractionListener listener;
    private StandInAdView view;
    private boolean destroyed;

    public DirichletInterstitialAd(long spaceId) {
        this.spaceId = spaceId;
    }

    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (destroyed || view != null || activity == null || activity.isFinishing()) {
            return;
        }
        view = new StandInAdView(activity, spaceId, Color.rgb(20, 130, 120), true);
        view.setEvents(new StandInAdView.Events() {
            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        if (view != null) {
            view.detach();
        }
    }
}
