/*
 * Tests WebActivity. It covers the FAQ page it loads with JavaScript on and the JsBridge that
 * turns the screen. It also covers fullscreen video in its WebChromeClient, link and back handling
 * in its WebViewClient, downloads handed to another app, and the script hooks added after a page
 * loads. Robolectric's ShadowWebView exposes the clients, download listener and bridge the
 * activity registered, and records the loaded URLs and goBack calls. back sends a whole key press,
 * and screen packs the page's state into one string.
 */
package com.briratro.quickplay;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends AppTestBase {
    /**
     * Sends a down and then an up, as a real key press does.
     */
    private static void back(WebActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The page's visibility, whether the window is fullscreen, and the orientation asked for. */
    private static String screen(WebActivity activity) {
        // Packed into one string so that each state is checked in a single assertion.
        return activity.webView.getVisibility() + " " + ((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) + " " + activity.getRequestedOrientation();
    }

    @Test
    public void theFaqPageLoadsPlaysFullscreenVideoGoesBackDownloadsAndPausesScripts() {
        // Opens the FAQ through the same intent the app's menu row builds.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, MineRow.open(R.string.faq)).setup();
        WebActivity activity = controller.get();
        WebView webView = activity.webView;
        ShadowWebView page = shadowOf(webView);
        assertEquals(activity.getString(R.string.web_url), page.getLastLoadedUrl());
        // JavaScript is on while the activity is in the foreground.
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // the page's own fullscreen button calls the bridge: each call turns the screen
        WebActivity.JsBridge bridge = (WebActivity.JsBridge) page.getJavascriptInterface("onClick");
        // From portrait the call asks for landscape; after the switch to landscape, the next call
        // asks for portrait.
        bridge.fullscreen();
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The qualifier and the configuration change put the activity into landscape before the
        // second call.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        bridge.fullscreen();
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // a fullscreen video covers the page until back, and again until the page hides it
        int[] hidden = new int[1];
        // Counts each time the page is told its fullscreen video is hidden.
        WebChromeClient.CustomViewCallback video = () -> hidden[0]++;
        View player = new View(activity);
        page.getWebChromeClient().onShowCustomView(player, video);
        // The player is wrapped in a container that is added to the window's decor view.
        assertSame(activity.getWindow().getDecorView(), player.getParent().getParent());
        assertEquals(View.GONE + " true " + SCREEN_ORIENTATION_LANDSCAPE, screen(activity));
        // Back hides the video: the container is removed, the callback runs once, and the page
        // comes back in sensor portrait and out of fullscreen.
        back(activity);
        assertNull(player.getParent().getParent());
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE + " false " + SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen(activity));
        page.getWebChromeClient().onShowCustomView(new View(activity), video);
        // Hiding from the page's side ends the same way and calls the callback once more.
        page.getWebChromeClient().onHideCustomView();
        assertEquals(2, hidden[0]);
        assertEquals(View.VISIBLE + " false " + SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen(activity));

        // a link stays in the page; back steps back in its history, and on the first page does nothing
        String next = "http://www.quickplay.example/faq2.html";
        // true means the WebView does not hand the link elsewhere; the activity loads it itself.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, next));
        assertEquals(next, page.getLastLoadedUrl());
        // Robolectric's WebView keeps a history only of the entries it is given
        page.pushEntryToHistory(activity.getString(R.string.web_url));
        page.pushEntryToHistory(next);
        // With two history entries, back goes back once; the second press records no further
        // goBack and leaves the activity open.
        back(activity);
        assertEquals(1, page.getGoBackInvocations());
        back(activity);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // An APK download is handed to another app as an ACTION_VIEW of its URL.
        page.getDownloadListener().onDownloadStart("http://www.quickplay.example/tool.apk", "", "", "application/vnd.android.package-archive", 100);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.quickplay.example/tool.apk", view.getAction() + " " + view.getDataString());

        // Pausing and stopping turn scripts off, and restarting and resuming turn them back on.
        controller.pause().stop();
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        controller.restart().resume();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aSecondVideoIsRefusedWhileOneIsFullscreen() {
        // Built without an intent, only to reach its chrome client.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebChromeClient client = shadowOf(activity.webView).getWebChromeClient();
        int[] hidden = new int[2];
        View first = new View(activity);
        client.onShowCustomView(first, () -> hidden[0]++);
        // While one video is fullscreen, a second is refused: its callback is called at once, and
        // the first view stays as the container's single child.
        client.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertArrayEquals(new int[]{0, 1}, hidden);
        assertSame(first, activity.getCustomView());
        assertEquals(1, activity.getFullscreenContainer().getChildCount());
    }

    @Test
    public void afterAPageLoadsItsFullscreenButtonIsHookedByTheSiteScript() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = activity.webView;
        ShadowWebView page = shadowOf(webView);
        // After the first site's page loads, a javascript: URL adds a click listener to its
        // fullscreen button that calls the bridge, which is registered under the name onClick.
        page.getWebViewClient().onPageFinished(webView, "https://v.qq.com/x/cover/1.html");
        assertEquals("javascript:document.getElementsByClassName('tvp_fullscreen_button')[0]"
                + ".addEventListener('click',function(){onClick.fullscreen();return false;});", page.getLastLoadedUrl());
        // The WebView is left with no layer for this site.
        assertEquals(View.LAYER_TYPE_NONE, webView.getLayerType());
        // the code's second site test matches every other address, so later sites get its class
        page.getWebViewClient().onPageFinished(webView, "https://www.bilibili.com/video/1");
        // The second site's page gets the hook for its own button class.
        assertTrue(page.getLastLoadedUrl().contains("getElementsByClassName('x-zoomin')"));
    }
}
