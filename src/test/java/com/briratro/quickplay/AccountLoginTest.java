/*
 * Runs the app under Robolectric against the test ApiServer through AccountTestBase and checks two
 * ways VIP reaches a device. A bound member whose VIP has lapsed watches the reward ad from the
 * settings VIP button, and a guest logs in by phone through the SMS code dialog. Timing goes
 * through idle and waitFor, and started screens are read from the queue that nextStarted drains.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import app.download.SmsCodeDialog;
import app.main.player.UserSession;
import app.player.VipManager;

public class AccountLoginTest extends AccountTestBase {
    @Test
    public void vipBoxShowsANonVipMemberTheRewardAdOnce() {
        // the phone was bound before and its VIP has lapsed: the next login's refresh loads the ad
        server.tokenSeconds = 3;
        startMain();
        ApiServer.Account account = bindOnServer("13800000002", -1);
        // The value is raised only after binding, so the short token from startup is the one that
        // runs out, while later tokens last for the rest of the test.
        server.tokenSeconds = 7200;
        waitFor(() -> main.rewardVideoAd != null);
        // Kept in a local because the tap below clears the activity's field, which the assertNull
        // checks.
        TTRewardVideoAd ad = main.rewardVideoAd;
        View page = openSettings();
        assertEquals("看视频领1天会员", text(page, R.id.setting_vip_guest_tip));

        page.findViewById(R.id.setting_vip_button).performClick();
        assertEquals(1, ad.showCount);
        assertNull(main.rewardVideoAd);
        // The ad's reward makes RewardAdListener post adreward. The box hides once
        // VipUpgradeCallback's refresh arrives.
        waitFor(() -> page.findViewById(R.id.setting_vip_box).getVisibility() == View.GONE);
        assertEquals(string(R.string.ad_tips), latestToast());
        assertTrue(account.isVip());
        // vipAge holds the server's vipEnd, the end time in seconds.
        assertEquals(account.vipEnd, VipManager.getInstance().vipAge);
        assertEquals(View.VISIBLE, page.findViewById(R.id.setting_vip_nick_icon).getVisibility());
        // A member is shown the ad and is not sent to another screen.
        assertNull(nextStarted());
    }

    @Test
    public void guestLogsInBySmsWithTheServersCode() {
        startMain();
        // For a guest the same button starts LoginActivity instead.
        openSettings().findViewById(R.id.setting_vip_button).performClick();
        LoginActivity login = open(LoginActivity.class, nextStarted());
        View screen = login.getWindow().getDecorView();
        tapText(screen, string(R.string.login_get_code));
        // With the phone field empty, only the tip toasts and no dialog opens.
        assertEquals(string(R.string.login_phone_null_tip), latestToast());

        String phone = "13800000003";
        ((EditText) login.findViewById(R.id.login_sms_phone_edt)).setText(phone);
        tapText(screen, string(R.string.login_get_code));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SmsCodeDialog);
        SmsCodeDialog first = (SmsCodeDialog) ShadowDialog.getLatestDialog();
        assertEquals(server.smsCountdownSeconds, first.timeoutSeconds);
        String code = server.smsCodes.get(phone);
        assertNotNull(code);

        // closed and asked again within the countdown: the dialog comes back with the time left
        first.findViewById(R.id.login_sms_close_btn).performClick();
        idle(1000);
        tapText(screen, string(R.string.login_get_code));
        SmsCodeDialog again = (SmsCodeDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertTrue(again.timeoutSeconds > 0 && again.timeoutSeconds <= server.smsCountdownSeconds);
        // The same String instance shows the server issued no new code for the reopened dialog.
        assertSame(code, server.smsCodes.get(phone));

        // six boxes; each digit moves the focus on, the delete key clears the last one
        assertEquals(6, again.mSmsInputBox.length);
        assertSame(again.mSmsInputBox[0], again.getCurrentFocus());
        type(again, "12");
        // After two digits, the focus sits on the third box.
        assertSame(again.mSmsInputBox[2], again.getCurrentFocus());
        // The delete key in the empty third box clears the second box and moves the focus back to
        // it.
        again.mSmsInputBox[2].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", again.mSmsInputBox[1].getText().toString());
        assertSame(again.mSmsInputBox[1], again.getCurrentFocus());

        // after the countdown the code can be asked for again: a new code, a new dialog
        idle(server.smsCountdownSeconds * 1000L);
        assertEquals(string(R.string.login_smscode_reget_txt), text(again.getWindow().getDecorView(), R.id.login_sms_code_time_count_tv));
        again.findViewById(R.id.login_sms_code_time_count_tv).performClick();
        assertFalse(again.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() != again);
        SmsCodeDialog last = (SmsCodeDialog) ShadowDialog.getLatestDialog();
        // A different object means the server issued a fresh code for this phone.
        assertNotSame(code, server.smsCodes.get(phone));

        // Filling all six boxes submits the code. Login ends with a VIP member whose phone and end
        // time match the server.
        type(last, server.smsCodes.get(phone));
        waitFor(login::isFinishing);
        assertFalse(last.isShowing());
        assertEquals(VipManager.AccountType.MEMBER.code, VipManager.getInstance().accountType);
        assertEquals(1, VipManager.getInstance().isVip);
        ApiServer.Account account = server.deviceByToken(UserSession.getInstance().token).account;
        assertEquals(phone, account.phone);
        assertEquals(account.vipEnd, VipManager.getInstance().vipAge);
    }

    /** Types digits as the user does: each into the box that has the focus. */
    private static void type(SmsCodeDialog dialog, String digits) {
        // Each setText moves the focus on, so getCurrentFocus gives the box for the next digit.
        for (char digit : digits.toCharArray()) {
            ((EditText) dialog.getCurrentFocus()).setText(String.valueOf(digit));
        }
    }
}
