/*
 * Puts a web page's fullscreen video on screen by moving the view the page hands over into a black
 * container over the window's decor view, and leaves teardown to the activity. All fullscreen
 * state (the shown view, its container and the page's callback) lives in WebActivity fields, so
 * this client and the activity's back key act on the same state.
 */
package app.player

import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.briratro.quickplay.WebActivity

class FullscreenChromeClient(private val activity: WebActivity) : WebChromeClient() {
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // Only one custom view at a time: a second request is refused at once through its own
        // callback, and the current view stays.
        if (activity.customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        activity.webView?.setVisibility(View.GONE)
        activity.customView = view
        activity.fullscreenContainer = WebActivity.FullscreenContainer(activity)
        // The view fills the container and the container fills the decor view, both through the
        // activity's shared match-parent params.
        activity.fullscreenContainer!!.addView(view, activity.fullscreenParams)
        val decorView = activity.window.decorView
        (decorView as FrameLayout).addView(activity.fullscreenContainer, activity.fullscreenParams)
        //全屏
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        activity.customViewCallback = callback
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Shown while a video loads: an empty frame filling its parent.
     */
    override fun getVideoLoadingProgressView(): View {
        val frameLayout = FrameLayout(activity)
        frameLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return frameLayout
    }

    /**
     * The page's exit and the back key share one teardown path in exitFullscreen.
     */
    override fun onHideCustomView() {
        activity.exitFullscreen()
    }
}
