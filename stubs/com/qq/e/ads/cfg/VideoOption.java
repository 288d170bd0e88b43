/* Stand-in for the ad provider (plain replacement, not the provider's code): how a MediaView plays its video. */
package com.qq.e.ads.cfg;

/**
 * Settings fixed at build time: a Builder collects them and build copies them into final fields,
 * and any left unset stay muted, always-play, with cover image and progress bar, and with user
 * control off.
 */
public class VideoOption {
    /** Play as soon as the video is ready and shown; any other policy waits for a click on the view. */
    public static final int AUTO_PLAY_POLICY_ALWAYS = 1;

    private final boolean autoPlayMuted;
    private final int autoPlayPolicy;
    private final boolean needCoverImage;
    private final boolean needProgressBar;
    private final boolean enableUserControl;

    private VideoOption(Builder builder) {
        autoPlayMuted = builder.autoPlayMuted;
        autoPlayPolicy = builder.autoPlayPolicy;
        needCoverImage = builder.needCoverImage;
        needProgressBar = builder.needProgressBar;
        enableUserControl = builder.enableUserControl;
    }

    public boolean getAutoPlayMuted() {
        return autoPlayMuted;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    public boolean isEnableUserControl() {
        return enableUserControl;
    }

    public static final class Builder {
        private boolean autoPlayMuted = true;
        private int autoPlayPolicy = AUTO_PLAY_POLICY_ALWAYS;
        private boolean needCoverImage = true;
        private boolean needProgressBar = true;
        private boolean enableUserControl;

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setNeedCoverImage(boolean needCoverImage) {
            this.needCoverImage = needCoverImage;
            return this;
        }

        public Builder setNeedProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }

        public Builder setEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
