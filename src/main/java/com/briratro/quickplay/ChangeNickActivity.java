/*
 * Lets the user submit a new nickname: onSaveClick checks the edit field against the session's
 * current nick and posts it to the changenick endpoint, handing the callback this activity and its
 * handler. Messages arriving on that handler can fill a suggested nickname built from the typed
 * text plus a random number.
 */
package com.briratro.quickplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.player.BaseActivity;
import app.player.core.NickChangeCallback;
import app.player.ResourceIds;
import app.main.player.UserSession;
import app.player.VipManager;
import app.download.AppUpdater;
import app.download.HttpUtils;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public final class ChangeNickActivity extends BaseActivity {
    public HashMap _$_findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changenick);
    }

    /**返回按钮***************************************************  */
    public final void onBackBtnClick(View view) {
        finish();
    }

    /**保存***************************************************  */
    public final void onSaveClick(View view) {
        // The nickname is read from the field with id login_sms_phone_edt, the same field
        // updateSuggestedNick reads.
        EditText nickEdt = (EditText) _$_findCachedViewById(ResourceIds.login_sms_phone_edt);
        String newNick = nickEdt.getText().toString();       //新的nick
        String oldNick = UserSession.getInstance().nick;              //旧的nick
        // Empty input and an unchanged nick each show their own toast and send nothing; only a
        // changed, non-empty nick reaches the request.
        if (newNick.equals("")) {
            AppUpdater.showToast$default(AppUpdater.instance, this, R.string.change_vip_nick_tip2, 0, 4);
        } else {
            if (newNick.equals(oldNick)) {
                AppUpdater.showToast$default(AppUpdater.instance, this, R.string.change_vip_nick_tip3, 0, 4);
            } else {
                try {
                    JSONObject params = new JSONObject();
                    params.put("nick", newNick);
                    HttpUtils.request(this, "POST", "changenick", params, new NickChangeCallback(newNick, this, handler));
                } catch (Exception e) {
                    // Any exception while building the JSON or starting the request is reported as
                    // a network problem.
                    AppUpdater.showToast$default(AppUpdater.instance, this, R.string.check_your_network, 0, 4);
                }
            }
        }
    }

    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    /**更新推荐的nick***** */
    public static final void updateSuggestedNick(ChangeNickActivity activity, Message msg) {
        // Acts only when the message code equals VipManager's msgReserved; a null message or any
        // other code leaves the suggestion untouched.
        Integer what = msg != null ? msg.what : null;
        if (what != null && VipManager.getInstance().msgReserved == what) {
            EditText nickEdt = (EditText) activity._$_findCachedViewById(ResourceIds.login_sms_phone_edt);
            String nick = nickEdt.getText().toString();
            //最长取2位
            int len = nick.length() > 2 ? 2 : nick.length();
            nick = nick.substring(0, len);
            // nextInt(9000000) + 1000000 always yields a seven-digit number from 1000000 to
            // 9999999, so typed text abcd gives something like ab_4827163, and an empty field
            // gives just the underscore and digits.
            nick += "_" + (new Random().nextInt(9000000) + 1000000);
            TextView suggestNick = (TextView) activity._$_findCachedViewById(ResourceIds.suggest_nick);
            suggestNick.setText(nick);   //自动生成占位字符
        }
    }

    /**消息ui更新处理器***** */
    public final Handler handler = new Handler() {
        // Each message delivered to this handler is routed to updateSuggestedNick before the
        // default Handler handling runs.
        @Override
        public void handleMessage(Message msg) {
            updateSuggestedNick(ChangeNickActivity.this, msg);
            super.handleMessage(msg);
        }
    };
}
