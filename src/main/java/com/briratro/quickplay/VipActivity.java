/*
 * Shows the user's nickname and membership state. It refreshes in both onCreate and onResume, so
 * changes made on the nickname screen appear on return. A member with the VIP flag set sees the
 * edit button, the VIP icon, an expiry date and one background; anyone else gets the guest text
 * and another background with those views hidden.
 */
package com.briratro.quickplay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.UiState;
import app.player.BaseActivity;
import app.main.player.UserSession;
import app.player.VipManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;

public final class VipActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        updateVipView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVipView();
    }

    public final void onBackBtnClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        finish();
    }

    public final void onChangeNickClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        // The view updates through onResume when this screen comes back to the front.
        UiState.actions.openChangeNick(this);
    }

    public final void updateVipView() {
        ((TextView) findViewById(R.id.vip_nick)).setText(UserSession.getInstance().nick);
        // Both conditions must hold: a member account type and isVip equal to 1.
        if (VipManager.getInstance().accountType == VipManager.AccountType.MEMBER.code && VipManager.getInstance().isVip == (byte) 1) {
            ((ImageView) findViewById(R.id.vip_change_nick_btn)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.vip_icon)).setVisibility(View.VISIBLE);
            // vipAge is read as seconds since the epoch. The cast to long comes before the
            // multiplication, so for example 3,000,000 seconds gives 3,000,000,000 ms without int
            // overflow.
            long time = (long) VipManager.getInstance().vipAge * 1000;
            // The date is formatted in the device's default time zone.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(time);
            ((TextView) findViewById(R.id.vip_out_date_tv)).setText(StringsKt.replace(getResources().getString(R.string.vip_out_date), "%s", date, false));
            ((LinearLayout) findViewById(R.id.vip_bg)).setBackgroundResource(R.drawable.ui_bg_vipdi04);
            return;
        }
        ((ImageView) findViewById(R.id.vip_change_nick_btn)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.vip_icon)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.vip_out_date_tv)).setText(getResources().getString(R.string.setting_vip_guest_nick_tip));
        ((LinearLayout) findViewById(R.id.vip_bg)).setBackgroundResource(R.drawable.ui_bg_vipdi11);
    }
}
