// Stand-in for the ad SDK: a loaded banner, a StandInAdView the app places itself. Attaching the
// view is the show, clicking it the click, its close view the close.
package com.tapsdk.tapad.group.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.StandInAdView;

public class DirichletBannerAd {

    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();
    }

    private final StandInAdView view;

    public DirichletBannerAd(Context context, long spaceId) {
        this.view = new StandInAdView(context, spaceId, Color.rgb(200, 110, 20), true);
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        view.setEvents(DirichletAdNative.events(listener));
    }

    public View getBannerView() {
        return view;
    }

    public void destroy() {
        view.setEvents(null);
        view.detach();
    }
}
