/* Stand-in for the ad provider (plain replacement, not the provider's code): one loaded native ad.
 * Its content is what the ad server sent (see NativeUnifiedAD.stock). Its events come from the views it is
 * bound to: the bound container being shown counts the exposure (or, for an ad past its valid time, a render
 * error), a click on a bound view is reported and, for an app ad, asks the download confirmation and starts
 * the download. Download status changes come from the download engine, played by updateAppStatus. */
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData {
    public static final int PATTERN_IMAGE = 1;
    public static final int PATTERN_VIDEO = 2;
    public static final int APP_STATUS_INSTALLED = 1;
    public static final int APP_STATUS_DOWNLOADING = 4;
    public static final int ERROR_EXPIRED = 5001;
    public static final int ERROR_NO_VIDEO = 5002;
    /** A loaded ad may be shown for 30 minutes. */
    static final long VALID_MILLIS = 30L * 60L * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final int ecpm;
    private String imgUrl;
    private int pictureWidth;
    private int pictureHeight;
    private List<String> imgList = Collections.emptyList();
    private int adPatternType = PATTERN_IMAGE;
    private int videoDuration;
    private NativeUnifiedADAppMiitInfo appMiitInfo;
    private Map<String, Object> extraInfo = Collections.emptyMap();

    private long expiresAt = Long.MAX_VALUE;
    private boolean destroyed;
    private boolean exposed;
    private int appStatus;
    private int progress;
    private NativeADEventListenerWithClickInfo eventListener;
    private DownloadConfirmListener downloadConfirmListener;
    private Context boundContext;
    private NativeAdContainer boundContainer;
    private View logoView;
    private MediaView mediaView;
    private Map<String, Object> winNotice;
    private Map<String, Object> lossNotice;

    /** Stand-in only: an ad as the ad server sends it; an image ad until setVideo. */
    public NativeUnifiedADData(String title, String desc, String iconUrl, int ecpm) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.ecpm = ecpm;
    }

    /** Stand-in only: the main image and its size, and the further images (may be null). */
    public NativeUnifiedADData setImages(String imgUrl, int width, int height, List<String> imgList) {
        this.imgUrl = imgUrl;
        this.pictureWidth = width;
        this.pictureHeight = height;
        this.imgList = imgList;
        return this;
    }

    /** Stand-in only: makes this a video ad of the given length. */
    public NativeUnifiedADData setVideo(int durationMillis) {
        this.adPatternType = PATTERN_VIDEO;
        this.videoDuration = durationMillis;
        return this;
    }

    /** Stand-in only: makes this an app (download) ad with these details. */
    public NativeUnifiedADData setAppMiitInfo(NativeUnifiedADAppMiitInfo appMiitInfo) {
        this.appMiitInfo = appMiitInfo;
        return this;
    }

    /** Stand-in only: the server's extra fields. */
    public NativeUnifiedADData setExtraInfo(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    void onLoaded() {
        expiresAt = SystemClock.elapsedRealtime() + VALID_MILLIS;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return appMiitInfo;
    }

    public boolean isAppAd() {
        return appMiitInfo != null;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public int getECPM() {
        return ecpm;
    }

    public boolean isValid() {
        return !destroyed && SystemClock.elapsedRealtime() < expiresAt;
    }

    public void setNativeAdEventListener(NativeADEventListenerWithClickInfo listener) {
        this.eventListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    /**
     * Binds the ad to views inside the container: clicks on the click and creative views are the ad's
     * clicks, the provider's "AD" mark is placed by logoParams, and the container being shown counts the
     * exposure (checked after the current frame, and again whenever the container is attached).
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> creativeViews, List<View> clickViews) {
        if (destroyed) {
            return;
        }
        boundContext = context;
        if (boundContainer != container) {
            boundContainer = container;
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    checkShown(container);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
        if (logoView != null && logoView.getParent() != null) {
            ((FrameLayout) logoView.getParent()).removeView(logoView);
        }
        if (logoParams != null) {
            TextView logo = new TextView(context);
            logo.setText("AD");
            container.addView(logo, logoParams);
            logoView = logo;
        }
        View.OnClickListener click = this::onViewClicked;
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(click);
        }
        checkShown(container);
    }

    private void checkShown(NativeAdContainer container) {
        handler.post(() -> {
            if (destroyed || container != boundContainer || !container.isAttachedToWindow()
                || !container.isShown()) {
                return;
            }
            NativeADEventListenerWithClickInfo listener = eventListener;
            if (!isValid()) {
                if (listener != null) {
                    listener.onADError(new AdError(ERROR_EXPIRED, "the ad has expired"));
                }
            } else if (!exposed) {
                exposed = true;
                if (listener != null) {
                    listener.onADExposed();
                }
            }
        });
    }

    private void onViewClicked(View view) {
        if (destroyed) {
            return;
        }
        if (eventListener != null) {
            eventListener.onADClicked(view);
        }
        // An installed app is opened instead of downloaded; opening is outside this stand-in.
        if (!isAppAd() || appStatus == APP_STATUS_INSTALLED) {
            return;
        }
        DownloadConfirmListener confirm = downloadConfirmListener;
        if (confirm == null) {
            updateAppStatus(APP_STATUS_DOWNLOADING, 0);
            return;
        }
        Activity activity = boundContext instanceof Activity ? (Activity) boundContext : null;
        confirm.onDownloadConfirm(activity, 0, appMiitInfo.getAppName(), new DownloadConfirmCallBack() {
            @Override
            public void onConfirm() {
                updateAppStatus(APP_STATUS_DOWNLOADING, 0);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Stand-in only: the download engine moves the app download to a status (1, 4, 8, 16, 32) at a
     * progress of 0..100. The download outlives the ad object, so this works after destroy too.
     */
    public void updateAppStatus(int status, int progress) {
        this.appStatus = status;
        this.progress = progress;
        NativeADEventListenerWithClickInfo listener = eventListener;
        if (listener != null) {
            listener.onADStatusChanged();
        }
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
        if (destroyed) {
            return;
        }
        mediaView = view;
        view.bind(this, option, listener);
    }

    public void setVideoMute(boolean mute) {
        if (mediaView != null) {
            mediaView.setMuted(mute);
        }
    }

    public void sendWinNotification(Map<String, Object> notice) {
        winNotice = new HashMap<>(notice);
    }

    public void sendLossNotification(Map<String, Object> notice) {
        lossNotice = new HashMap<>(notice);
    }

    /** Stand-in only: the last win notice, as it would go to the ad server. */
    public Map<String, Object> getWinNotice() {
        return winNotice;
    }

    /** Stand-in only: the last loss notice, as it would go to the ad server. */
    public Map<String, Object> getLossNotice() {
        return lossNotice;
    }

    public void destroy() {
        destroyed = true;
        if (mediaView != null) {
            mediaView.release();
            mediaView = null;
        }
    }
}
