/*
 * Used as a tappable text span. A tap reads the privacy policy address from the activity's string
 * resources and starts an ACTION_VIEW intent for it, so the system picks the app that opens it.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.briratro.quickplay.R;

/**
 * Opens the privacy policy page.
 */
public final class PrivacyPolicySpan extends ClickableSpan {
    public final Activity activity;

    public PrivacyPolicySpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activity.getResources().getString(R.string.privacy_policy_url)));
        activity.startActivity(intent);
    }
}
