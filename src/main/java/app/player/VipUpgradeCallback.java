/*
 * Applies a VIP upgrade reply. On code 200 it stores is_vip and vip_age in VipManager when they
 * are present and shows the ad_tips toast on the activity. If a handler was given, it then sends
 * msgRefresh. Request errors are ignored. Any exception while parsing or showing the toast is
 * printed and stops the remaining steps, so a failed toast also skips the handler message.
 */
package app.player;

import android.app.Activity;
import android.os.Handler;

import app.download.AppUpdater;
import app.download.HttpUtils;

import com.briratro.quickplay.R;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Stores the VIP state from a server response, shows a toast on the
 * activity and notifies the handler, if there is one.
 */
public final class VipUpgradeCallback implements HttpUtils.SuccessCallback {
    public final Activity activity;
    /**
     * May be null; the state is still stored and the toast still shown, and only the refresh
     * message is skipped.
     */
    public final Handler handler;

    public VipUpgradeCallback(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onError(int code, Exception exception) {
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject baseObj = new JSONObject(result);
            // A reply whose code is not the Integer 200 returns before anything changes, with no
            // toast and no message.
            if (!Objects.equals(baseObj.get("code"), 200))
                return;
            JSONObject data = baseObj.getJSONObject("data");
            if (data.has("is_vip")) {
                // Narrowed to a byte, keeping only the low eight bits; vip_age below stays a full
                // int.
                VipManager.getInstance().isVip = (byte) data.getInt("is_vip");
            }
            if (data.has("vip_age")) {
                VipManager.getInstance().vipAge = data.getInt("vip_age");
            }
            // A missing activity ends up in the catch below.
            if (activity == null) {
                throw new NullPointerException();
            }
            AppUpdater.showToast$default(AppUpdater.instance, activity, R.string.ad_tips, 0, 4);
            if (handler != null) {
                handler.sendEmptyMessage(VipManager.getInstance().msgRefresh);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
