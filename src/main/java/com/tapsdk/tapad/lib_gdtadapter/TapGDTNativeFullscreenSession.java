/*
 * Wraps one loaded native ad from the provider SDK so the host can show it as a full-screen reward
 * or interstitial ad. The getters read title, images, app compliance data and price straight from
 * the held ad, and return empty or zero values once it is gone. bind must run once, with a
 * NativeAdContainer from createActivityRoot as the host root. It registers the ad's event
 * listener, binds the click and creative views, and for video ads places a MediaView in the media
 * slot. Later view updates reuse the activity, container and attribution params that bind stored,
 * and destroy clears them and releases the ad, after which bind, update and mute calls are
 * refused.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListenerWithClickInfo;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeRewardSession;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapGDTNativeFullscreenSession implements AdapterNativeRewardSession, AdapterNativeInterstitialSession {
    /**
     * Set once by destroy and never reset. It makes a second destroy return early and turns later
     * bind, update and mute calls into failures or no-ops.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Flipped by bind's compareAndSet, so a second bind throws instead of registering a second
     * listener; it is never cleared.
     */
    private final AtomicBoolean bound = new AtomicBoolean(false);
    /**
     * Records whether onDownloadStart was sent for the current download run, so repeated
     * downloading-status callbacks send it only once. Pause, complete and failure clear it, so a
     * later resume reports a new start.
     */
    private final AtomicBoolean downloadStarted = new AtomicBoolean(false);
    /**
     * Never null, because setEventSink substitutes NONE for null. The listeners read it at
     * callback time, so a sink set after bind still receives events.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;
    /**
     * Cleared by destroy. Each method first copies it to a local, so it works on one reference
     * even if destroy nulls the field meanwhile.
     */
    private NativeUnifiedADData ad;
    /**
     * Stored by bind together with the next two fields, so updateFullscreenInteractionViews can
     * rebind with the same activity, container and attribution layout.
     */
    private Activity boundActivity;
    private NativeAdContainer boundContainer;
    private FrameLayout.LayoutParams boundAttributionParams;
    /**
     * False until setVideoMuted runs. bind reads it for the autoplay-muted video option, so a call
     * made before bind decides how autoplay starts.
     */
    private boolean videoMuted;
    /**
     * Created by bind only for video ads; destroy detaches it from its parent.
     */
    private MediaView mediaView;
    private AdapterNativeFullscreenBinding boundBinding;

    TapGDTNativeFullscreenSession(NativeUnifiedADData ad) {
        this.ad = ad;
    }

    @Override
    public void setEventSink(AdapterAdEventSink sink) {
        this.eventSink = sink == null ? AdapterAdEventSink.NONE : sink;
    }

    @Override
    public Map<String, Object> getMetadata() {
        NativeUnifiedADData currentAd = ad;
        // Metadata is converted from the provider's extra-info map; a released ad yields an empty
        // map.
        return currentAd == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(currentAd.getExtraInfo());
    }

    @Override
    public String getIconUrl() {
        NativeUnifiedADData currentAd = ad;
        return currentAd == null ? "" : value(currentAd.getIconUrl());
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        NativeUnifiedADData currentAd = ad;
        // An empty or missing image URL yields no images. A negative width or height from the
        // provider is clamped to 0 before it reaches the host.
        if (currentAd == null || value(currentAd.getImgUrl()).isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new AdapterNativeImage(
                currentAd.getImgUrl(),
                Math.max(0, currentAd.getPictureWidth()),
                Math.max(0, currentAd.getPictureHeight())
        ));
    }

    @Override
    public String getTitle() {
        NativeUnifiedADData currentAd = ad;
        return currentAd == null ? "" : value(currentAd.getTitle());
    }

    @Override
    public String getDescription() {
        NativeUnifiedADData currentAd = ad;
        return currentAd == null ? "" : value(currentAd.getDesc());
    }

    @Override
    public long getApkSizeBytes() {
        NativeUnifiedADData currentAd = ad;
        NativeUnifiedADAppMiitInfo info = currentAd == null ? null : currentAd.getAppMiitInfo();
        // Stays 0 when the ad is released or carries no app info, and a negative size is clamped
        // to 0.
        return info == null ? 0L : Math.max(0L, info.getPackageSizeBytes());
    }

    @Override
    public int getInteractionType() {
        NativeUnifiedADData currentAd = ad;
        // 1: app download, 0: other
        return currentAd != null && currentAd.isAppAd()
                ? 1
                : 0;
    }

    @Override
    public int getImageMode() {
        // Returns 2 only for pattern type 2 and 1 in every other case, including after release;
        // bind uses the 2 to decide whether to create a MediaView.
        NativeUnifiedADData currentAd = ad;
        // pattern type 2 is a video ad
        return currentAd == null || currentAd.getAdPatternType() != 2
                ? 1
                : 2;
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        NativeUnifiedADData currentAd = ad;
        NativeUnifiedADAppMiitInfo info = currentAd == null ? null : currentAd.getAppMiitInfo();
        // The last field is always passed as an empty string, since no provider value is read for
        // it.
        return info == null
                ? AdapterAppComplianceInfo.EMPTY
                : new AdapterAppComplianceInfo(
                info.getAppName(),
                info.getVersionName(),
                info.getAuthorName(),
                info.getPrivacyAgreement(),
                info.getDescriptionUrl(),
                info.getPermissionsUrl(),
                ""
        );
    }

    @Override
    public FrameLayout createActivityRoot(Activity activity) {
        // Returns the container type that bind requires as the binding's host root; any other root
        // makes bind throw.
        return new NativeAdContainer(activity);
    }

    @Override
    public void bind(Activity activity, AdapterNativeFullscreenBinding binding) {
        NativeUnifiedADData currentAd = ad;
        FrameLayout root = binding.getHostRoot();
        // compareAndSet comes last, so a failure in an earlier check throws without marking the
        // session bound.
        if (currentAd == null
                || released.get()
                || !(root instanceof NativeAdContainer)
                || !bound.compareAndSet(false, true)) {
            throw new IllegalStateException("GDT native full-screen provider is unavailable");
        }
        NativeAdContainer container = (NativeAdContainer) root;
        // These references stay held until destroy clears them; updates depend on them being
        // non-null.
        boundActivity = activity;
        boundContainer = container;
        boundBinding = binding;
        ViewGroup mediaSlot = binding.getMediaSlot();
        NativeUnifiedADAppMiitInfo appInfo = currentAd.getAppMiitInfo();
        // App name and package size are read once here. Every download event then reports these
        // bind-time values, with an empty string and 0 as fallbacks.
        String appName = value(appInfo == null ? null : appInfo.getAppName());
        long packageSizeBytes = appInfo == null ? 0L : Math.max(0L, appInfo.getPackageSizeBytes());
        NativeADEventListenerWithClickInfo listener = new NativeADEventListenerWithClickInfo() {
            @Override
            public void onADExposed() {
                // Exposure is reported with the container as the shown view.
                eventSink.onShow(container);
            }

            @Override
            public void onADClicked(View view) {
                eventSink.onClick(view);
            }

            @Override
            public void onADError(AdError error) {
                // A null error is reported as code -1 with an empty message.
                eventSink.onRenderFailure(
                        container,
                        error == null ? -1 : error.getErrorCode(),
                        error == null ? "" : error.getErrorMsg()
                );
            }

            @Override
            public void onADStatusChanged() {
                int status = currentAd.getAppStatus();
                // Progress is clamped to 0..100 before scaling. With a package of 50,000,000 bytes
                // and progress 40, current = 50,000,000 * 40 / 100 = 20,000,000. Multiplying first
                // in long arithmetic keeps the precision.
                int progress = Math.max(0, Math.min(100, currentAd.getProgress()));
                long current = packageSizeBytes * progress / 100L;
                // Under status 4 the first callback sends a start and then a progress event, and
                // later ones send only progress. Both total fields carry the package size.
                if (status == 4) {
                    if (downloadStarted.compareAndSet(false, true)) {
                        eventSink.onDownloadStart(packageSizeBytes, appName, "");
                    }
                    eventSink.onDownloadProgress(packageSizeBytes, packageSizeBytes, current, appName, "");
                } else if (status == 32) {
                    // Clearing the flag lets the next status-4 callback report a fresh download
                    // start.
                    downloadStarted.set(false);
                    eventSink.onDownloadPause(packageSizeBytes, packageSizeBytes, current, appName, "");
                } else if (status == 8) {
                    downloadStarted.set(false);
                    eventSink.onDownloadComplete(packageSizeBytes, packageSizeBytes, appName, "");
                } else if (status == 1) {
                    eventSink.onInstalled(packageSizeBytes, appName, "");
                } else if (status == 16) {
                    downloadStarted.set(false);
                    eventSink.onDownloadFailure(
                            packageSizeBytes,
                            packageSizeBytes,
                            current,
                            appName,
                            "",
                            -1,
                            ""
                    );
                }
            }
        };
        // Replaces any listener already set on the ad; destroy removes it again before releasing
        // the ad.
        currentAd.setNativeAdEventListener(listener);
        // The attribution layout comes from the binding and is stored so that later rebinds place
        // the attribution the same way.
        FrameLayout.LayoutParams attributionLayoutParams = binding.createProviderAttributionLayoutParams(34, 16);
        boundAttributionParams = attributionLayoutParams;

        List<View> clickableViews = binding.getClickViews();
        List<View> customClickableViews = binding.getCreativeViews();
        // The binding's click views and creative views are handed over, and the helper copies and
        // reorders them for the provider call.
        bindCreativeViews(
                currentAd,
                activity,
                container,
                attributionLayoutParams,
                clickableViews,
                customClickableViews
        );
        // The attribution view is attached only after the ad has been bound to the container.
        binding.attachProviderAttributionView(attributionLayoutParams);

        // Only video ads get a media view; image ads rely solely on the views bound above.
        if (getImageMode() == 2) {
            mediaView = new MediaView(activity);
            mediaView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            // Emptying the slot leaves the new media view as its only child, so it fills the slot.
            mediaSlot.removeAllViews();
            mediaSlot.addView(mediaView);
            // The sink receives the media view as soon as it is in the hierarchy, before the video
            // binding starts.
            eventSink.onViewAcquired(mediaView);
            // A one-element array lets the listener store the duration from onVideoLoaded for
            // onVideoCompleted to report; it stays 0 if completion arrives first.
            int[] durationMs = new int[]{0};
            // Autoplay mute follows videoMuted as it was at bind time. The cover image and
            // progress bar are on, and user control is off.
            currentAd.bindMediaView(
                    mediaView,
                    new VideoOption.Builder()
                            .setAutoPlayMuted(videoMuted)
                            .setAutoPlayPolicy(1)
                            .setNeedCoverImage(true)
                            .setNeedProgressBar(true)
                            .setEnableUserControl(false)
                            .build(),
                    new NativeADMediaListener() {
                        @Override
                        public void onVideoInit() {
                        }

                        @Override
                        public void onVideoLoading() {
                        }

                        @Override
                        public void onVideoReady() {
                            eventSink.onVideoPrepared();
                        }

                        @Override
                        public void onVideoLoaded(int videoDuration) {
                            durationMs[0] = Math.max(0, videoDuration);
                        }

                        @Override
                        public void onVideoStart() {
                            eventSink.onVideoStart();
                        }

                        @Override
                        public void onVideoPause() {
                            eventSink.onVideoPause();
                        }

                        @Override
                        public void onVideoResume() {
                            eventSink.onVideoResume();
                        }

                        @Override
                        public void onVideoCompleted() {
                            eventSink.onVideoComplete(durationMs[0]);
                        }

                        @Override
                        public void onVideoError(AdError error) {
                            eventSink.onVideoFailure(
                                    error == null ? -1 : error.getErrorCode(),
                                    error == null ? "" : error.getErrorMsg()
                            );
                        }

                        @Override
                        public void onVideoStop() {
                            // A stop is passed to the sink as a pause.
                            eventSink.onVideoPause();
                        }

                        @Override
                        public void onVideoClicked() {
                        }
                    }
            );
        }
    }

    @Override
    public boolean updateFullscreenCreativeViews(List<View> creativeViews) {
        // Rebinds with only the creative views: the click and direct-download lists are empty, so
        // the click list sent to the provider is empty.
        return updateFullscreenInteractionViews(Collections.<View>emptyList(), creativeViews, Collections.<View>emptyList());
    }

    @Override
    public boolean updateFullscreenInteractionViews(
            List<View> clickViews,
            List<View> creativeViews,
            List<View> directDownloadViews
    ) {
        NativeUnifiedADData currentAd = ad;
        Activity activity = boundActivity;
        NativeAdContainer container = boundContainer;
        FrameLayout.LayoutParams attributionLayoutParams = boundAttributionParams;
        // Returns false if bind never ran or destroy has run, because bind fills the stored
        // references and destroy clears them.
        if (currentAd == null
                || activity == null
                || container == null
                || attributionLayoutParams == null
                || released.get()
                || !bound.get()) {
            return false;
        }
        bindCreativeViews(
                currentAd,
                activity,
                container,
                attributionLayoutParams,
                clickViews,
                creativeViews
        );
        AdapterNativeFullscreenBinding binding = boundBinding;
        // released is checked again so that no attribution view is attached after destroy has
        // cleared the binding.
        if (binding != null && !released.get()) {
            binding.attachProviderAttributionView(attributionLayoutParams);
        }
        return true;
    }

    @Override
    public boolean supportsVideoMuteControl() {
        // Always true: mute is applied through the ad's setVideoMute.
        return true;
    }

    @Override
    public boolean isVideoMutedByDefault() {
        return videoMuted;
    }

    @Override
    public void setVideoMuted(boolean muted) {
        NativeUnifiedADData currentAd = ad;
        // After release the call is ignored and the stored mute state no longer changes.
        if (currentAd == null || released.get()) {
            return;
        }
        videoMuted = muted;
        currentAd.setVideoMute(muted);
    }

    private static void bindCreativeViews(
            NativeUnifiedADData currentAd,
            Activity activity,
            NativeAdContainer container,
            FrameLayout.LayoutParams attributionLayoutParams,
            List<View> primaryClickViews,
            List<View> customClickableViews
    ) {
        // Null lists become empty, and non-null lists are copied into new lists before the
        // provider call. The provider call takes the creative list before the click list.
        List<View> clickViews = primaryClickViews == null ? Collections.<View>emptyList() : new ArrayList<View>(primaryClickViews);
        List<View> creativeViews = customClickableViews == null ? Collections.<View>emptyList() : new ArrayList<View>(customClickableViews);
        currentAd.bindAdToView(activity, container, attributionLayoutParams, creativeViews, clickViews);
    }

    @Override
    public void destroy() {
        // Only the first destroy gets past this check, so cleanup runs once.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        boundActivity = null;
        boundContainer = null;
        boundAttributionParams = null;
        boundBinding = null;
        MediaView currentMediaView = mediaView;
        // The field is cleared before the view is detached, so it no longer refers to the removed
        // view.
        mediaView = null;
        if (currentMediaView != null) {
            ViewParent parent = currentMediaView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(currentMediaView);
            }
        }
        NativeUnifiedADData currentAd = ad;
        // The field is cleared before the provider destroy, so getters and isValid return empty or
        // false from now on.
        ad = null;
        if (currentAd != null) {
            try {
                // Errors from clearing the listener are swallowed so that the ad's destroy still
                // runs.
                currentAd.setNativeAdEventListener(null);
            } catch (Throwable ignored) {
            }
            currentAd.destroy();
        }
    }

    @Override
    public boolean isValid() {
        NativeUnifiedADData currentAd = ad;
        // Valid only while the session is not released, still holds the ad, and the provider
        // reports the ad valid.
        return !released.get() && currentAd != null && currentAd.isValid();
    }

    @Override
    public long getPrice() {
        NativeUnifiedADData currentAd = ad;
        // The price is the provider's eCPM value, or 0 once the ad is released.
        return currentAd == null ? 0L : currentAd.getECPM();
    }

    @Override
    public void sendWin(long secondPrice, long winPrice, String followBidder) {
        NativeUnifiedADData currentAd = ad;
        if (currentAd != null) {
            // The win and loss maps are built by Utils from the prices; after destroy nothing is
            // sent.
            currentAd.sendWinNotification(Utils.getWinMap(secondPrice, winPrice));
        }
    }

    @Override
    public void sendLoss(long winPrice, String lossReason, String winBidder) {
        NativeUnifiedADData currentAd = ad;
        if (currentAd != null) {
            currentAd.sendLossNotification(Utils.getLossMap(winPrice, lossReason, winBidder));
        }
    }

    /**
     * Maps null to an empty string, so provider strings reach the host non-null.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }
}
