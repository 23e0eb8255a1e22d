/*
 * Updates the VipManager singleton from a server reply and then signals the handler with msgLogin.
 * Only replies with code 200 are applied. acctype, is_vip and vip_age are each copied only when
 * present, so absent fields keep their earlier values. Request errors change nothing, and a parse
 * failure keeps any fields already stored and sends no message.
 */
package app.player;

import android.os.Handler;

import app.download.HttpUtils;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Stores the account type and VIP state from a server response and then
 * notifies the handler.
 */
public final class VipInfoCallback implements HttpUtils.SuccessCallback {
    public final Handler handler;

    public VipInfoCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(int code, Exception exception) {
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject baseObj = new JSONObject(result);
            if (!Objects.equals(baseObj.get("code"), 200))
                return;
            JSONObject data = baseObj.getJSONObject("data");
            // Each has() check lets a partial reply update just the fields it carries.
            if (data.has("acctype")) {
                VipManager.getInstance().accountType = data.getInt("acctype");
            }
            if (data.has("is_vip")) {
                // The int is narrowed to a byte, so only its low eight bits are kept: 1 stays 1,
                // but 256 becomes 0.
                VipManager.getInstance().isVip = (byte) data.getInt("is_vip");
            }
            if (data.has("vip_age")) {
                VipManager.getInstance().vipAge = data.getInt("vip_age");
            }
            // Sent after every present field is stored, so the handler sees the updated values.
            handler.sendEmptyMessage(VipManager.getInstance().msgLogin);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
