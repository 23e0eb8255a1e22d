/*
 * Tests VipManager's rules mostly without screens. Callbacks are fed reply strings directly, and
 * the messages they post are caught by a recording handler on the main looper. received returns
 * the what codes of those messages in arrival order. AccountTestBase resets the shared VipManager
 * state before each test.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.VipManager;

public class AccountRulesTest extends AccountTestBase {
    private final List<Message> messages = new ArrayList<>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the message once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    private List<Integer> received() {
        // Idles briefly so posted messages are delivered before the list is read.
        idle(10);
        List<Integer> whats = new ArrayList<>();
        for (Message message : messages) {
            whats.add(message.what);
        }
        return whats;
    }

    @Test
    public void countriesOnTheVipListAreRefusedToGuestsAndNonVipMembers() {
        VipManager vip = VipManager.getInstance();
        vip.restrictedCountries = new JSONArray().put("日本");
        assertFalse(vip.isCountryAllowed("日本"));
        assertTrue(vip.isCountryAllowed("香港"));
        vip.accountType = VipManager.AccountType.MEMBER.code;
        assertFalse(vip.isCountryAllowed("日本"));
        vip.isVip = 1;
        // Only a VIP member may use a listed country; unlisted countries are open to everyone.
        assertTrue(vip.isCountryAllowed("日本"));
    }

    @Test
    public void requestVipDataSendsOneRequestPer2Seconds() {
        startMain();
        VipManager vip = VipManager.getInstance();
        vip.requestVipData(main, recorder);
        // Two calls in a row yield one reply, and the extra second of idling shows that no second
        // reply comes late.
        vip.requestVipData(main, recorder);
        waitFor(() -> !messages.isEmpty());
        idle(1000);
        assertEquals(1, received().size());
        idle(1000);
        // About 2 s after the first request, a new call is sent again.
        vip.requestVipData(main, recorder);
        waitFor(() -> messages.size() == 2);
    }

    @Test
    public void refreshKeepsFieldsTheReplyLeavesOutAndTellsNonVipMembersApart() throws Exception {
        VipManager vip = VipManager.getInstance();
        vip.vipAge = 1234;
        vip.setConfigData(new JSONObject().put("bind_vip_day", 3));
        VipManager.RefreshVipCallback callback = new VipManager.RefreshVipCallback(recorder);
        callback.onSuccess("{\"code\":200,\"msg\":\"ok\",\"data\":{\"acctype\":1,\"is_vip\":0}}");
        assertEquals(1, vip.accountType);
        // vip_age was absent from the reply, so the previous 1234 stays, and the config set
        // earlier is kept too.
        assertEquals(1234, vip.vipAge);
        assertEquals(3, vip.getBindVipDay());
        // A member without VIP gets msgMemberReady after msgRefresh, while the VIP reply below
        // gets msgRefresh alone.
        assertEquals(List.of(vip.msgRefresh, vip.msgMemberReady), received());

        messages.clear();
        callback.onSuccess("{\"code\":200,\"msg\":\"ok\",\"data\":{\"is_vip\":1,\"vip_age\":99}}");
        // This reply has no acctype, so the member type stays.
        assertEquals(1, vip.accountType);
        assertEquals(99, vip.vipAge);
        assertEquals(List.of(vip.msgRefresh), received());

        // a code that is no integer 200, or a reply without msg, changes nothing
        messages.clear();
        callback.onSuccess("{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"acctype\":0}}");
        callback.onSuccess("{\"code\":200,\"data\":{\"acctype\":0}}");
        assertEquals(1, vip.accountType);
        assertTrue(received().isEmpty());
    }

    @Test
    public void bindMobileCountdownIs30SecondsUnlessTheServerSaysOtherwise() {
        VipManager.BindMobileCallback callback = new VipManager.BindMobileCallback(recorder);
        callback.onSuccess("{\"code\":200,\"data\":{}}");
        callback.onSuccess("{\"code\":200,\"data\":{\"cd_time\":45}}");
        callback.onSuccess("{\"code\":400,\"data\":{\"cd_time\":45}}");
        received();
        // Only the two 200 replies post; the 400 one is dropped.
        assertEquals(2, messages.size());
        // The countdown travels as the message's obj, boxed as an Integer.
        assertEquals(30, messages.get(0).obj);
        assertEquals(45, messages.get(1).obj);
        assertEquals(VipManager.getInstance().getMsgSmsCountdown(), messages.get(0).what);
    }

    @Test
    public void speedDialogSendsAGuestToLoginAndShowsAMemberTheAd() {
        server.bindVipDays = 5;
        startMain();
        VipManager vip = VipManager.getInstance();
        vip.showSpeedDialog(main);
        // The guest's dialog text includes the server's bind days, here 5.
        assertTrue(speedDialogText().contains("5天"));
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialogPositive).performClick();
        assertStarted(LoginActivity.class);

        ApiServer.Account account = bindOnServer("13800000006", -1);
        // Refreshing through main's own handler lets the main screen load the reward ad for this
        // member.
        vip.requestVipData(main, main.messageHandler);
        waitFor(() -> main.rewardVideoAd != null);
        vip.showSpeedDialog(main);
        assertTrue(speedDialogText().contains("观看一段视频即可领取1天会员"));
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialogPositive).performClick();
        // Confirming shows the ad and clears the activity's field. The reward then makes the
        // server account VIP, and no screen is started.
        assertNull(main.rewardVideoAd);
        waitFor(account::isVip);
        assertNull(nextStarted());
    }

    private static String speedDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_AlertDialogMessage)).getText().toString();
    }
}
