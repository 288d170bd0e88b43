/* Stand-in for the ad provider (plain replacement, not the provider's code): the view that plays a video ad.
 * There is no decoder: once bound it prepares on the main looper, plays while it is attached to a window
 * (detaching pauses, attaching again resumes) and completes when the ad's duration has run on the clock. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class MediaView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private NativeUnifiedADData ad;
    private VideoOption option;
    private NativeADMediaListener listener;
    private ImageView cover;
    private ProgressBar progressBar;
    private boolean ready;
    private boolean started;
    private boolean playing;
    private boolean completed;
    private boolean muted;
    private long playedMs;
    private long resumedAt;

    public MediaView(Context context) {
        super(context);
    }

    void bind(NativeUnifiedADData ad, VideoOption option, NativeADMediaListener listener) {
        this.ad = ad;
        this.option = option;
        this.listener = listener;
        muted = option.getAutoPlayMuted();
        removeAllViews();
        if (option.isNeedCoverImage()) {
            cover = new ImageView(getContext());
            addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (option.isNeedProgressBar()) {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(Math.max(0, ad.getVideoDuration()));
            addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setOnClickListener(v -> onVideoViewClicked());
        listener.onVideoInit();
        handler.post(this::prepare);
    }

    private void prepare() {
        if (ad == null) {
            return;
        }
        listener.onVideoLoading();
        if (ad.getAdPatternType() != NativeUnifiedADData.PATTERN_VIDEO || ad.getVideoDuration() <= 0) {
            listener.onVideoError(new AdError(NativeUnifiedADData.ERROR_NO_VIDEO, "the ad has no video"));
            return;
        }
        ready = true;
        listener.onVideoReady();
        listener.onVideoLoaded(ad.getVideoDuration());
        if (option.getAutoPlayPolicy() == VideoOption.AUTO_PLAY_POLICY_ALWAYS && isAttachedToWindow()) {
            play();
        }
    }

    private void play() {
        if (ad == null || !ready || playing || completed) {
            return;
        }
        playing = true;
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
        if (started) {
            listener.onVideoResume();
        } else {
            started = true;
            listener.onVideoStart();
        }
        resumedAt = SystemClock.uptimeMillis();
        // Completion is only a timer for the time still left: a 15000 ms ad halted after 6000 ms
        // played is posted again with 9000 ms to go. No stream is decoded or drawn, unlike the
        // provider's view, which plays the real video.
        handler.postDelayed(completion, ad.getVideoDuration() - playedMs);
    }

    /** Stops the clock; returns whether the video was playing. */
    private boolean halt() {
        if (!playing) {
            return false;
        }
        playing = false;
        handler.removeCallbacks(completion);
        playedMs += SystemClock.uptimeMillis() - resumedAt;
        if (progressBar != null) {
            progressBar.setProgress((int) playedMs);
        }
        return true;
    }

    private void complete() {
        playing = false;
        completed = true;
        playedMs = ad.getVideoDuration();
        if (progressBar != null) {
            progressBar.setProgress((int) playedMs);
        }
        listener.onVideoCompleted();
    }

    private void onVideoViewClicked() {
        if (ad == null) {
            return;
        }
        listener.onVideoClicked();
        if (!playing) {
            play();
        } else if (option.isEnableUserControl() && halt()) {
            listener.onVideoPause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (option != null && option.getAutoPlayPolicy() == VideoOption.AUTO_PLAY_POLICY_ALWAYS) {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ad != null && halt()) {
            listener.onVideoPause();
        }
    }

    /**
     * The flag is only recorded, because no sound plays here, whereas the provider's view switches
     * the video's audio on or off.
     */
    void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Stand-in only: whether the sound is off. */
    public boolean isMuted() {
        return muted;
    }

    /** The ad was destroyed: a running video stops and the view plays nothing more. */
    void release() {
        if (ad != null && halt()) {
            listener.onVideoStop();
        }
        ad = null;
    }
}
