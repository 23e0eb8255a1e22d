/*
 * Hosts the app's web page in a WebView built in code and wires it to a page client, a download
 * listener, a JavaScript bridge and FullscreenChromeClient. customView, fullscreenContainer and
 * customViewCallback form the fullscreen state: FullscreenChromeClient fills them when the page
 * shows a video fullscreen, and exitFullscreen clears them, whether reached from the page or the
 * back key. JavaScript is switched on at resume and off at stop, and the WebView is torn down in
 * onDestroy.
 */
package com.briratro.quickplay

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.player.BaseActivity
import app.player.FullscreenChromeClient
import app.client.player.PlayerDownloadListener
import app.player.PlayerWebViewClient

class WebActivity : BaseActivity() {
    @JvmField
    var webView: WebView? = null
    var customView: View? = null
    var fullscreenContainer: FrameLayout? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * FullscreenChromeClient uses these for both the video inside the container and the container
     * inside the decor view, so both fill the screen.
     */
    val fullscreenParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    )

    /**
     * Exposed to page scripts as onClick. fullscreen() only flips the requested orientation,
     * portrait to landscape and anything else to portrait, without touching the fullscreen views.
     */
    class JsBridge(var activity: WebActivity) {
        @JavascriptInterface
        fun fullscreen() {
            val orientation = activity.resources.configuration.orientation
            val direction = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            activity.requestedOrientation = direction
        }
    }

    /**
     * Consumes every touch its children leave unhandled, so taps on the black area never reach the
     * hidden page beneath.
     */
    class FullscreenContainer(ctx: Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }
        override fun onTouchEvent(event: MotionEvent): Boolean {
            return true
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val layoutParams = LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // Made with the application context and added to layout1 by hand. onDestroy later casts
        // its parent to LinearLayout, which relies on it staying in that layout.
        val mWebView = WebView(applicationContext)
        webView = mWebView
        mWebView.layoutParams = layoutParams
        val mainBody = findViewById<LinearLayout>(R.id.layout1)
        mainBody.addView(mWebView)
        mWebView.loadUrl(resources.getString(R.string.web_url))
        //开启硬件加速
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        mWebView.webViewClient = PlayerWebViewClient(this)
        // KitKat and newer draw the WebView on a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            //for lower api versions.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        mWebView.webChromeClient = WebChromeClient()
        // This replaces the plain client set just above, so only FullscreenChromeClient stays in
        // effect.
        mWebView.webChromeClient = FullscreenChromeClient(this)
        mWebView.addJavascriptInterface(JsBridge(this), "onClick")
        mWebView.setDownloadListener(PlayerDownloadListener(this))
        val mWebSettings = mWebView.settings
        mWebSettings.loadWithOverviewMode = true //缩放至屏幕的大小
        mWebSettings.displayZoomControls = false //隐藏webview缩放按钮
        mWebSettings.setSupportZoom(true) //支持缩放
        mWebSettings.javaScriptEnabled = true //支持js
        mWebSettings.allowFileAccess = true //设置可以访问文件
        // 开启DOM缓存，关闭的话H5自身的一些操作是无效的
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebSettings.domStorageEnabled = true
        // 设置优先渲染
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // 支持数据库
        mWebSettings.databaseEnabled = true
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings.pluginState = WebSettings.PluginState.ON
        mWebSettings.allowFileAccess = true
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.builtInZoomControls = true
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //设置UseWideViewport和LoadWithOverviewMode既可以支持缩放，又有双击缩放的功能（注意：此种方法只能在页面不是自适应手机屏幕的情况下使用。）
        mWebSettings.useWideViewPort = true
        //设置自动保存表单数据
        mWebSettings.savePassword = true
        mWebSettings.saveFormData = true
        mWebSettings.defaultTextEncodingName = "UTF-8" //设置编码
        mWebView.isSaveEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    fun onBackBtnClick(v: View) {
        finish()
    }

    /**
     * Detaches the WebView from its parent before destroy(), clears both clients so no callbacks
     * reach this activity, and nulls the field so later null checks see it gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        webView?.clearCache(true)
        (webView?.parent as LinearLayout).removeView(webView)
        webView?.stopLoading()
        webView?.webViewClient = null
        webView?.webChromeClient = null
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
    }

    /**
     * Back always returns true here, so it never reaches super. In fullscreen it leaves
     * fullscreen; otherwise it steps back in page history if it can, and at the first page it does
     * nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断是否全屏
            if (customView != null) {
                //如果全屏了就退出全屏
                exitFullscreen()
            } else {
                //判断能否返回网页的上一级
                if (webView != null && webView!!.canGoBack()) {
                    webView!!.goBack()
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun exitFullscreen() {
        // Makes repeat calls no-ops: if the back key already left fullscreen, a later
        // onHideCustomView stops here.
        if (customView == null) return
        val rootView = window.decorView
        // 移除全屏容器
        (rootView as FrameLayout).removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        // 调用onCustomViewHidden来通知页面
        if (customViewCallback != null) customViewCallback!!.onCustomViewHidden()
        // 恢复webview显示
        webView?.visibility = View.VISIBLE
        val winLayoutParams = window.attributes
        // Clears only the FLAG_FULLSCREEN bit set on entry, and any other window flags keep their
        // bits.
        winLayoutParams.flags = winLayoutParams.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = winLayoutParams
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // 设置为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()
        // Paired with onStop, so the page's JavaScript is switched off while the activity is
        // stopped and back on at resume.
        if (webView != null) webView!!.settings.setJavaScriptEnabled(true)
    }

    override fun onStop() {
        super.onStop()
        if (webView != null) webView!!.settings.setJavaScriptEnabled(false)
    }
}
