/*
 * Drives a screen that checks, downloads and installs a fixed set of five Google service packages
 * and shows the state of each one. Update info from the server feeds checkStatus, which reads
 * installed versions on a single-thread executor and posts StatusUpdateTask back through the
 * handler. refreshItemState rebuilds pendingQueue, and installAll and processPendingQueue then
 * work through it one item at a time. A package broadcast receiver closes each step: an added
 * package triggers another status check that continues the queue, and a removed package releases
 * an item that had to be uninstalled first. onActivityCreated must run first, because it creates
 * the executor and the holders and registers the receiver.
 */
package app.install.home

import android.annotation.SuppressLint
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.huawei.android.app.admin.DevicePackageManager
import com.huawei.android.app.admin.DeviceRestrictionManager
import com.briratro.quickplay.MainActivity
import com.briratro.quickplay.R
import com.briratro.quickplay.service.HuaWeiDeviceReceiver
import app.download.DownloadCallback as ApkDownloadCallback
import app.download.ApkDownloader
import app.download.AppUpdater
import app.download.DeviceInfo
import app.download.DownloadDialog
import app.download.DownloadViewHolder
import app.download.HttpUtils
import app.download.JsonConfig
import app.download.RootChecker
import app.download.UiState
import app.player.ConfigHelper
import app.player.ResourceIds
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Besides the install flow, the screen shows the device model, Android version, root status and
 * brand logo, and it can use device admin to lift Google restrictions.
 */
class HomeFragment : BaseDialogFragment() {

    /**
     * Lookups are cached per id. onDestroyView and releaseViews drop the entries, so a new view
     * hierarchy is never served views from an old one.
     */
    private val viewCache = HashMap<Int, View?>()
    private var mContext: Context? = null
    /**
     * Server data keyed by item key. Each entry's "state" (compared with 1, 2 and 3) and
     * "down_path" decide whether refreshItemState queues an install, shows an update tip or asks
     * for an uninstall. It stays null until the first successful requestUpdateInfo.
     */
    private var versionInfo: JSONObject? = null
    /**
     * Created in onActivityCreated. Being single-threaded, it runs queued StatusCheckTask
     * instances one after another.
     */
    private var executor: ExecutorService? = null
    /**
     * True while the uninstall of a "-2" item is awaited. The PACKAGE_REMOVED branch of the
     * receiver consumes it and resumes the queue.
     */
    private var pendingInstall: Boolean = false
    /**
     * Counts installs begun with startInstall that have not yet ended through a package-added
     * broadcast, a timeout or a failure. While it is above zero, status checks show the installing
     * text.
     */
    private var installingCount: Int = 0
    /**
     * Created on first use in onActivityResult.
     */
    private var restrictionManager: DeviceRestrictionManager? = null
    /**
     * Created on first use in installApk, for silent installs only.
     */
    private var packageManager: DevicePackageManager? = null
    /**
     * devicePolicyManager and adminComponent are assigned only in onActivityResult. Until that has
     * run, installApk never takes the silent path.
     */
    private var devicePolicyManager: DevicePolicyManager? = null
    private var adminComponent: ComponentName? = null
    private val logTag = "HomeFragment"
    private val deviceInfo = DeviceInfo()
    private val configHelper: ConfigHelper = ConfigHelper.getInstance()
    /**
     * Handler() binds to the looper of the thread that creates the fragment. Status results and
     * install timeouts are posted here so they touch views on that thread.
     */
    private val handler: Handler = Handler()
    /**
     * Cleared after the first StatusUpdateTask, so only the first all-installed result moves the
     * listener to position 1.
     */
    private var firstLoad = true
    /**
     * Holds ArrayList items of the form [package name, status, optional download path]. Status
     * "-1" means download and install, "-2" means uninstall first, and any other value (an
     * installed version) is skipped. Every StatusUpdateTask rebuilds it.
     */
    private val pendingQueue = ArrayList<Any>()
    /**
     * The fragment has no view at construction, so findCachedView returns null here.
     * onActivityCreated looks both views up again.
     */
    private var onekeyInstall: Button? = findCachedView(ResourceIds.b_onekey_install) as Button?
    private var statetext: TextView? = findCachedView(ResourceIds.b_text_state) as TextView?
    private val timeoutTasks = HashMap<String, Runnable>()
    /**
     * True for an item while a single install started by startInstall is under way.
     * refreshItemState and updateItemState leave such items alone.
     */
    private val installingFlags = HashMap<String, Boolean>()
    /**
     * View holders for the five items, keyed by the same names that versionInfo and
     * configHelper.keyOf use.
     */
    private val installItems = HashMap<String, DownloadViewHolder>()
    /**
     * Used both to send the device-admin activation request and to recognise its result.
     */
    private val REQUEST_CODE = 1001

