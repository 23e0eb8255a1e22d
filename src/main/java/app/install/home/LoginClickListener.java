/*
 * Reads the account state from the VipManager singleton on every click, so the outcome follows
 * whatever the last server reply stored there.
 */
package app.install.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.player.VipManager;

import com.briratro.quickplay.LoginActivity;

/**
 * Guest: opens {@link LoginActivity}.
 * Member without VIP: calls {@link SettingFragment#triggerAd}.
 * Otherwise: does nothing.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final SettingFragment host;

    public LoginClickListener(SettingFragment settingFragment) {
        this.host = settingFragment;
    }

    @Override
    public void onClick(View view) {
        if (VipManager.getInstance().accountType == VipManager.AccountType.GUEST.code) {
            Intent intent = new Intent(host.context, LoginActivity.class);
            // FLAG_ACTIVITY_SINGLE_TOP reuses a LoginActivity already at the top of its task
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Context context = host.context;
            // Without a context the login screen is skipped with no message.
            if (context != null) {
                context.startActivity(intent);
            }
        } else if (VipManager.getInstance().accountType == VipManager.AccountType.MEMBER.code
                && VipManager.getInstance().isVip == (byte) 0) {
            // Reached only when isVip is exactly 0; any nonzero byte counts as VIP, and no ad is
            // triggered.
            host.triggerAd();
        }
    }
}
