/*
 * Wraps one loaded provider native ad as a splash session whose getters read creative fields from
 * the current ad object and fall back to empty or zero values once it is gone. bind creates a
 * provider container, binds click and creative views, and registers listeners that forward
 * exposure, click, error, app-status and video callbacks to the event sink.
 * updateSplashInteractionViews rebinds later using the state saved by bind. The released flag, set
 * once by destroy, silences every callback and turns later mute and rebind calls into no-ops.
 * getMediaView must be called before bind for the media view to be attached during binding.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListenerWithClickInfo;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterAdMetadata;
import com.tapsdk.tapad.group.adapter.AdapterAppComplianceInfo;
import com.tapsdk.tapad.group.adapter.AdapterNativeImage;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.group.adapter.AdapterViewSupport;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class TapGDTNativeSplashSession implements AdapterNativeSplashSession {

    /**
     * Sessions expire 30 minutes after construction: 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long DEFAULT_EXPIRATION_MILLIS = 30L * 60L * 1000L;

    /**
     * Not final because destroy nulls it; methods copy it into a local first so one call works on
     * a single value throughout.
     */
    private NativeUnifiedADData adData;
    private final AdapterSplashLoadRequest request;
    /**
     * Held weakly and used only as the fallback context in getMediaView, so it may be cleared by
     * then.
     */
    private final WeakReference<Context> contextRef;
    /**
     * These four fields hold what bind used, so updateSplashInteractionViews can rebind without
     * the caller; destroy clears them.
     */
    private Activity boundActivity;
    private NativeAdContainer boundContainer;
    private FrameLayout.LayoutParams boundAttributionParams;
    private AdapterNativeSplashBinding boundBinding;
    /**
     * Created lazily once by getMediaView and reused; bind attaches it only if it already exists.
     */
    private volatile MediaView mediaView;
    /**
     * Starts muted; reported by isVideoMutedByDefault and passed as the auto-play mute option when
     * the media view is bound.
     */
    private boolean videoMuted = true;
    /**
     * Flips to true exactly once in destroy; every listener and mutator checks it first.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * True between a start status and any ending status, so repeated start statuses report one
     * onDownloadStart; the confirm listener also reads it.
     */
    private final AtomicBoolean haveDownloading = new AtomicBoolean(false);
    /**
     * Fixed at construction, not at bind or show time.
     */
    private final long expirationTimestamp = System.currentTimeMillis() + DEFAULT_EXPIRATION_MILLIS;
    /**
     * Never null: NONE is the default, so callbacks can call it without checks.
     */
    private volatile AdapterAdEventSink eventSink = AdapterAdEventSink.NONE;

    TapGDTNativeSplashSession(NativeUnifiedADData adData, AdapterSplashLoadRequest request, Context context) {
        this.adData = adData;
        this.request = request;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void setEventSink(AdapterAdEventSink eventSink) {
        // A null sink maps to NONE, keeping the never-null rule for the listeners.
        this.eventSink = eventSink == null ? AdapterAdEventSink.NONE : eventSink;
    }

    @Override
    public Map<String, Object> getMetadata() {
        NativeUnifiedADData currentAdData = adData;
        // Empty map after destroy; otherwise the provider's extra info is converted.
        return currentAdData == null ? Collections.emptyMap() : AdapterAdMetadata.fromProvider(currentAdData.getExtraInfo());
    }

    @Override
    public String getIconUrl() {
        NativeUnifiedADData currentAdData = adData;
        return currentAdData == null ? "" : currentAdData.getIconUrl();
    }

    @Override
    public List<AdapterNativeImage> getImages() {
        NativeUnifiedADData currentAdData = adData;
        if (currentAdData == null) {
            return Collections.emptyList();
        }
        List<AdapterNativeImage> result = new ArrayList<>();
        // The primary image comes first with its reported size, then each list URL with 0×0
        // because the list carries no dimensions.
        addImageInfo(result, currentAdData.getImgUrl(), currentAdData.getPictureWidth(), currentAdData.getPictureHeight());
        List<String> imageUrls = currentAdData.getImgList();
        if (imageUrls != null) {
            for (String imageUrl : imageUrls) {
                addImageInfo(result, imageUrl, 0, 0);
            }
        }
        return result;
    }

    private void addImageInfo(List<AdapterNativeImage> target, String imageUrl, int width, int height) {
        // Null or empty URLs are skipped, so the result can be empty even while the ad exists.
        if (target == null || imageUrl == null || imageUrl.length() == 0) {
            return;
        }
        target.add(new AdapterNativeImage(imageUrl, width, height));
    }

    @Override
    public String getTitle() {
        NativeUnifiedADData currentAdData = adData;
        return currentAdData == null ? "" : currentAdData.getTitle();
    }

    @Override
    public String getDescription() {
        NativeUnifiedADData currentAdData = adData;
        return currentAdData == null ? "" : currentAdData.getDesc();
    }

    @Override
    public long getApkSizeBytes() {
        NativeUnifiedADData currentAdData = adData;
        // Missing compliance info gives a size of 0 bytes.
        NativeUnifiedADAppMiitInfo miitInfo = currentAdData == null ? null : currentAdData.getAppMiitInfo();
        return miitInfo == null ? 0L : miitInfo.getPackageSizeBytes();
    }

    @Override
    public int getInteractionType() {
        NativeUnifiedADData currentAdData = adData;
        // 1 for app ads; 0 for anything else, including after destroy.
        return currentAdData != null && currentAdData.isAppAd()
            ? 1
            : 0;
    }

    @Override
    public int getImageMode() {
        NativeUnifiedADData currentAdData = adData;
        // Only pattern type 2 maps to mode 2; every other type, and a destroyed session, maps to
        // 1.
        return currentAdData == null || currentAdData.getAdPatternType() != 2
            ? 1
            : 2;
    }

    @Override
    public boolean supportsVideoMuteControl() {
        return true;
    }

    @Override
    public boolean isVideoMutedByDefault() {
        return videoMuted;
    }

    @Override
    public void setVideoMuted(boolean muted) {
        NativeUnifiedADData currentAdData = adData;
        // Ignored after destroy, so the stored flag keeps its last value.
        if (currentAdData == null || released.get()) {
            return;
        }
        this.videoMuted = muted;
        currentAdData.setVideoMute(muted);
    }

    @Override
    public AdapterAppComplianceInfo getComplianceInfo() {
        NativeUnifiedADData currentAdData = adData;
        NativeUnifiedADAppMiitInfo miitInfo = currentAdData == null ? null : currentAdData.getAppMiitInfo();
        if (miitInfo == null) {
            return AdapterAppComplianceInfo.EMPTY;
        }
        // The last field is always passed as an empty string.
        return new AdapterAppComplianceInfo(
            miitInfo.getAppName(),
            miitInfo.getVersionName(),
            miitInfo.getAuthorName(),
            miitInfo.getPrivacyAgreement(),
            miitInfo.getDescriptionUrl(),
            miitInfo.getPermissionsUrl(),
            ""
        );
    }

    @Override
    public View getMediaView(Context context) {
        // Only mode 2 gets a media view; other modes return null.
        if (getImageMode() != 2) {
            return null;
        }
        if (mediaView != null) {
            return mediaView;
        }
        // The caller's context wins; the weakly held load context is the fallback, and null is
        // returned if it was collected.
        Context viewContext = context == null ? contextRef.get() : context;
        if (viewContext == null) {
            return null;
        }
        mediaView = new MediaView(viewContext);
        // Size comes from resolveWidth and resolveHeight, which prefer request sizes over screen
        // size.
        mediaView.setLayoutParams(new FrameLayout.LayoutParams(
            resolveWidth(viewContext),
            resolveHeight(viewContext)
        ));
        mediaView.setVisibility(View.VISIBLE);
        return mediaView;
    }

    @Override
    public void bind(Activity activity, AdapterNativeSplashBinding binding) {
        NativeUnifiedADData adData = this.adData;
        if (adData == null) {
            // Binding after destroy, or with a null ad, fails fast instead of binding nothing.
            throw new IllegalStateException("gdt native ad is null");
        }
        // A new container is made on each bind and handed to the binding to install before any
        // views are bound into it.
        NativeAdContainer adContainer = new NativeAdContainer(activity);
        binding.installProviderContainer(adContainer);
        boundActivity = activity;
        boundContainer = adContainer;
        boundBinding = binding;
        FrameLayout hostContainer = binding.getHostContainer();
        List<View> clickViews = binding.getClickViews();
        List<View> creativeViews = binding.getCreativeViews();
        FrameLayout.LayoutParams adLogoParams = binding.getAdLogoLayoutParams();
        boundAttributionParams = adLogoParams;

        bindInteractionViews(adData, activity, adContainer, adLogoParams, clickViews, creativeViews);
        // The attribution view is attached with the same logo params given to the provider, which
        // are also kept for rebinds.
        binding.attachProviderAttributionView(adLogoParams);

        adData.setNativeAdEventListener(new NativeADEventListenerWithClickInfo() {
            // Captured when the listener is created, so status events report the name and size as
            // they were at bind time.
            final String appName = getComplianceInfo().getAppName();
            final long apkSize = getApkSizeBytes();

            @Override
            public void onADExposed() {
                if (released.get()) {
                    return;
                }
                eventSink.onShow(hostContainer);
            }

            @Override
            public void onADClicked(View view) {
                if (released.get()) {
                    return;
                }
                eventSink.onClick(view);
            }

            @Override
            public void onADError(AdError adError) {
                if (released.get()) {
                    return;
                }
                eventSink.onRenderFailure(hostContainer, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                if (released.get()) {
                    return;
                }
                // Each status is tested separately; only 4 starts a download, the others clear the
                // flag and report. Example: 4, 4, 32, 4 yields start, pause, start, because the
                // flag resets on 32.
                int status = adData.getAppStatus();
                if (status == 4) {
                    startDownload(appName, apkSize);
                }
                if (status == 8) {
                    stopDownload();
                    eventSink.onDownloadComplete(apkSize, apkSize, appName, "");
                }
                if (status == 1) {
                    stopDownload();
                    eventSink.onInstalled(apkSize, appName, "");
                }
                if (status == 16) {
                    stopDownload();
                    // Failure and pause report an estimated byte count from provider progress,
                    // with error code -1 and empty strings.
                    eventSink.onDownloadFailure(apkSize, apkSize, currentBytes(adData, apkSize), appName, "", -1, "");
                }
                if (status == 32) {
                    stopDownload();
                    eventSink.onDownloadPause(apkSize, apkSize, currentBytes(adData, apkSize), appName, "");
                }
            }
        });

        // Attached only if getMediaView ran before bind and the ad is still mode 2; user control
        // is off and the progress bar and cover are on.
        if (mediaView != null && getImageMode() == 2) {
            adData.bindMediaView(mediaView, new VideoOption.Builder()
                .setAutoPlayMuted(videoMuted)
                .setAutoPlayPolicy(1)
                .setNeedCoverImage(true)
                .setNeedProgressBar(true)
                .setEnableUserControl(false)
                .build(), mediaListener);
        }

        // The confirm listener is registered only for requests that are not double-window.
        if (!request.isDoubleWindow()) {
            adData.setDownloadConfirmListener(new DownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(Activity activity, int associationScene, String productInfo,
                                              DownloadConfirmCallBack callBack) {
                    if (released.get()) {
                        callBack.onCancel();
                        return;
                    }
                    // A prompt is cancelled while a download is marked in progress or after
                    // release, and confirmed otherwise.
                    if (haveDownloading.get()) {
                        callBack.onCancel();
                    } else {
                        callBack.onConfirm();
                    }
                }
            });
        }
    }

    @Override
    public boolean updateSplashInteractionViews(List<View> clickViews, List<View> creativeViews,
                                                List<View> directDownloadViews) {
        NativeUnifiedADData currentAdData = adData;
        // Returns false if bind never ran, or the session was destroyed or released.
        if (currentAdData == null || boundActivity == null || boundContainer == null || released.get()) {
            return false;
        }
        // Reuses the container and logo params saved by bind, so only the view lists change.
        bindInteractionViews(currentAdData, boundActivity, boundContainer, boundAttributionParams,
            clickViews, creativeViews);
        AdapterNativeSplashBinding binding = boundBinding;
        // Rechecks release so attribution is not attached after a destroy that happened during
        // rebinding.
        if (binding != null && !released.get()) {
            binding.attachProviderAttributionView(boundAttributionParams);
        }
        return true;
    }

    private static void bindInteractionViews(NativeUnifiedADData adData, Activity activity,
                                             NativeAdContainer container,
                                             FrameLayout.LayoutParams adLogoParams,
                                             List<View> clickViews,
                                             List<View> creativeViews) {
        // Lists are copied so later caller changes don't reach the provider; nulls become empty
        // lists. The provider takes creative views before click views.
        adData.bindAdToView(
            activity,
            container,
            adLogoParams,
            creativeViews == null ? Collections.emptyList() : new ArrayList<>(creativeViews),
            clickViews == null ? Collections.emptyList() : new ArrayList<>(clickViews)
        );
    }

    /**
     * One shared listener for every bind; stop is reported as a pause and completion reports a
     * duration of 0.
     */
    private final NativeADMediaListener mediaListener = new NativeADMediaListener() {
        @Override
        public void onVideoInit() {
        }

        @Override
        public void onVideoLoading() {
        }

        @Override
        public void onVideoReady() {
            if (released.get()) {
                return;
            }
            eventSink.onVideoPrepared();
        }

        @Override
        public void onVideoLoaded(int videoDuration) {
        }

        @Override
        public void onVideoStart() {
            if (released.get()) {
                return;
            }
            eventSink.onVideoStart();
        }

        @Override
        public void onVideoPause() {
            if (released.get()) {
                return;
            }
            eventSink.onVideoPause();
        }

        @Override
        public void onVideoResume() {
            if (released.get()) {
                return;
            }
            eventSink.onVideoResume();
        }

        @Override
        public void onVideoCompleted() {
            if (released.get()) {
                return;
            }
            eventSink.onVideoComplete(0L);
        }

        @Override
        public void onVideoError(AdError adError) {
            if (released.get()) {
                return;
            }
            eventSink.onVideoFailure(adError.getErrorCode(), adError.getErrorMsg());
        }

        @Override
        public void onVideoStop() {
            if (released.get()) {
                return;
            }
            eventSink.onVideoPause();
        }

        @Override
        public void onVideoClicked() {
        }
    };

    private void startDownload(String appName, long apkSize) {
        if (released.get()) {
            return;
        }
        // compareAndSet lets only the first start status of a cycle report onDownloadStart.
        if (haveDownloading.compareAndSet(false, true)) {
            eventSink.onDownloadStart(apkSize, appName, "");
        }
    }

    private void stopDownload() {
        haveDownloading.set(false);
    }

    private long currentBytes(NativeUnifiedADData adData, long apkSize) {
        try {
            int rawProgress = adData.getProgress();
            // Progress is clamped to 0–100 and scaled in long arithmetic: 40 with 50,000,000 bytes
            // gives 20,000,000; 150 gives the full size. Any exception gives 0.
            int clamped = Math.max(0, Math.min(100, rawProgress));
            return clamped * apkSize / 100L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    private int resolveWidth(Context context) {
        // Priority: image-specific width, then common request width, then screen size; a value
        // counts only if above 0.
        if (request.getAcceptedImageWidthPx() > 0) {
            return request.getAcceptedImageWidthPx();
        }
        if (request.getCommon().getAcceptedWidthPx() > 0) {
            return request.getCommon().getAcceptedWidthPx();
        }
        return resolveScreenDimension(context, true);
    }

    private int resolveHeight(Context context) {
        if (request.getAcceptedImageHeightPx() > 0) {
            return request.getAcceptedImageHeightPx();
        }
        if (request.getCommon().getAcceptedHeightPx() > 0) {
            return request.getCommon().getAcceptedHeightPx();
        }
        return resolveScreenDimension(context, false);
    }

    private int resolveScreenDimension(Context context, boolean width) {
        int deviceWidth = AdapterViewSupport.screenWidthPx(context);
        int deviceHeight = AdapterViewSupport.screenHeightPx(context);
        // Orientation 1 makes width the larger side, 2 makes height the larger side, and anything
        // else keeps the device values. Example: 1080×2340 with orientation 1 gives width 2340,
        // height 1080.
        if (request.getScreenOrientation() == 1) {
            return width ? Math.max(deviceWidth, deviceHeight) : Math.min(deviceWidth, deviceHeight);
        }
        if (request.getScreenOrientation() == 2) {
            return width ? Math.min(deviceWidth, deviceHeight) : Math.max(deviceWidth, deviceHeight);
        }
        return width ? deviceWidth : deviceHeight;
    }

    @Override
    public void destroy() {
        // Only the first call proceeds; later calls return at once.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        stopDownload();
        boundActivity = null;
        boundContainer = null;
        boundAttributionParams = null;
        boundBinding = null;
        NativeUnifiedADData currentAdData = adData;
        // Nulled before provider calls, so getters return empty values from here on.
        adData = null;
        if (currentAdData != null) {
            try {
                // Each listener detach has its own try, so one failure doesn't skip the others or
                // the provider destroy.
                currentAdData.setNativeAdEventListener(null);
            } catch (Exception ignored) {
            }
            try {
                currentAdData.setDownloadConfirmListener(null);
            } catch (Exception ignored) {
            }
            currentAdData.destroy();
        }
        mediaView = null;
    }

    @Override
    public boolean isValid() {
        // False after destroy; otherwise the provider decides.
        NativeUnifiedADData currentAdData = adData;
        return currentAdData != null && currentAdData.isValid();
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public long getPrice() {
        NativeUnifiedADData currentAdData = adData;
        // The provider eCPM, or 0 after destroy.
        return currentAdData == null ? 0L : currentAdData.getECPM();
    }

    @Override
    public void sendWin(long secondPriceCpm, long winnerPriceCpm, String winnerAdnId) {
        NativeUnifiedADData currentAdData = adData;
        if (currentAdData != null) {
            // Bid results after destroy are dropped; only the two prices go into the win map.
            currentAdData.sendWinNotification(Utils.getWinMap(secondPriceCpm, winnerPriceCpm));
        }
    }

    @Override
    public void sendLoss(long lossPriceCpm, String lossReason, String winBidder) {
        NativeUnifiedADData currentAdData = adData;
        if (currentAdData != null) {
            // The loss map carries the price, reason and winning bidder as given.
            currentAdData.sendLossNotification(Utils.getLossMap(lossPriceCpm, lossReason, winBidder));
        }
    }
}