    /**
     * Opens a DownloadDialog. The fragment must be attached, because activity is dereferenced with
     * !!.
     */
    fun showDownloadDialog(title: String, type: Int, message: String, listener: DownloadDialog.DownloadListener) {
        val dialog = DownloadDialog(activity!!, title, type, listener)
        dialog.setDownloadUrl(message)
        dialog.show()
    }

    /**
     * Runs once update info arrives and swaps every item's loading spinner for its status icon,
     * the reverse of what onActivityCreated sets up.
     */
    private fun hideLoadingViews() {
        for (id in listOf(ResourceIds.p_loading_GoogleServerFrame, ResourceIds.p_loading_GoogleAccountManager, ResourceIds.p_loading_GooglePlayService, ResourceIds.p_loading_GooglePlayStore, ResourceIds.p_loading_GooglePlayGames)) {
            (findCachedView(id) as ProgressBar?)?.visibility = View.INVISIBLE
        }
        for (id in listOf(ResourceIds.i_status_GoogleServerFrame, ResourceIds.i_status_GoogleAccountManager, ResourceIds.i_status_GooglePlayService, ResourceIds.i_status_GooglePlayStore, ResourceIds.i_status_GooglePlayGames)) {
            (findCachedView(id) as ImageView?)?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns null while the fragment has no view. A null lookup is stored but treated as missing,
     * so it is retried on the next call.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache[id] = cached
        }
        return cached
    }

