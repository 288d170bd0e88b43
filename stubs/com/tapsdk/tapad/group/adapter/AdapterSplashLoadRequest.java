/* Stand-in for the ad SDK's adapter API (plain replacement, only what the adapters use): what the host asks of a splash ad. */
package com.tapsdk.tapad.group.adapter;

public final class AdapterSplashLoadRequest {
    private final Common common;
    private final int acceptedImageWidthPx;
    private final int acceptedImageHeightPx;
    private final int screenOrientation;
    private final boolean doubleWindow;

    public AdapterSplashLoadRequest(Common common, int acceptedImageWidthPx, int acceptedImageHeightPx,
                                    int screenOrientation, boolean doubleWindow) {
        this.common = common;
        this.acceptedImageWidthPx = acceptedImageWidthPx;
        this.acceptedImageHeightPx = acceptedImageHeightPx;
        this.screenOrientation = screenOrientation;
        this.doubleWindow = doubleWindow;
    }

    public Common getCommon() {
        return common;
    }

    public int getAcceptedImageWidthPx() {
        return acceptedImageWidthPx;
    }

    public int getAcceptedImageHeightPx() {
        return acceptedImageHeightPx;
    }

    /** 1 landscape (width the longer side), 2 portrait; anything else keeps the screen as it is. */
    public int getScreenOrientation() {
        return screenOrientation;
    }

    /** Whether the host asks the download confirmation itself (a second window) rather than the provider. */
    public boolean isDoubleWindow() {
        return doubleWindow;
    }

    /** The part every ad request has: the size the host accepts (0: no preference). */
    public static final class Common {
        private final int acceptedWidthPx;
        private final int acceptedHeightPx;

        public Common(int acceptedWidthPx, int acceptedHeightPx) {
            this.acceptedWidthPx = acceptedWidthPx;
            this.acceptedHeightPx = acceptedHeightPx;
        }

        public int getAcceptedWidthPx() {
            return acceptedWidthPx;
        }

        public int getAcceptedHeightPx() {
            return acceptedHeightPx;
        }
    }
}
