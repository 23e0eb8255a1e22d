package app.player;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briratro.quickplay.WebActivity;

import java.util.Objects;

/**
 * WebViewClient for the parser page ({@link WebActivity}).
 *
 * After a page has loaded, attaches a click listener to the site's fullscreen
 * button that calls the page's {@code onClick.fullscreen()} bridge, then resets
 * the WebView's layer type. Keeps all navigation inside the WebView.
 *
 * @see WebActivity
 */
public final class PlayerWebViewClient extends WebViewClient {
    public final WebActivity activity;

    public PlayerWebViewClient(WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        String js = "javascript:";
        String btnClass = null;
        if (null != url) {
            if (url.contains("qq")) {
                btnClass = "tvp_fullscreen_button";
            } else if (url.contains("")) {
                btnClass = "x-zoomin";
            } else if (url.contains("bilibili")) {
                btnClass = "icon-widescreen";
            } else if (url.contains("acfun")) {
                btnClass = "controller-btn-fullscreen";
            } else if (url.contains("")) {
                btnClass = "hv_ico_screen";
            } else {
                btnClass = "";
            }
        }
        if (!Objects.equals(btnClass, "")) {
            js = "javascript:document.getElementsByClassName('" + btnClass + "')[0].addEventListener('click',function(){onClick.fullscreen();return false;});";
        }
        webView.loadUrl(js);
        activity.webView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