    /**
     * The host activity is kept as mContext before inflating. Later methods dereference it with
     * !!, so they rely on this having run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = activity
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    /**
     * Builds the screen: holders for the five items, the server request, the one-key button state,
     * device details, click listeners and the package receiver.
     */
    @SuppressLint("ResourceType")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onekeyInstall = findCachedView(ResourceIds.b_onekey_install) as Button?
        statetext = findCachedView(ResourceIds.b_text_state) as TextView?
        executor = Executors.newSingleThreadExecutor()
        // Each item gets a holder, a cleared installing flag and a no-op timeout, so map lookups
        // for these five keys never return null.
        installItems["GoogleServerFrame"] = DownloadViewHolder("GoogleServerFrame", findCachedView(ResourceIds.v_state_GoogleServerFrame) as TextView, findCachedView(ResourceIds.p_download_GoogleServerFrame) as ProgressBar, findCachedView(ResourceIds.i_status_GoogleServerFrame) as ImageView, findCachedView(ResourceIds.v_update_GoogleServerFrame) as TextView)
        installingFlags["GoogleServerFrame"] = false
        timeoutTasks["GoogleServerFrame"] = Runnable { }
        installItems["GooglePlayService"] = DownloadViewHolder("GooglePlayService", findCachedView(ResourceIds.v_state_GooglePlayService) as TextView, findCachedView(ResourceIds.p_download_GooglePlayService) as ProgressBar, findCachedView(ResourceIds.i_status_GooglePlayService) as ImageView, findCachedView(ResourceIds.v_update_GooglePlayService) as TextView)
        installingFlags["GooglePlayService"] = false
        timeoutTasks["GooglePlayService"] = Runnable { }
        installItems["GooglePlayStore"] = DownloadViewHolder("GooglePlayStore", findCachedView(ResourceIds.v_state_GooglePlayStore) as TextView, findCachedView(ResourceIds.p_download_GooglePlayStore) as ProgressBar, findCachedView(ResourceIds.i_status_GooglePlayStore) as ImageView, findCachedView(ResourceIds.v_update_GooglePlayStore) as TextView)
        installingFlags["GooglePlayStore"] = false
        timeoutTasks["GooglePlayStore"] = Runnable { }
        installItems["GoogleAccountManager"] = DownloadViewHolder("GoogleAccountManager", findCachedView(ResourceIds.v_state_GoogleAccountManager) as TextView, findCachedView(ResourceIds.p_download_GoogleAccountManager) as ProgressBar, findCachedView(ResourceIds.i_status_GoogleAccountManager) as ImageView, findCachedView(ResourceIds.v_update_GoogleAccountManager) as TextView)
        installingFlags["GoogleAccountManager"] = false
        timeoutTasks["GoogleAccountManager"] = Runnable { }
        installItems["GooglePlayGames"] = DownloadViewHolder("GooglePlayGames", findCachedView(ResourceIds.v_state_GooglePlayGames) as TextView, findCachedView(ResourceIds.p_download_GooglePlayGames) as ProgressBar, findCachedView(ResourceIds.i_status_GooglePlayGames) as ImageView, findCachedView(ResourceIds.v_update_GooglePlayGames) as TextView)
        installingFlags["GooglePlayGames"] = false
        timeoutTasks["GooglePlayGames"] = Runnable { }
        // The app's own update check runs only after update info has loaded.
        requestUpdateInfo { AppUpdater.instance.checkUpdate(activity!!, false) }
        // Any count other than five installed entries shows the install tips and the alternative
        // button text. Exactly five hides the button and shows the OK state.
        if (configHelper.getInstalledVersions(mContext!!).size != 5) {
            (findCachedView(ResourceIds.text_installtips) as TextView).text = mContext!!.resources.getString(R.string.install_tips2)
            val button = onekeyInstall
            if (button != null) {
                button.text = mContext!!.resources.getString(R.string.onekey_install2)
            }
        } else {
            onekeyInstall?.visibility = View.INVISIBLE
            (findCachedView(ResourceIds.installtips_layout) as ConstraintLayout).visibility = View.INVISIBLE
            statetext!!.setText(R.string.btn_state_ok)
        }
        // The spinners stay visible until hideLoadingViews runs on a successful update response.
        for (id in listOf(ResourceIds.p_loading_GoogleServerFrame, ResourceIds.p_loading_GoogleAccountManager, ResourceIds.p_loading_GooglePlayService, ResourceIds.p_loading_GooglePlayStore, ResourceIds.p_loading_GooglePlayGames)) {
            (findCachedView(id) as ProgressBar?)?.visibility = View.VISIBLE
        }
        for (id in listOf(ResourceIds.i_status_GoogleServerFrame, ResourceIds.i_status_GoogleAccountManager, ResourceIds.i_status_GooglePlayService, ResourceIds.i_status_GooglePlayStore, ResourceIds.i_status_GooglePlayGames)) {
            (findCachedView(id) as ImageView?)?.visibility = View.GONE
        }
        (findCachedView(ResourceIds.v_text_phoneModel) as TextView).text = getString(R.string.phone_model) + ":" + Build.MODEL
        val versionText = "Android :" + deviceInfo.androidVersion() + " | "
        // Root detection: test-keys build, Superuser.apk, su binaries, then root authorization
        val rootChecker = RootChecker()
        val buildTags = Build.TAGS
        val isTestKeys = if (buildTags != null && buildTags.contains("test-keys")) {
            Log.i(rootChecker.tag, "buildTags=$buildTags")
            true
        } else {
            false
        }
        // The first positive check wins. checkGetRootAuth decides only when checkSuCommand returns
        // false, and a true checkSuCommand counts as rooted.
        val rooted: Boolean
        if (isTestKeys) {
            Log.e(rootChecker.tag, "")
            rooted = true
        } else {
            // Any exception while checking the file counts as the file not being found.
            val hasSuperuserApk = try {
                if (File("/system/app/Superuser.apk").exists()) {
                    Log.i(rootChecker.tag, "/system/app/Superuser.apk exist")
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
            if (hasSuperuserApk) {
                Log.e(rootChecker.tag, "")
                rooted = true
            } else if (rootChecker.checkSuPaths()) {
                Log.e(rootChecker.tag, "")
                rooted = true
            } else if (!rootChecker.checkSuCommand()) {
                Log.e(rootChecker.tag, "checkGetRootAuth")
                rooted = rootChecker.checkGetRootAuth()
            } else {
                Log.e(rootChecker.tag, "")
                rooted = true
            }
        }
        (findCachedView(ResourceIds.v_text_sysversion) as TextView).text = versionText + getString(if (rooted) R.string.had_root else R.string.not_root)
        // Lower-cased to match the keys of the "brands" object. It is null when Build.BRAND is
        // null.
        val brand = Build.BRAND?.toLowerCase()
        val brandConfig = JsonConfig.getInstance()
        // The brands config is loaded only once. Later calls reuse the data already held by the
        // JsonConfig singleton.
        if (!brandConfig.data.has("brands")) {
            brandConfig.load(mContext!!, "brands", "sz_name")
        }
        // A missing or malformed "brands" entry leaves brands null, so no logo is looked up.
        val brands: JSONObject? = try {
            brandConfig.data?.getJSONObject("brands")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Stays 0 unless a drawable is resolved. At 0 or below, the upper-cased brand name is
        // shown as text instead of the logo, so exactly one of the two is visible.
        var logoRes = 0
        if (brands != null && brands.has(brand)) {
            val brandObject = brands.getJSONObject(brand)
            if (brandObject.has("sz_logo")) {
                try {
                    logoRes = AppUpdater.instance.getDrawableId(mContext!!, brandObject.getString("sz_logo"))
                } catch (e: Exception) {
                    e.printStackTrace()
                    logoRes = 0
                }
                if (logoRes > 0) {
                    (findCachedView(ResourceIds.i_phoneModel) as ImageView).setImageResource(logoRes)
                }
            }
        }
        (findCachedView(ResourceIds.i_phoneModel) as ImageView).visibility = if (logoRes > 0) View.VISIBLE else View.INVISIBLE
        (findCachedView(ResourceIds.tv_phoneModel) as TextView).text = brand.toString().toUpperCase()
        (findCachedView(ResourceIds.tv_phoneModel) as TextView).visibility = if (logoRes <= 0) View.VISIBLE else View.INVISIBLE
        onekeyInstall?.setOnClickListener(WarningClickListener(this))
        (findCachedView(ResourceIds.v_text_FAQ) as TextView?)?.setOnClickListener(FaqClickListener(0, this))
        (findCachedView(ResourceIds.v_text_FAQ2) as ImageView?)?.setOnClickListener(FaqClickListener(1, this))
        (findCachedView(ResourceIds.b_install_bugu) as Button?)?.setOnClickListener(BuguUpdateClickListener(this))
        // Package added and removed broadcasts drive the install flow. The receiver is registered
        // on mContext and unregistered in onDestroy, so both must use the same context.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        mContext!!.registerReceiver(installReceiver, filter)
    }

    /**
     * Handles the result of the device-admin activation request. It acts only on RESULT_OK with
     * the matching request code and a passing brand check. With admin active, it clears the Play
     * Store, Google account and auto-sync restrictions. Otherwise it asks for activation again
     * with the same code, so the answer comes back here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE
            && ("".equals(Build.BRAND, true) || "".equals(Build.MANUFACTURER, true))) {
            if (devicePolicyManager == null) devicePolicyManager = mContext?.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            if (adminComponent == null) adminComponent = ComponentName(mContext!!, HuaWeiDeviceReceiver::class.java)
            if (devicePolicyManager!!.isAdminActive(adminComponent!!)) {
                if (restrictionManager == null) restrictionManager = DeviceRestrictionManager()
                // A failing restriction call is only logged, and the calls after it in the block
                // are skipped.
                try {
                    restrictionManager!!.setGooglePlayStoreDisabled(adminComponent, false)
                    restrictionManager!!.setGoogleAccountDisabled(adminComponent, false)
                    restrictionManager!!.setGoogleAccountAutoSyncDisabled(adminComponent, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in onActivityCreated; mContext must still be set at
        // this point.
        mContext!!.unregisterReceiver(installReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so the references are dropped.
        viewCache.clear()
    }

    /**
     * Reads installed versions on the executor thread, then hands them to StatusUpdateTask on the
     * handler's thread. mode 1 makes the result continue a one-key install while items remain.
     */
    inner class StatusCheckTask(private val mode: Int) : Runnable {
        override fun run() {
            val packageStates = configHelper.getInstalledVersions(mContext!!)
            handler.post(StatusUpdateTask(packageStates))
        }

        /**
         * Rebuilds pendingQueue from scratch and updates each item's icons. The checks are
         * separate ifs rather than ||, so all five items are refreshed and queued even after one
         * reports a change.
         */
        inner class StatusUpdateTask(private val packageStates: HashMap<Any, Any>) : Runnable {
            override fun run() {
                Log.i(logTag, packageStates.toString())
                pendingQueue.clear()
                var hasChanges = refreshItemState(packageStates, configHelper.packageNameOf("GoogleServerFrame")!!, false)
                if (refreshItemState(packageStates, configHelper.packageNameOf("GooglePlayService")!!, false)) {
                    hasChanges = true
                }
                if (refreshItemState(packageStates, configHelper.packageNameOf("GooglePlayStore")!!, false)) {
                    hasChanges = true
                }
                if (refreshItemState(packageStates, configHelper.packageNameOf("GoogleAccountManager")!!, false)) {
                    hasChanges = true
                }
                if (refreshItemState(packageStates, configHelper.packageNameOf("GooglePlayGames")!!, false)) {
                    hasChanges = true
                }
                // Priority order: installs under way first, then missing or to-be-removed items,
                // then the all-fine state. Example: a package-added broadcast during installAll
                // leads to checkStatus(1); if one item is still missing, that check ends here and
                // installAll takes the next queue item.
                if (installingCount > 0) {
                    statetext?.setText(R.string.btn_state_installing)
                } else if (hasChanges) {
                    if (mode == 1) {
                        installAll()
                    } else {
                        onekeyInstall!!.visibility = View.VISIBLE
                        (findCachedView(ResourceIds.installtips_layout) as ConstraintLayout).visibility = View.VISIBLE
                        statetext!!.text = ""
                    }
                } else {
                    statetext!!.setText(R.string.btn_state_ok)
                    if (firstLoad) {
                        // Only the first check moves the listener to position 1 when everything is
                        // installed.
                        listener?.onPositionSelected(1)
                    }
                }
                firstLoad = false
            }
        }
    }

    /**
     * Handles package broadcasts; the package name is the scheme-specific part of the "package:"
     * data URI. ACTION_PACKAGE_REPLACED is also delivered, but it matches neither branch below.
     */
    private val installReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.data == null) return
            val action = intent.action
            val packageName = intent.data!!.schemeSpecificPart
            if (action == Intent.ACTION_PACKAGE_ADDED) {
                // keyOf maps a package name to an item key. For packages outside the set it
                // returns an empty key, which the checks below test for.
                val pkgKey = configHelper.keyOf(packageName)
                installItems[pkgKey]?.setProgressVisible(View.GONE)
                // Lowering the state to 1 stops refreshItemState from flagging the fresh install
                // for update or removal again.
                if (versionInfo != null && pkgKey != "") {
                    val versionData = versionInfo!!.get(pkgKey) as JSONObject
                    if (versionData.getInt("state") > 1) {
                        versionData.put("state", 1)
                    }
                }
                // A value of 0 tells updateItemState to mark success and continue the one-key
                // queue through checkStatus(1). A value of 1 only triggers a plain recheck.
                var stateFeedback = if (installingCount > 0) 1 else 0
                if (installingFlags[pkgKey] != null && installingFlags[pkgKey] == true) {
                    // a single install (startInstall) is done: counted out here, as updateItemState
                    // cancels the timeout that would have done it
                    installingFlags[pkgKey] = false
                    if (installingCount > 0) installingCount--
                    stateFeedback = 1
                }
                updateItemState(stateFeedback, packageName)
                return
            }
            if (action == Intent.ACTION_PACKAGE_REMOVED) {
                Log.i(logTag, "" + pendingInstall)
                val pkgKey = configHelper.keyOf(packageName)
                if (pkgKey == "") return
                if (installingFlags[pkgKey] != null && installingFlags[pkgKey] == true) {
                    // After an item is removed during its own single install, its flag is cleared
                    // 5 seconds later if it is still set.
                    handler.postDelayed({
                        if (installingFlags[pkgKey] != null && installingFlags[pkgKey] == true) {
                            installingFlags[pkgKey] = false
                        }
                    }, 5000L)
                }
                if (pendingInstall) {
                    pendingInstall = false
                    // the old version is gone, so the queued item can now be downloaded
                    val queueItem = pendingQueue[0] as ArrayList<*>
                    // Only the status slot changes: [pkg, "-2", path] becomes [pkg, "-1", path],
                    // which processPendingQueue then removes from the queue and downloads.
                    pendingQueue[0] = queueItem.mapIndexed { index, value -> if (index == 1) "-1" else value }
                    processPendingQueue()
                } else {
                    // An ordinary removal marks the item with a warning and fetches update info
                    // again.
                    updateItemState(1, packageName)
                    requestUpdateInfo { }
                }
            }
        }
    }

    /**
     * Empties the view cache when the views are released.
     */
    override fun releaseViews() {
        viewCache.clear()
    }

    /**
     * Starts the one-key install from the queue built by the last status check. All flags are
     * cleared so that refreshItemState handles every item again.
     */
    fun installAll() {
        onekeyInstall?.visibility = View.INVISIBLE
        (findCachedView(ResourceIds.installtips_layout) as ConstraintLayout).visibility = View.INVISIBLE
        statetext?.setText(R.string.btn_state_installing)
        for ((_, holder) in installItems) {
            holder.updateState(View.GONE, null, false)
        }
        for (key in installingFlags.keys.toList()) {
            installingFlags[key] = false
        }
        processPendingQueue()
    }

    /**
     * Works on the head of pendingQueue only. Example: for [[a, "-1", p], [b, "7"]], item a is
     * removed and downloaded. Its package-added broadcast then leads to checkStatus(1), which
     * rebuilds the queue, and b is skipped as already installed. A "-2" head stays in place while
     * its uninstall runs.
     */
    fun processPendingQueue() {
        if (pendingQueue.size > 0) {
            val item = pendingQueue[0] as ArrayList<*>
            val status = item[1] as String
            if (status == "-1") {
                pendingQueue.removeAt(0)
                // Both a timeout and a failure end in a status check. A successful install is
                // noticed through the receiver instead.
                downloadAndInstall(item, { checkStatus() }, { checkStatus() })
            } else if (status == "-2") {
                // an incompatible version has to be uninstalled first
                pendingInstall = true
                AppUpdater.instance.uninstallPackage(mContext!!, item[0].toString())
            } else {
                pendingQueue.removeAt(0)
                processPendingQueue()
            }
        } else {
            // An empty queue means nothing is left to install, so the OK state is shown.
            statetext?.text = getString(R.string.btn_state_ok)
        }
    }

    /**
     * item[0] is the package name and item[2] the optional download path. If the key has no
     * holder, nothing happens and neither callback runs.
     */
    fun downloadAndInstall(item: ArrayList<*>, onTimeout: () -> Unit, onFailure: () -> Unit) {
        val downloadPath = if (item.size > 2) item[2].toString() else ""
        val key = configHelper.keyOf(item[0].toString())
        val holder = installItems[key]
        if (holder != null) {
            val hostActivity: Activity = activity!!
            val downLoadApkListener = object : DownloadViewHolder.StateListener {
                // For a single install, a forced refresh updates the item's icons without adding
                // to the queue. Then the APK is installed and a 10-second timeout is armed; the
                // package-added path cancels it through updateItemState.
                override fun onFileReady(savePath: String, saveFileName: String) {
                    if (installingFlags[key] != null && installingFlags[key] == true) {
                        val packageStates = configHelper.getInstalledVersions(mContext!!)
                        refreshItemState(packageStates, item[0].toString(), true)
                    }
                    installApk(savePath, saveFileName, false)
                    // Stored under the key so that updateItemState and startInstall can cancel
                    // this exact runnable.
                    timeoutTasks[key!!] = Runnable { onTimeout() }
                    handler.postDelayed(timeoutTasks[key!!]!!, 10000L)
                }

                override fun onFailed(code: Int) {
                    onFailure()
                }
            }
            holder.statusImage.visibility = View.GONE
            holder.updateTips.visibility = View.GONE
            val apkName = holder.appName
            Log.i(holder.logTag, "packageName = $apkName")
            if (apkName !== "") {
                // Announces the APK name to the host with a "downloadAPK" broadcast before the
                // download starts.
                val intent = Intent("downloadAPK")
                intent.putExtra("apkFileName", apkName)
                hostActivity.sendBroadcast(intent)
                // These ObjectRef holders are shared with ApkDownloadCallback. callbackRef is
                // filled with the callback itself once it has been created.
                val downloadUrl = Ref.ObjectRef<String?>()
                downloadUrl.element = ""
                val fileName = Ref.ObjectRef<String>()
                fileName.element = ""
                downloadUrl.element = AppUpdater.instance.buildDownloadUrl(downloadPath)
                // The file name is the last path segment, with ".apk" appended when absent. For
                // example, "dl/gsf" becomes "gsf.apk", while "dl/gms.apk" stays as it is.
                val pathParts = downloadPath.split("/")
                fileName.element = pathParts[pathParts.size - 1]
                if (fileName.element.indexOf(".apk") < 0) {
                    fileName.element = fileName.element + ".apk"
                }
                val url = downloadUrl.element
                if (url != null && url != "") {
                    val callbackRef = Ref.ObjectRef<ApkDownloadCallback?>()
                    callbackRef.element = null
                    val callback = ApkDownloadCallback(holder, downLoadApkListener, downloadUrl, hostActivity, callbackRef, fileName)
                    callbackRef.element = callback
                    // While isDownloading is set, updateItemState skips this item.
                    holder.isDownloading = true
                    ApkDownloader(hostActivity, "GoogleInstall/", callback).startDownload(downloadUrl.element, fileName.element)
                } else {
                    AppUpdater.instance.showToast(hostActivity, R.string.no_download_url, Toast.LENGTH_SHORT)
                    // Failure code 1 means no download URL and 0 means no app name; both end in
                    // onFailure.
                    downLoadApkListener.onFailed(1)
                }
            } else {
                downLoadApkListener.onFailed(0)
            }
        }
    }

    /**
     * Posts device details to the server. On a 200 response it stores versionInfo, the warning
     * flag and the download URL list, then runs checkStatus, hides the loading views and calls
     * onLoaded. Any other code, a parse error or a request error changes nothing, so the spinners
     * stay and onLoaded is not called.
     */
    fun requestUpdateInfo(onLoaded: () -> Unit) {
        try {
            val params = JSONObject()
            params.put("cpu", Build.CPU_ABI)
            params.put("", deviceInfo.androidVersion())
            params.put("client_ver", configHelper.getClientVersion(mContext!!))
            HttpUtils.request(mContext, "POST", "updateinfo", params, object : HttpUtils.SuccessCallback {
                override fun onSuccess(result: String) {
                    try {
                        val response = JSONObject(result)
                        // JSONObject.get returns a boxed value, so this matches only when the code
                        // parses as the integer 200.
                        if (response.get("code") == 200) {
                            val data = response.getJSONObject("data")
                            versionInfo = data.getJSONObject("")
                            UiState.jsonData.put("is_warning", data.getInt("is_warning"))
                            val downloadUrlList = data.getJSONArray("download_url")
                            AppUpdater.urlArray = downloadUrlList
                            checkStatus()
                            hideLoadingViews()
                            onLoaded()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onError(code: Int, e: Exception) {
                    // failures are ignored
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Installs a downloaded APK silently through Huawei device admin when the conditions allow,
     * otherwise through the system installer intent. skipSilentInstall is true only on the retry
     * after a failed silent attempt.
     */
    fun installApk(savePath: String, fileName: String, skipSilentInstall: Boolean) {
        val file = File(savePath, fileName)
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_VIEW)
        var silentInstall = false
        try {
            val cachePath = mContext!!.cacheDir.path + "/" + fileName
            // Huawei devices with an active device admin install without user interaction
            if (!skipSilentInstall && deviceInfo.isHuawei() && adminComponent != null && devicePolicyManager != null
                && devicePolicyManager!!.isAdminActive(adminComponent!!)) {
                // Below Q, the silent installer gets the original path. From Q on, the file is
                // first copied into the cache directory, and the silent path is used only if that
                // copy exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    silentInstall = true
                } else {
                    val sourcePath = savePath + fileName
                    try {
                        File(sourcePath)
                        val input = FileInputStream(sourcePath)
                        val output = FileOutputStream(cachePath)
                        // Copies in 1 KB chunks until read returns -1. A copy error is only
                        // logged; without a cached copy, the code falls through to the installer
                        // intent.
                        val buffer = ByteArray(1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (-1 == read) {
                                break
                            }
                            output.write(buffer, 0, read)
                        }
                        input.close()
                        output.flush()
                        output.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (File(cachePath).exists()) {
                        silentInstall = true
                    }
                }
            }
            if (silentInstall) {
                val installPath: String
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, the installer gets a content URI for the cached copy, made
                    // readable to the "android" package through the grant.
                    val contentUri = FileProvider.getUriForFile(mContext!!, mContext!!.packageName + ".fileprovider", File(cachePath))
                    MainActivity.instance.appContext.grantUriPermission("android", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    installPath = contentUri.toString()
                } else {
                    installPath = savePath + fileName
                }
                if (packageManager == null) packageManager = DevicePackageManager()
                packageManager!!.installPackage(adminComponent, installPath)
                // Returns right after handing off the silent install; its outcome arrives later as
                // a package broadcast.
                return
            }
            // From N on, file URIs may not be passed to other apps, so a FileProvider URI with a
            // read grant is used. Older versions get a file URI plus FLAG_ACTIVITY_NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                Log.i(logTag, mContext!!.packageName)
                intent.setDataAndType(FileProvider.getUriForFile(mContext!!, mContext!!.packageName + ".fileprovider", file), "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // The installer is started only if some activity resolves the intent; otherwise
            // nothing happens.
            if (mContext!!.packageManager.queryIntentActivities(intent, 0).size > 0) {
                mContext!!.startActivity(intent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any failure during a silent attempt retries once with the silent path skipped. A
            // failure on the intent path is only logged.
            if (silentInstall) {
                installApk(savePath, fileName, true)
            }
        }
    }

    /**
     * Click handler whose view tag holds the item key; versionInfo must already be loaded. An item
     * in remove state is queued at the head as "-2" and uninstalled. Otherwise a warning dialog
     * comes first when is_warning is 1, and then the single install starts.
     */
    fun onUpdateClick(view: View) {
        val packageName = view.tag.toString()
        if (installItems[packageName] == null) return
        if (installItems[packageName]?.isRemoveState!!) {
            val appPackage = configHelper.packageNameOf(packageName)
            val versionData = versionInfo!!.get(packageName) as JSONObject
            val downloadPath = versionData.getString("down_path")
            val item = ArrayList<Any?>()
            item.add(appPackage)
            item.add("-2")
            item.add(downloadPath)
            // queued first: once the old version is gone, the receiver installs the new one
            pendingQueue.add(0, item)
            pendingInstall = true
            AppUpdater.instance.uninstallPackage(mContext!!, item[0].toString())
        } else {
            var needsWarning = false
            if (UiState.jsonData.has("is_warning") && UiState.jsonData.getInt("is_warning") == 1) {
                needsWarning = true
            }
            if (needsWarning) {
                AppUpdater.instance.showWarningDialog(activity!!, { startInstall(packageName) }, "", "")
            } else {
                startInstall(packageName)
            }
        }
    }

    /**
     * Installs one item outside the queue. The flag and count are raised before the download, so
     * status checks leave this item alone.
     */
    fun startInstall(packageName: String) {
        val appPackage = configHelper.packageNameOf(packageName)
        val versionData = versionInfo!!.get(packageName) as JSONObject
        val downloadPath = versionData.getString("down_path")
        val item = ArrayList<Any?>()
        item.add(appPackage)
        item.add("-1")
        item.add(downloadPath)
        installingFlags[packageName] = true
        installingCount++
        val timeoutTask = timeoutTasks[packageName]
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask)
            if (installingCount > 1) {
                installingCount--
            }
        }
        onekeyInstall?.visibility = View.INVISIBLE
        (findCachedView(ResourceIds.installtips_layout) as ConstraintLayout).visibility = View.INVISIBLE
        statetext?.setText(R.string.btn_state_installing)
        // A timeout counts the install out. A failure also clears the flag. Success is handled by
        // the receiver.
        downloadAndInstall(item, {
            installingCount--
            checkStatus()
        }, {
            installingFlags[packageName] = false
            installingCount--
            checkStatus()
        })
    }

    /**
     * Shows the checking state on the UI thread, then queues a StatusCheckTask on the executor
     * created in onActivityCreated. With mode 1, the result continues installAll.
     */
    fun checkStatus(mode: Int = 0) {
        activity?.runOnUiThread {
            onekeyInstall?.visibility = View.INVISIBLE
            (findCachedView(ResourceIds.installtips_layout) as ConstraintLayout).visibility = View.INVISIBLE
            statetext?.setText(R.string.btn_state_check)
        }
        executor!!.execute(StatusCheckTask(mode))
    }

    /**
     * Acts only for known keys whose flag is false and whose holder is not downloading. It resets
     * the item's views and cancels its timeout. A successId of 0 shows a tick and calls
     * checkStatus(1); any other value shows a warning and calls checkStatus(0).
     */
    fun updateItemState(successId: Int, packageName: String?) {
        val key = configHelper.keyOf(packageName!!)
        if (installingFlags[key] != null && installingFlags[key] != true) {
            val holder = installItems[key] ?: return
            if (holder.isDownloading) return
            installItems[key]?.setProgressVisible(View.GONE)
            installItems[key]?.statusImage?.visibility = View.VISIBLE
            installItems[key]?.updateState(View.GONE, null, false)
            val timeoutTask = timeoutTasks[key]
            if (timeoutTask != null) handler.removeCallbacks(timeoutTask)
            installItems[key]?.statusImage?.visibility = View.VISIBLE
            if (successId == 0) {
                installItems[key]?.statusImage?.setImageResource(R.drawable.icon_tick)
                checkStatus(1)
            } else {
                installItems[key]?.statusImage?.setImageResource(R.drawable.icon_warning)
                checkStatus(0)
            }
        }
    }

    /**
     * Sets one item's icon and tips and, unless force is set, appends [packageName, status,
     * optional path] to pendingQueue. Returns true when the package is missing or its state is 3.
     * Items in the middle of a single install are skipped unless force is set.
     */
    fun refreshItemState(packageStates: HashMap<Any, Any>, packageName: String, force: Boolean): Boolean {
        val key = configHelper.keyOf(packageName)
        var needsInstall = false
        if (installItems[key] == null) return false
        if (installingFlags[key] != null && installingFlags[key] == true && !force) return false
        installItems[key]?.setProgressVisible(View.GONE)
        installItems[key]?.statusImage?.visibility = View.VISIBLE
        installItems[key]?.updateState(View.GONE, null, false)
        val installedVersion = packageStates[packageName]
        val item = ArrayList<Any?>()
        item.add(packageName)
        val downloadPath: String
        // A missing package gets status "-1". It gets a download path only when its versionInfo
        // state is above 1.
        if (installedVersion == null) {
            installItems[key]?.statusImage?.setImageResource(R.drawable.icon_warning)
            item.add("-1")
            if (versionInfo != null) {
                val versionData = versionInfo!!.get(configHelper.keyOf(packageName)) as JSONObject
                downloadPath = if (versionData.getInt("state") > 1) versionData.getString("down_path") else ""
            } else {
                downloadPath = ""
            }
            needsInstall = true
        } else {
            installItems[key]?.statusImage?.setImageResource(R.drawable.icon_tick)
            // An installed package gets its version string as status, so processPendingQueue skips
            // it; only state 3 turns the status into "-2". Example: version "20" with state 2
            // gives [pkg, "20", path] plus an update tip and returns false. With state 3 it gives
            // [pkg, "-2", path] and returns true.
            var status = installedVersion.toString()
            if (versionInfo != null) {
                val versionData = versionInfo!!.get(configHelper.keyOf(packageName)) as JSONObject
                val state = versionData.getInt("state")
                if (state == 2) {
                    downloadPath = versionData.getString("down_path")
                    installItems[key]?.updateState(View.VISIBLE, mContext, false)
                } else if (state == 3) {
                    downloadPath = versionData.getString("down_path")
                    installItems[key]?.statusImage?.setImageResource(R.drawable.icon_warning)
                    installItems[key]?.updateState(View.VISIBLE, mContext, true)
                    status = "-2"
                    needsInstall = true
                } else {
                    downloadPath = ""
                }
            } else {
                downloadPath = ""
            }
            item.add(status)
        }
        // Without a path the item has only two entries, and downloadAndInstall then works with an
        // empty path.
        if (downloadPath != "") {
            item.add(downloadPath)
        }
        if (!force) {
            pendingQueue.add(item)
        }
        return needsInstall
    }
}
