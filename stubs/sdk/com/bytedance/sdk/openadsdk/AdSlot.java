// Stand-in for the ad SDK (not the real library): what an ad request asks for.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    public final String codeId;
    public final String rewardName;
    public final int rewardAmount;
    public final String userId;

    AdSlot(Builder builder) {
        codeId = builder.codeId;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        userId = builder.userId;
    }

    public static final class Builder {
        private String codeId;
        private String rewardName;
        private int rewardAmount;
        private String userId;

        public Builder setCodeId(String id) { codeId = id; return this; }
        /**
         * This setter and the other setters that return only this drop their values here, whereas
         * the SDK's AdSlot keeps deep-link support, accepted sizes, orientation and media extra
         * for the ad request.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setRewardName(String name) { rewardName = name; return this; }
        public Builder setRewardAmount(int amount) { rewardAmount = amount; return this; }
        public Builder setUserID(String id) { userId = id; return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setMediaExtra(String extra) { return this; }
        public AdSlot build() { return new AdSlot(this); }
    }
}
