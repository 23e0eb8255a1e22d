/*
 * Handles the server's answer to a nick change made with newNick. A 200 copies the nick into the
 * UserSession singleton before finishing, so later readers of the session see it. The taken-nick
 * code instead posts VipManager's msgReserved to the given handler and leaves the screen open.
 */
package app.player.core;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

import app.download.HttpUtils;
import app.main.player.UserSession;
import app.player.VipManager;

/**
 * On success stores the new nick and closes the screen. When the server says the nick is taken,
 * sends msgReserved so that a suggestion shows.
 */
public final class NickChangeCallback implements HttpUtils.SuccessCallback {
    /**
     * The reply code for a nick that someone else already has.
     */
    public static final int CODE_NICK_TAKEN = 10106;

    public final String newNick;
    public final Activity activity;
    public final Handler handler;

    public NickChangeCallback(String newNick, Activity activity, Handler handler) {
        this.newNick = newNick;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onError(int code, Exception e) {
    }

    @Override
    public void onSuccess(String result) {
        // Codes other than the two below are ignored and unparsable replies are only printed, so
        // the screen stays as it was.
        try {
            int code = new JSONObject(result).getInt("code");
            if (code == 200) {
                UserSession.getInstance().nick = newNick;
                activity.finish();
            } else if (code == CODE_NICK_TAKEN) {
                handler.sendEmptyMessage(VipManager.getInstance().msgReserved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
