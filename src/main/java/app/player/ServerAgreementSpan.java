/*
 * A tap on this text span reads the service agreement address from the activity's string resources
 * and starts an ACTION_VIEW intent with it as data, so the system chooses the app that opens it.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.briratro.quickplay.R;

/**
 * Opens the service agreement page.
 */
public final class ServerAgreementSpan extends ClickableSpan {
    public final Activity activity;

    public ServerAgreementSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activity.getResources().getString(R.string.server_agreement_url)));
        activity.startActivity(intent);
    }
}
