/*
 * Checks the settings tab reached from the main screen. The tests cover how its VIP area follows
 * the account from guest to lapsed member to VIP member, where each row leads, the throttled toast
 * for rows not yet open, and how the customer chat row reacts to the network state. Server days
 * and account state are set on the test ApiServer before each refresh.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;

import com.moor.imkf.IMChatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;

import apiserver.ApiServer;
import app.download.DeviceInfo;
import app.main.player.UserSession;
import app.player.VipManager;
import app.support.chat.ChatStrings;

public class AccountSettingsTest extends AccountTestBase {
    @Test
    public void settingsTabShowsGuestMemberAndVipFromRefreshAndUnreadDot() {
        server.bindVipDays = 7;
        // Guests see the bind days and non-VIP members see the share days, so two different values
        // tell the tips apart.
        server.shareVipDays = 2;
        startMain();
        View page = openSettings();
        assertEquals(UserSession.getInstance().nick, text(page, R.id.stUserNickTextView));
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_vip_box).getVisibility());
        assertEquals("登录即送7天会员", text(page, R.id.setting_vip_guest_tip));
        assertEquals(string(R.string.setting_vip_guest_btn_txt), text(page, R.id.setting_vip_button_txt));

        bindOnServer("13800000001", -1);
        // Waits out the 2 s request guard so the refresh on resume goes to the server.
        idle(2000);
        returnToMain();
        waitFor(() -> text(page, R.id.setting_vip_guest_tip).equals("看视频领2天会员"));
        assertEquals(string(R.string.setting_vip_share_btn_txt), text(page, R.id.setting_vip_button_txt));
        // A non-VIP member cannot change the nick.
        assertEquals(View.GONE, page.findViewById(R.id.setting_change_nick_iv).getVisibility());

        ApiServer.Account account = bindOnServer("13800000001", 30);
        idle(2000);
        returnToMain();
        waitFor(() -> page.findViewById(R.id.setting_vip_box).getVisibility() == View.GONE);
        // vipEnd is seconds since the epoch; the page shows it as a date in the default time zone.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(account.vipEnd * 1000);
        assertEquals("会员到期：" + end, text(page, R.id.setting_vip_nick));
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_vip_nick_icon).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.di02).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_change_nick_iv).getVisibility());

        // shown again after another tab: the unread dot follows the chat SDK's count (none)
        page.findViewById(R.id.image_red).setVisibility(View.VISIBLE);
        main.findViewById(R.id.first_layout).performClick();
        idle(100);
        main.findViewById(R.id.third_layout).performClick();
        idle(100);
        // The dot was forced visible above, so INVISIBLE shows the count was read again when the
        // page reappeared. A zero count gives INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.image_red).getVisibility());

        // a refresh that comes when the page's views are gone changes nothing
        mainController.pause().stop().destroy();
        // The page's private handler, fetched by reflection, receives a refresh after the activity
        // is destroyed. The test passes if handling it throws nothing.
        Handler handler = ReflectionHelpers.getField(main.thirdPage, "handler");
        handler.sendEmptyMessage(VipManager.getInstance().msgRefresh);
        idle(100);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndPages() {
        startMain();
        View page = openSettings();
        page.findViewWithTag("2").performClick();
        Intent issue = nextStarted();
        assertEquals(IssueActivity.class.getName(), issue.getComponent().getClassName());
        // The extra's default here is 0, so 3 shows that the row set it.
        assertEquals(3, issue.getIntExtra("issueClass", 0));

        page.findViewWithTag("3").performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(string(R.string.setting_share_url), clipboard.getText().toString());
        assertEquals(string(R.string.setting_share_tip), latestToast());
        // After copying the share link, the row starts a component in another app's package.
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());

        page.findViewWithTag("7").performClick();
        assertStarted(VipActivity.class);
        page.findViewWithTag("8").performClick();
        // The agreement and policy rows open the same resource addresses as the text spans.
        assertEquals(string(R.string.server_agreement_url), nextStarted().getDataString());
        page.findViewWithTag("9").performClick();
        assertEquals(string(R.string.privacy_policy_url), nextStarted().getDataString());
        page.findViewWithTag("4").performClick();
        assertStarted(SettingActivity.class);
        page.findViewWithTag("10").performClick();
        assertStarted(WebActivity.class);

        // rows that are not open: one toast at most every 2 s
        ShadowToast.reset();
        page.findViewWithTag("1").performClick();
        page.findViewWithTag("5").performClick();
        idle(100);
        // Two unopened rows tapped within 2 s give one toast, because the guard is shared across
        // rows.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.tip_unopen), latestToast());
        idle(2000);
        page.findViewWithTag("5").performClick();
        idle(100);
        assertEquals(2, ShadowToast.shownToastCount());
        // Unopened rows start no screen.
        assertNull(nextStarted());
    }

    @Test
    public void customerChatStartsTheSessionOrSaysThereIsNoNetwork() throws Exception {
        startMain();
        View page = openSettings();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored once the offline case is checked.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewWithTag("6").performClick();
        assertEquals(ChatStrings.notnetwork, latestToast());
        // Without a network, only the toast shows and the SDK session is not started.
        assertFalse(IMChatManager.getInstance().started);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        page.findViewWithTag("6").performClick();
        // Runs the pending fragment transaction so the loading dialog is showing now.
        main.getFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // ChatStartThread dismisses it once the SDK start returns.
        waitFor(() -> !loading.isShowing());
        IMChatManager chat = IMChatManager.getInstance();
        assertTrue(chat.started);
        assertEquals(string(R.string.sdk_chat_session_id), chat.sessionId);
        assertEquals(UserSession.getInstance().nick, chat.userName);
        assertEquals(new DeviceInfo().getDeviceId(main), chat.userId);
        // The custom field is JSON holding URL-encoded JSON with the user id and device details.
        String encoded = new JSONObject(chat.customField).getString("customField");
        JSONObject custom = new JSONObject(URLDecoder.decode(encoded, "UTF-8"));
        assertEquals(chat.userId, custom.getString("uid"));
        assertTrue(custom.has("model") && custom.has("brand") && custom.has("client_apk_ver"));
    }
}
