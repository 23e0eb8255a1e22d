/*
 * One object serves as the load listener and, once a reward video arrives, as that ad's
 * interaction listener, so it follows the ad from load to reward. A loaded ad is parked on
 * MainActivity.rewardVideoAd until it is shown. A verified reward posts to the adreward endpoint.
 * Load errors and the close event are ignored.
 */
package app.player;

import com.briratro.quickplay.MainActivity;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.json.JSONObject;

import app.download.HttpUtils;

/**
 * Keeps a loaded reward video on the activity. When the ad reports its reward, the server is asked
 * for the VIP days, and VipUpgradeCallback toasts and refreshes through the activity's listener
 * handler.
 */
public final class RewardAdListener implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    public final MainActivity activity;

    public RewardAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(this);
        activity.rewardVideoAd = ad;
    }

    @Override
    public void onRewardVerify(boolean verified, int amount, String name) {
        // An unverified reward sends nothing, so no VIP days are asked for.
        if (verified) {
            HttpUtils.request(activity, "POST", "adreward", new JSONObject(), new VipUpgradeCallback(activity, activity.listenerHandler));
        }
    }

    @Override
    public void onAdClose() {
    }
}
