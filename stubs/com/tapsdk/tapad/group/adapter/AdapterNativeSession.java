/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): what every native-ad session gives the host. */
package com.tapsdk.tapad.group.adapter;

import java.util.List;
import java.util.Map;

public interface AdapterNativeSession {
    void setEventSink(AdapterAdEventSink eventSink);

    Map<String, Object> getMetadata();

    String getIconUrl();

    List<AdapterNativeImage> getImages();

    String getTitle();

    String getDescription();

    long getApkSizeBytes();

    /** 1: app download, 0: other. */
    int getInteractionType();

    /** 1: image, 2: video. */
    int getImageMode();

    AdapterAppComplianceInfo getComplianceInfo();

    boolean supportsVideoMuteControl();

    boolean isVideoMutedByDefault();

    void setVideoMuted(boolean muted);

    void destroy();

    boolean isValid();

    long getPrice();

    void sendWin(long secondPrice, long winPrice, String winnerBidder);

    void sendLoss(long winPrice, String lossReason, String winBidder);
}
