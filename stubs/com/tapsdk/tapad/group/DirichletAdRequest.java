// Stand-in for the ad SDK: one ad request. The stand-in uses the space id and the reward's name and
// amount; it shows one banner without rotating, fits its views to their parent and keeps no user
// records, so the slide interval, accepted size and user id are only accepted.
package com.tapsdk.tapad.group;

public class DirichletAdRequest {
    final long spaceId;
    final String rewardName;
    final int rewardAmount;

    private DirichletAdRequest(Builder builder) {
        this.spaceId = builder.spaceId;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
    }

    public static class Builder {
        private long spaceId;
        private String rewardName = "";
        private int rewardAmount;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withUserId(String userId) {
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withSlideInternal(int seconds) {
            return this;
        }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            return this;
        }

        public DirichletAdRequest build() {
            return new DirichletAdRequest(this);
        }
    }
}
