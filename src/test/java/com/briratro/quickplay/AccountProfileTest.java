/*
 * Covers the VIP member's profile screens. The first test changes the nick from the settings icon,
 * covering the local checks, the server's taken-nick refusal and a successful save. The second
 * checks VipActivity's content for a guest and for a VIP member.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.text.SimpleDateFormat;

import apiserver.ApiServer;
import app.main.player.UserSession;

public class AccountProfileTest extends AccountTestBase {
    @Test
    public void vipMemberChangesTheNickFromTheSettingsIcon() {
        startMain();
        ApiServer.Account account = bindOnServer("13800000004", 30);
        ApiServer.Account other = new ApiServer.Account();
        other.nick = "阿明";
        // Another account under a second phone owns this nick, so the server answers that it is
        // taken.
        server.accountsByPhone.put("13900000000", other);
        View icon = openSettings().findViewById(R.id.setting_change_nick_iv);
        // The icon appears only once the page sees the VIP state, which arrives asynchronously.
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        ChangeNickActivity screen = open(ChangeNickActivity.class, nextStarted());
        EditText nick = screen.findViewById(R.id.login_sms_phone_edt);
        // The whole window, which tapText searches for the Save label.
        View save = screen.getWindow().getDecorView();

        // An empty nick and the current nick are each refused with their own tip.
        tapText(save, string(R.string.save));
        assertEquals(string(R.string.change_vip_nick_tip2), latestToast());
        nick.setText(UserSession.getInstance().nick);
        tapText(save, string(R.string.save));
        assertEquals(string(R.string.change_vip_nick_tip3), latestToast());

        // a nick another account has: refused, and a suggestion from its first two characters
        nick.setText("阿明");
        tapText(save, string(R.string.save));
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.suggest_nick).length() > 0);
        assertTrue(text(screen.getWindow().getDecorView(), R.id.suggest_nick).matches("阿明_\\d{7}"));
        // The screen stays open after the refusal, because only a 200 reply finishes it.
        assertFalse(screen.isFinishing());

        nick.setText("快玩小王");
        tapText(save, string(R.string.save));
        waitFor(screen::isFinishing);
        assertEquals("快玩小王", UserSession.getInstance().nick);
        // Both the client session and the server account carry the new nick.
        assertEquals("快玩小王", account.nick);
    }

    @Test
    public void vipScreenShowsTheEndDateOnlyForAVipMember() {
        startMain();
        View page = openSettings();
        page.findViewWithTag("7").performClick();
        VipActivity guest = open(VipActivity.class, nextStarted());
        assertEquals(string(R.string.setting_vip_guest_nick_tip), text(guest.getWindow().getDecorView(), R.id.vip_out_date_tv));
        assertEquals(View.GONE, guest.findViewById(R.id.vip_icon).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.vip_change_nick_btn).getVisibility());

        ApiServer.Account account = bindOnServer("13800000005", 30);
        // Waits out the 2 s guard on VIP requests so that the resume below refreshes.
        idle(2000);
        returnToMain();
        waitFor(() -> page.findViewById(R.id.setting_vip_box).getVisibility() == View.GONE);
        page.findViewWithTag("7").performClick();
        VipActivity vip = open(VipActivity.class, nextStarted());
        // vipEnd is in seconds. Multiplying by 1000 gives the milliseconds the formatter needs,
        // shown in the default time zone.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(account.vipEnd * 1000);
        assertEquals("会员到期：" + end, text(vip.getWindow().getDecorView(), R.id.vip_out_date_tv));
        assertEquals(UserSession.getInstance().nick, text(vip.getWindow().getDecorView(), R.id.vip_nick));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_icon).getVisibility());
        vip.findViewById(R.id.vip_change_nick_btn).performClick();
        assertStarted(ChangeNickActivity.class);
    }
}
