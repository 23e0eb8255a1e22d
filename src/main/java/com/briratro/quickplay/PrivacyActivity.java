/*
 * Shows the privacy consent screen: a message with two tappable, accent-coloured ranges for the
 * service agreement and the privacy policy, plus agree and decline buttons. Declining finishes the
 * activity and kills the process. Agreeing stores 1 under the selectPrivacyAgree preference and
 * opens MainActivity. SplashActivity reads the same key to decide whether this screen is needed.
 */
package com.briratro.quickplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.download.PreferenceProperty;
import app.player.BaseActivity;
import app.player.PrivacyPolicySpan;
import app.player.ResourceIds;
import app.player.ServerAgreementSpan;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {

    /**
     * Stored consent flag with default 0; onItemClick writes 1 when the user agrees.
     */
    public final PreferenceProperty agreePreference =
            new PreferenceProperty<>("selectPrivacyAgree", 0);
    /**
     * Holds the property reference that agreePreference's getValue and setValue take as their
     * first argument.
     */
    public static final KProperty[] delegates;

    // Property reference used by the mAgree preference delegate
    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl agreeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PrivacyActivity.class), "mAgree", "getMAgree()I");
        Reflection.property1(agreeProperty);
        properties[0] = agreeProperty;
        delegates = properties;
    }

    /**
     * Codes compared with the integer tag of clicked views; onItemClick acts only on BTN1 and
     * BTN2.
     */
    public enum PrivacyItem {
        TEXT1(1),
        TEXT2(2),
        BTN1(3),
        BTN2(4);

        public final int code;

        private PrivacyItem(int code) {
            this.code = code;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        Button b_dialogNegative = (Button) findCachedView(ResourceIds.b_dialogNegative);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(b_dialogNegative, "b_dialogNegative");
        b_dialogNegative.setText(getString(R.string.agree_not_btn_title));

        Button b_dialogPositive = (Button) findCachedView(ResourceIds.b_dialogPositive);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(b_dialogPositive, "b_dialogPositive");
        b_dialogPositive.setText(getString(R.string.agree_btn_title));

        // The span offsets come from integer string resources and index into server_agreement_str,
        // so they must change together with that text. Offsets out of range make setSpan throw.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.server_agreement_str));

        int serverS = Integer.parseInt(getResources().getString(R.string.server_agreement_start));
        int serverE = Integer.parseInt(getResources().getString(R.string.server_agreement_end));

        int privacyS = Integer.parseInt(getResources().getString(R.string.privacy_policy_start));
        int privacyE = Integer.parseInt(getResources().getString(R.string.privacy_policy_end));

        // Each range gets a clickable span and a colour span over the same offsets.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        spannableString.setSpan(new ServerAgreementSpan(this),
                serverS,
                serverE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                serverS,
                serverE,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new PrivacyPolicySpan(this),
                privacyS,
                privacyE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                privacyS,
                privacyE,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv_alertDialogMessage = (TextView) findCachedView(ResourceIds.tv_AlertDialogMessage);
        tv_alertDialogMessage.setText(spannableString);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        tv_alertDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Click handler for views whose tag is an integer string. A missing tag throws
     * NullPointerException and a non-numeric one throws NumberFormatException. Tags other than 3
     * and 4 are ignored.
     */
    public final void onItemClick(View view) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(view, "view");
        int code = Integer.parseInt(view.getTag().toString());
        if (code == PrivacyItem.BTN1.code) {
            finish();
            // Killing the process after finish ends the whole app instead of returning to an
            // earlier screen.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (code == PrivacyItem.BTN2.code) {
            // Consent is saved before MainActivity starts, so the next launch skips this screen.
            agreePreference.setValue(delegates[0], Integer.valueOf(1));
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public HashMap viewCache;

    /**
     * Caches each view by id after its first findViewById. A null result is stored, but it is
     * looked up again next time, because a cached null looks the same as a missing entry.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
