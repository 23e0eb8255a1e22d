// Stand-in for the ad SDK (not the real library): no video is played; showing the ad reports it
// as watched to the listener the app set, as the real SDK does once a user has watched it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    public int showCount;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        showCount++;
        if (listener != null) {
            // These callbacks run at once, in this call; the SDK calls them after the video plays.
            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
            listener.onAdClose();
        }
    }

    public interface RewardAdInteractionListener {
        void onRewardVerify(boolean verified, int amount, String name);

        void onAdClose();
    }
}
