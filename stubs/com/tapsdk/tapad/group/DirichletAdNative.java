// Stand-in for the ad SDK: the ad client. There is no ad server; each request is answered from
// its own values. Before a successful DirichletSdk.init, or for a space id of 0 or less, a load or
// show is refused with onError; an auto show also needs a live activity or a container. Ads are
// StandInAdView panels; every callback is posted to the main looper.
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

import java.util.ArrayList;
import java.util.List;

public class DirichletAdNative {

    public static final int ERR_CONFIG = 40001;
    public static final int ERR_NOT_INIT = 40002;
    public static final int ERR_SPACE_ID = 40003;
    public static final int ERR_NO_HOST = 40004;

    public interface ErrorListener {
        void onError(int code, String message);
    }

    /** What every auto-shown ad reports: an error, or a banner's show, click and close. */
    public interface AutoAdListener extends ErrorListener, DirichletBannerAd.BannerInteractionListener {
    }

    public interface SplashAutoAdListener extends AutoAdListener {
    }

    public interface BannerAutoAdListener extends AutoAdListener {
    }

    public interface InterstitialAutoAdListener extends AutoAdListener, DirichletInterstitialAd.InterstitialAdInteractionListener {
    }

    public interface RewardVideoAutoAdListener extends AutoAdListener, DirichletRewardVideoAd.RewardAdInteractionListener {
    }

    public interface BannerAdListener extends ErrorListener {
        void onBannerAdLoad(DirichletBannerAd bannerAd);
    }

    public interface InterstitialAdListener extends ErrorListener {
        void onInterstitialAdLoad(DirichletInterstitialAd interstitialAd);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(DirichletRewardVideoAd rewardVideoAd);
    }

    public interface NativeFeedAdListener extends ErrorListener {
        void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads);
    }

    private final Context context;

    DirichletAdNative(Context context) {
        this.context = context;
    }

    /** Posts onError and returns true when the SDK or the request cannot give an ad. */
    private static boolean refused(DirichletAdRequest request, Object host, final ErrorListener listener) {
        final int code;
        final String message;
        if (DirichletSdk.config() == null) {
            code = ERR_NOT_INIT;
            message = "sdk not initialized";
        } else if (request == null || request.spaceId <= 0) {
            code = ERR_SPACE_ID;
            message = "invalid space id " + (request == null ? "" : request.spaceId);
        } else if (host == null || (host instanceof Activity && ((Activity) host).isFinishing())) {
            code = ERR_NO_HOST;
            message = "nowhere to show the ad";
        } else {
            return false;
        }
        StandInAdView.postMain(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, message);
            }
        });
        return true;
    }

    /** Forwards a stand-in view's show, click and close to the listener. */
    public static StandInAdView.Events events(final DirichletBannerAd.BannerInteractionListener listener) {
        return new StandInAdView.Events() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdClick();
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }
        };
    }

    /** Shows the splash in the container until its close view is clicked. */
    public void showSplashAutoAd(DirichletAdRequest request, ViewGroup container, final SplashAutoAdListener listener) {
        if (refused(request, container, listener)) {
            return;
        }
        StandInAdView view = new StandInAdView(container.getContext(), request.spaceId, Color.rgb(40, 60, 120), true);
        view.setEvents(events(listener));
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Loads and shows a banner in the container at once; it stays until closed. */
    public void showBannerAutoAd(DirichletAdRequest request, ViewGroup container, final BannerAutoAdListener listener) {
        if (refused(request, container, listener)) {
            return;
        }
        StandInAdView view = new StandInAdView(container.getContext(), request.spaceId, Color.rgb(200, 110, 20), true);
        view.setEvents(events(listener));
        container.addView(view);
    }

    public void showInterstitialAutoAd(DirichletAdRequest request, Activity activity, InterstitialAutoAdListener listener) {
        if (refused(request, activity, listener)) {
            return;
        }
        DirichletInterstitialAd ad = new DirichletInterstitialAd(request.spaceId);
        ad.setInteractionListener(listener);
        ad.show(activity);
    }

    public void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener) {
        if (refused(request, activity, listener)) {
            return;
        }
        DirichletRewardVideoAd ad = new DirichletRewardVideoAd(request.spaceId, request.rewardName, request.rewardAmount);
        ad.setRewardAdInteractionListener(listener);
        ad.show(activity);
    }

    public void loadBannerAd(final DirichletAdRequest request, final BannerAdListener listener) {
        if (refused(request, context, listener)) {
            return;
        }
        StandInAdView.postMain(new Runnable() {
            @Override
            public void run() {
                listener.onBannerAdLoad(new DirichletBannerAd(context, request.spaceId));
            }
        });
    }

    public void loadInterstitialAd(final DirichletAdRequest request, final InterstitialAdListener listener) {
        if (refused(request, context, listener)) {
            return;
        }
        StandInAdView.postMain(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdLoad(new DirichletInterstitialAd(request.spaceId));
            }
        });
    }

    public void loadRewardVideoAd(final DirichletAdRequest request, final RewardVideoAdListener listener) {
        if (refused(request, context, listener)) {
            return;
        }
        StandInAdView.postMain(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new DirichletRewardVideoAd(request.spaceId, request.rewardName, request.rewardAmount));
            }
        });
    }

    /** Answers with one feed ad, described with the media name given to init. */
    public void loadNativeFeedAd(final DirichletAdRequest request, final NativeFeedAdListener listener) {
        if (refused(request, context, listener)) {
            return;
        }
        final String mediaName = DirichletSdk.config().mediaName;
        StandInAdView.postMain(new Runnable() {
            @Override
            public void run() {
                List<DirichletNativeFeedAd> ads = new ArrayList<>();
                ads.add(new DirichletNativeFeedAd(context, request.spaceId, mediaName));
                listener.onNativeFeedAdLoad(ads);
            }
        });
    }
}
