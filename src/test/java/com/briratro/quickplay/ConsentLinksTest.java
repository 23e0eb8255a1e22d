/*
 * Opens PrivacyActivity and taps each bracketed title in its dialog text, checking that the title
 * is a ClickableSpan that starts a VIEW intent for its URL string resource. It then declines,
 * which must finish the activity and kill the app's own process.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import app.player.ResourceIds;

public class ConsentLinksTest extends AppTestBase {
    /** Taps the link over the given words of the consent text: the action and address it opens. */
    private static String tapLink(PrivacyActivity activity, String words) {
        TextView message = activity.findViewById(ResourceIds.tv_AlertDialogMessage);
        Spanned text = (Spanned) message.getText();
        // indexOf finds the first occurrence; if the words are absent, at is -1 and the span
        // checks below fail.
        int at = text.toString().indexOf(words);
        ClickableSpan[] spans = text.getSpans(at, at + words.length(), ClickableSpan.class);
        // Exactly one span must cover the words, starting and ending exactly at them, so a link
        // over more or less text fails.
        assertEquals(1, spans.length);
        assertEquals(at, text.getSpanStart(spans[0]));
        assertEquals(at + words.length(), text.getSpanEnd(spans[0]));
        spans[0].onClick(message);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Action and data string joined by one space, in the same form the test builds for its
        // expected value.
        return opened.getAction() + " " + opened.getDataString();
    }

    @Test
    public void theConsentLinksOpenTheirPagesAndDecliningEndsTheApp() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals(Intent.ACTION_VIEW + " " + activity.getString(R.string.server_agreement_url), tapLink(activity, "《服务协议》"));
        assertEquals(Intent.ACTION_VIEW + " " + activity.getString(R.string.privacy_policy_url), tapLink(activity, "《隐私政策》"));

        activity.findViewById(ResourceIds.b_dialogNegative).performClick();
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the JVM, so the test can check that the
        // target was this process's pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
