// Stand-in for the ad SDK: the media settings handed to DirichletSdk.init. The stand-in checks the
// media id and names the media in its feed ads; it authenticates nothing, logs nothing extra and
// reads nothing from the device, so the key, debug flag and custom controller are only accepted.
package com.tapsdk.tapad.group;

public class DirichletAdConfig {
    final long mediaId;
    final String mediaName;

    private DirichletAdConfig(Builder builder) {
        this.mediaId = builder.mediaId;
        this.mediaName = builder.mediaName;
    }

    public static class Builder {
        private long mediaId;
        private String mediaName = "";

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder withCustomController(DirichletAdCustomController customController) {
            return this;
        }

        public DirichletAdConfig build() {
            return new DirichletAdConfig(this);
        }
    }
}
