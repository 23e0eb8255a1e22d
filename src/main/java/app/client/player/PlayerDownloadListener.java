/*
 * Opens any download a page starts by passing its URL to the system through an ACTION_VIEW intent;
 * the user agent, disposition, MIME type and length are not read.
 */
package app.client.player;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.briratro.quickplay.WebActivity;

/**
 * A page's download opens in the system viewer.
 */
public final class PlayerDownloadListener implements DownloadListener {
    public final WebActivity activity;

    public PlayerDownloadListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // If no installed app handles the URI, startActivity throws ActivityNotFoundException out
        // of this callback.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
