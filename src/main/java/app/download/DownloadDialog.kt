/*
 * Shows a bottom-anchored, non-cancelable dialog that downloads an APK, reports progress, and then
 * launches the system installer. Calling show() starts a one-shot timer that, on the UI thread,
 * resolves the URL and file name and hands them to ApkDownloader with a listener that updates the
 * views. A package broadcast receiver is registered in onCreate and unregistered in onStop; it
 * dismisses the dialog once the downloaded package is installed. savePath and saveFileName stay
 * empty until a download finishes, and they gate both the manual install tap and the receiver's
 * package match.
 */
package app.download

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import app.player.ResourceIds

import com.briratro.quickplay.R

import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

/**
 * Constructor values are copied into the nullable listener and activity fields by the init block
 * at the end, so every member reads those fields rather than the parameters.
 */
class DownloadDialog(activity: Activity, private var appName: String, private var appIcon: Int, listener: DownloadListener) :
    AlertDialog(activity, R.style.MyDialog) {
    private val tag = "DownloadDialog"
    private var downloadUrl = ""
    private var listener: DownloadListener? = null
    private var activity: Activity? = null
    /**
     * Empty until onFinish stores the downloader's output location; the install-tip tap checks for
     * the empty value before installing.
     */
    private var savePath = ""
    private var saveFileName = ""
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.download_dialog)
        findViewById<ImageView>(ResourceIds.i_appIcon).setImageResource(appIcon)
        findViewById<TextView>(ResourceIds.tv_appName).text = appName
        val dm = DisplayMetrics()
        // If the activity or its display is unavailable, dm keeps zero heights and the dialog's
        // vertical offset becomes 0.
        if (activity != null && activity!!.windowManager != null) {
            val display = activity!!.windowManager.defaultDisplay
            display?.getMetrics(dm)
        }
        // Place the dialog at the bottom of the screen, full width
        val screenHeight = dm.heightPixels
        val lp = window!!.attributes
        lp.x = 0
        // A y offset equal to the full screen height pushes the dialog toward the bottom edge, and
        // the window stretches across the full width.
        lp.y = screenHeight
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        onWindowAttributesChanged(lp)
        // The dialog cannot be dismissed by touch or back until onFinish makes it cancelable
        // again.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val executorService = Executors.newSingleThreadExecutor()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package broadcasts carry a "package:" data URI, so the filter needs this scheme or no
        // event would match.
        filter.addDataScheme("package")
        activity?.registerReceiver(installReceiver, filter)
        val installTips = findViewById<TextView>(ResourceIds.tv_installTips)
        if (installTips != null) {
            installTips.setOnClickListener {
                // The tap re-runs the installer only after a finished download has stored the path
                // and made the tip visible, which covers a user who closed the first install
                // prompt.
                if (savePath != "" && saveFileName != "" && findViewById<TextView>(ResourceIds.tv_installTips).visibility == View.VISIBLE) {
                    installApk(this@DownloadDialog, savePath, saveFileName)
                }
            }
        }
    }

    private val installReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.data == null) {
                return
            }
            val action = intent.action
            // For a "package:com.example" URI, the scheme-specific part is "com.example", the
            // installed package's name.
            val packageName = intent.data!!.schemeSpecificPart
            Log.i(tag, "app的包名是-------->$packageName")
            // Only the downloaded file's own package counts; other apps' installs are not ours.
            val downloaded = activity?.packageManager?.getPackageArchiveInfo(File(savePath, saveFileName).path, 0)
            if (packageName != downloaded?.packageName) {
                return
            }
            // Both a fresh install and an update over an existing version count as success.
            if (action == Intent.ACTION_PACKAGE_ADDED || action == Intent.ACTION_PACKAGE_REPLACED) {
                Log.i(tag, "安装成功")
                dismiss()
                this@DownloadDialog.listener?.onInstalled()
            }
        }
    }

    /**
     * Callers learn whether the flow ended with an install or was abandoned after a download or
     * install error.
     */
    interface DownloadListener {
        fun onInstalled()
        fun onCancel()
    }

    /** Dismissed: the package events are no longer this dialog's. */
    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(installReceiver)
    }

    /**
     * Used by every error path so that closing the dialog and notifying the caller always happen
     * together.
     */
    fun dismissAndNotify() {
        dismiss()
        listener?.onCancel()
    }

    /**
     * Accepts either a full http(s) URL or a value that AppUpdater expands into one; it must be
     * set before show().
     */
    fun setDownloadUrl(url: String) {
        downloadUrl = url
    }

    override fun show() {
        super.show()
        // The bars are reset on every show so that a reopened dialog does not display the previous
        // run's progress.
        findViewById<ProgressBar>(ResourceIds.p_download).progress = 0
        findViewById<TextView>(ResourceIds.tv_downloadPercentage).text = "0%"
        val timer = Timer()
        // TimerTask runs on a background thread, so the work is posted back with runOnUiThread
        // before any view is touched; cancelling first makes the timer fire only once.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                if (activity != null) {
                    activity!!.runOnUiThread {
                        var apkUrl: String? = ""
                        if (downloadUrl.startsWith("http://")) apkUrl =
                            downloadUrl else if (downloadUrl.startsWith("https://")
                        ) apkUrl = downloadUrl else apkUrl = AppUpdater.instance.buildDownloadUrl(
                            downloadUrl
                        )
                        // The file name is the last path segment. "dl/game" becomes "game.apk",
                        // while "dl/game.apk" is kept as it is.
                        val split = downloadUrl.split("/")
                        var apkName = split[split.size - 1]
                        if (apkName.indexOf(".apk") < 0) {
                            apkName += ".apk"
                        }
                        if (apkUrl != null && apkUrl != "") {
                            // Declared before assignment so that the listener object can pass
                            // itself to the backup download started from its own onError.
                            lateinit var downloadListener : ApkDownloader.DownloadListener
                            downloadListener = object : ApkDownloader.DownloadListener {
                                override fun onFinish(savePath: String, saveFileName: String) {
                                    findViewById<TextView>(ResourceIds.tv_downloadPercentage).setVisibility(
                                        View.VISIBLE
                                    )
                                    findViewById<ProgressBar>(ResourceIds.p_download).setVisibility(
                                        View.VISIBLE
                                    )
                                    if (findViewById<View>(ResourceIds.tv_downloadPercentage) is TextView) {
                                        findViewById<TextView>(ResourceIds.tv_downloadPercentage).text =
                                            "100%"
                                    }
                                    if (findViewById<View>(ResourceIds.p_download) is ProgressBar) {
                                        findViewById<ProgressBar>(ResourceIds.p_download).progress =
                                            100
                                    }
                                    findViewById<TextView>(ResourceIds.tv_installTips).setVisibility(
                                        View.VISIBLE
                                    )
                                    this@DownloadDialog.savePath = savePath
                                    this@DownloadDialog.saveFileName = saveFileName
                                    // After the download finishes, the dialog may be closed, even
                                    // if the user declines the install.
                                    setCanceledOnTouchOutside(true)
                                    setCancelable(true)

                                    installApk(this@DownloadDialog, savePath, saveFileName)
                                }

                                // The float is truncated, not rounded, so 42.9 shows as "42%" and
                                // sets the bar to 42.
                                override fun onProgress(progress: Float) {
                                    findViewById<TextView>(ResourceIds.tv_downloadPercentage).setVisibility(
                                        View.VISIBLE
                                    )
                                    findViewById<ProgressBar>(ResourceIds.p_download).setVisibility(
                                        View.VISIBLE
                                    )
                                    val progressInt = progress.toInt()
                                    if (findViewById<View>(ResourceIds.tv_downloadPercentage) is TextView) {
                                        findViewById<TextView>(ResourceIds.tv_downloadPercentage).text =
                                            "$progressInt%"
                                    }
                                    if (findViewById<View>(ResourceIds.p_download) is ProgressBar) {
                                        findViewById<ProgressBar>(ResourceIds.p_download).progress =
                                            progressInt
                                    }
                                }

                                override fun onError(errorType: Int, e: Exception) {
                                    // On error -2, retry once with the alternative URL
                                    if (errorType == -2) {
                                        // The backup download reuses the same listener and APK
                                        // name, so its progress and completion update this dialog
                                        // exactly as the first attempt did.
                                        val backupUrl = AppUpdater.instance.rewriteUrl(apkUrl!!)
                                        if (backupUrl != null && backupUrl != "") {
                                            ApkDownloader(
                                                activity!!,
                                                "GoogleInstall/",
                                                downloadListener
                                            ).startDownload(backupUrl, apkName)
                                            return
                                        }
                                    }
                                    // Any other error, or a -2 with no usable backup URL, shows
                                    // the error code in a toast and ends the dialog through the
                                    // cancel callback.
                                    e.printStackTrace()
                                    AppUpdater.`showTextToast$default`(
                                        AppUpdater.instance, activity!!,
                                        activity!!.getString(R.string.download_error) + "(" + errorType + ")", 0, 4
                                    )
                                    dismissAndNotify()
                                }
                            }
                            // Downloads go under the "GoogleInstall/" directory argument, and the
                            // listener receives the final path and file name through onFinish.
                            ApkDownloader(
                                activity!!,
                                "GoogleInstall/",
                                downloadListener
                            ).startDownload(apkUrl, apkName)
                        } else {
                            // Without a usable URL nothing is downloaded, and the dialog stays
                            // open.
                            AppUpdater.instance.showToast(activity!!, R.string.no_download_url, Toast.LENGTH_SHORT)
                        }
                    }
                }
            }
        }, 500)
    }

    /**
     * Error codes shown to the user: -2 when building or launching the install intent throws, -3
     * when the downloaded file is missing.
     */
    private fun installApk(downloadDialog: DownloadDialog, savePath: String, saveFileName: String) {
        val file = File(savePath, saveFileName)
        if (file.exists()) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            try {
                // From Android N, a file URI cannot be shared with another app, so a FileProvider
                // content URI is used and read permission is granted to the installer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    Log.e(tag, activity?.packageName)
                    intent.setDataAndType(
                        FileProvider.getUriForFile(
                            activity!!,
                            activity?.packageName + ".fileprovider",
                            file
                        ),
                        "application/vnd.android.package-archive"
                    )
                } else {
                    intent.setDataAndType(
                        Uri.fromFile(file),
                        "application/vnd.android.package-archive"
                    )
                    // The file URI path sets only NEW_TASK, and this assignment replaces the
                    // intent's flags rather than adding to them.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // startActivity is called only if some activity can handle the package-archive
                // intent; otherwise nothing happens and the dialog stays open.
                if (activity!!.getPackageManager().queryIntentActivities(intent, 0).size > 0) {
                    activity!!.startActivity(intent)
                }
            } catch (e: Throwable) {
                Log.e(tag, activity?.getString(R.string.install_error) + "(-2)")
                e.printStackTrace()
                downloadDialog.dismissAndNotify()
                AppUpdater.`showTextToast$default`(
                    AppUpdater.instance, activity!!,
                    activity!!.getString(R.string.install_error) + "(-2)", 0, 4
                )
            }
        } else {
            AppUpdater.`showTextToast$default`(
                AppUpdater.instance, activity!!,
                activity!!.getString(R.string.install_error) + "(-3)", 0, 4
            )
            downloadDialog.dismissAndNotify()
        }
    }

    /**
     * Runs after the property initializers, including installReceiver, and stores the
     * constructor's listener and activity for every later call.
     */
    init {
        this.listener = listener
        this.activity = activity
    }
}
