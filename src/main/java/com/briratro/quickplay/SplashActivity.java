/*
 * Shows a splash for one second, then routes by the stored consent flag: MainActivity when
 * selectPrivacyAgree is 1, otherwise PrivacyActivity. Either way the splash finishes itself, so
 * back never returns to it.
 */
package com.briratro.quickplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import app.download.PreferenceProperty;
import app.player.BaseActivity;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SplashActivity extends BaseActivity {
    /**
     * Same key and default as in PrivacyActivity, so consent given there is read here.
     */
    public final PreferenceProperty agreePreference =
            new PreferenceProperty<>("selectPrivacyAgree", 0);
    public static final KProperty[] delegates;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    // Property reference used by the mAgree preference delegate
    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl agreeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SplashActivity.class), "mAgree", "getMAgree()I");
        Reflection.property1(agreeProperty);
        properties[0] = agreeProperty;
        delegates = properties;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The interval equals the duration, so onTick does nothing and only onFinish matters.
        countDownTimer = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Any stored value other than 1, including the default 0, leads to the consent
                // screen.
                if (((Number) agreePreference.getValue(delegates[0])).intValue() == 1) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // Leaving the screen (back) within the second opens nothing after it.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
