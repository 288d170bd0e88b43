// Stand-in for the ad SDK: a loaded reward video. It has no video: show adds a full-screen
// StandInAdView to the activity's content, and closing it after it was shown verifies the reward
// (onRewardVerify, then onAdClose). A show on a missing or finishing activity, a second show or a
// show after destroy is refused with onError.
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.StandInAdView;

public class DirichletRewardVideoAd {

    public interface RewardAdInteractionListener extends DirichletAdNative.ErrorListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);
    }

    private final long spaceId;
    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;
    private StandInAdView view;
    private boolean destroyed;

    public DirichletRewardVideoAd(long spaceId, String rewardName, int rewardAmount) {
        this.spaceId = spaceId;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (destroyed || view != null || activity == null || activity.isFinishing()) {
            if (l != null) {
                StandInAdView.postMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onError(DirichletAdNative.ERR_NO_HOST, "reward video cannot be shown");
                    }
                });
            }
            return;
        }
        view = new StandInAdView(activity, spaceId, Color.rgb(110, 50, 150), true);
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
                RewardAdInteractionListener l = listener;
                if (l != null) {
                    boolean verified = view.wasShown();
                    l.onRewardVerify(verified, rewardAmount, rewardName, verified ? 0 : DirichletAdNative.ERR_NO_HOST, verified ? "" : "closed before shown");
                    l.onAdClose();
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
