/*
 * Drives the speed-up tab from STOP through connecting to RUNNING: startPlayer fetches the area's
 * nodes, probe times the first node's ports, connect fetches the connect data and the VPN consent,
 * and onActivityResult starts MyVpnService. The vpn_started and vpn_stopped broadcasts reaching
 * vpnReceiver move state, and refreshStatus redraws the whole page from state, connecting,
 * connected and retryCount. The tick runnable repaints the ring and stats every 200 ms while
 * connecting or running. While the speed-up runs, ConnectionMonitor reports through notifyState,
 * onConnected and giveUp.
 */
package app.install.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import app.download.AppUpdater
import app.download.CircleSpinAnimator
import app.download.DeviceInfo
import app.download.DownloadDialog
import app.download.HttpUtils
import app.download.SpeedLightAnimator
import app.download.ThirdAppDownloadDialog
import app.download.UiState
import app.main.player.UserSession
import app.player.ResourceIds
import app.player.VipManager
import com.briratro.quickplay.R
import com.briratro.quickplay.service.MyVpnService
import com.briratro.quickplay.utils.RoundProgressBar
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * The speed-up tab. Start fetches the picked area's nodes (NodeListCallback; an area VipManager
 * refuses gets the speed dialog instead), probes the first node's ports (PingCallback ->
 * FastestNodeCallback), asks for the connect data and the VPN consent and starts MyVpnService.
 * The page follows vpn_started / vpn_stopped; while running it shows its stats, checks the
 * connection (ConnectionMonitor) and offers the third-party app the connect data names.
 */
class PlayerView : BaseDialogFragment() {
    /**
     * Nothing in this class sets CLOSE; here it only selects the closing tip in refreshStatus.
     */
    enum class PlayerState { STOP, RUNNING, CLOSE }

    /**
     * Lets probe hand the chosen port to connect; result is Any?, so the receiver casts it.
     */
    interface PlayerCallback {
        fun onResult(result: Any?)
    }

    /** A probed port and the time its answer took. */
    class NiceNode(@JvmField val timeout: Long, @JvmField val port: Int)

    val logTag = "PlayerView"
    /**
     * Set to the activity in onCreate and never cleared, so callbacks that arrive late still have
     * a Context.
     */
    @JvmField var context: Context? = null
    @JvmField var state = PlayerState.STOP
    /**
     * Checked by RetryAttempt against MAX_RETRIES, shown in the retry tip, and reset to 0 by
     * onStarted.
     */
    @JvmField var retryCount = 0
    /** The picked area's nodes. */
    var nodes: JSONArray? = null
    /** The connect data of the speed-up: turnInfo, proxyWhiteList, app. */
    var nodeConfig = ""

    /**
     * find's lookups by view id; it must be emptied when the layout goes, or find would return
     * views of the old layout.
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Main-looper handler, so tick touches the views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Index into R.array.speed_areas; it is a fragment field, so it outlives the view, and
     * onViewCreated restores the spinner to it.
     */
    private var areaIndex = 0
    /** From the start tap until vpn_started or a failure. */
    private var connecting = false
    /** A connectivity check got through since vpn_started. */
    private var connected = false
    /**
     * The node being connected; connect overwrites its port, and it is sent whole as the "node"
     * extra.
     */
    private var node: JSONObject? = null
    /**
     * Sent with closeconn; vpn_started may replace it with the id the service reports.
     */
    private var connNodeId = ""
    /** The chosen port's probe time; null when the node's own port was taken unprobed. */
    private var delay: Long? = null
    /**
     * checks and lost count connectivity checks and failed checks since vpn_started, giving the
     * loss rate.
     */
    private var checks = 0
    private var lost = 0
    /**
     * elapsedRealtime, so changes to the wall clock do not distort the running time.
     */
    private var startedAt = 0L
    private var progress = 0
    private var monitor: ConnectionMonitor? = null
    private var circle: CircleSpinAnimator? = null
    private var light: SpeedLightAnimator? = null

    private val vpnReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // The filter admits only vpn_started and vpn_stopped, so any action other than
            // vpn_started is handled as a stop.
            if (intent.action == "vpn_started") onStarted(intent.getStringExtra("connNodeId")) else onStopped()
        }
    }

    /** Moves the ring while connecting and the running time while running. */
    private val tick = object : Runnable {
        override fun run() {
            // Grows 2 per 200 ms tick from 0 up to 90, which takes 45 ticks (9 s); only onStarted
            // sets 100.
            if (connecting && progress < 90) progress += 2
            (find(ResourceIds.rp_speedup) as RoundProgressBar?)?.progress = progress
            showStats()
            // The chain ends by itself when neither connecting nor running; both starters remove
            // it before posting, so only one chain runs.
            if (connecting || state == PlayerState.RUNNING) handler.postDelayed(this, 200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is attached in onCreate, so activity is present here.
        val ctx = activity!!
        context = ctx
        val filter = IntentFilter("vpn_started")
        filter.addAction("vpn_stopped")
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(vpnReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ctx.registerReceiver(vpnReceiver, filter)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.player_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Same array startPlayer indexes with areaIndex, so the spinner position and the area sent
        // to the server agree.
        val areas = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.speed_areas))
        areas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = find(ResourceIds.s_selectArea) as Spinner
        spinner.adapter = areas
        spinner.setSelection(areaIndex)
        spinner.onItemSelectedListener = SpinnerItemListener(this)
        find(ResourceIds.b_startVpn)!!.setOnClickListener { startPlayer() }
        find(ResourceIds.b_stopVpn)!!.setOnClickListener(StopPlaybackClickListener(this))
        find(ResourceIds.b_install_bugu2)!!.setOnClickListener(BuguUpdateButtonListener(this))
        find(ResourceIds.b_wakeup_app)!!.setOnClickListener { openApp() }
        val background = find(ResourceIds.i_speedBg) as ImageView
        circle = CircleSpinAnimator(find(ResourceIds.i_speedCircle) as ImageView, background)
        light = SpeedLightAnimator(find(ResourceIds.i_speedLight) as ImageView, background)
        // The view exists only from here on, so the page first shows the progress and state kept
        // in the fields.
        refreshStatus(progress)
        // a speed-up still running from before answers with vpn_started
        context!!.sendBroadcast(Intent("state_vpn").setPackage(context!!.packageName))
    }

    override fun releaseViews() {
        // refreshStatus calls spin only when spinning differs from connecting, so the flag is
        // cleared before the animator is dropped.
        circle?.spinning = false
        circle = null
        light = null
        viewCache.clear()
    }

    /**
     * Undoes onCreate and start: stops the checks, ends the tick chain and unregisters the
     * receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        monitor?.stop()
        handler.removeCallbacks(tick)
        context?.unregisterReceiver(vpnReceiver)
    }

    private fun find(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // A missing view or id returns null without caching it, so a later call looks again.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    /**
     * setState and setRetryCount redraw at once with the current progress.
     */
    fun setState(newState: PlayerState) {
        state = newState
        refreshStatus(progress)
    }

    fun setRetryCount(count: Int) {
        retryCount = count
        refreshStatus(progress)
    }

    /** The area picked in the spinner. */
    fun selectArea(index: Int) {
        areaIndex = index
    }

    private fun startPlayer() {
        // Ignores taps while running, closing or already connecting, so a double tap does not
        // start two requests.
        if (state != PlayerState.STOP || connecting) return
        val area = resources.getStringArray(R.array.speed_areas)[areaIndex]
        // A refused area shows the speed dialog instead, and connecting stays false.
        if (!VipManager.getInstance().isCountryAllowed(area)) {
            VipManager.getInstance().showSpeedDialog(activity!!)
            return
        }
        connecting = true
        // Cleared so the delay reads "--" until a probe for this start chooses a port.
        delay = null
        refreshStatus(0)
        // Removing before posting keeps a single tick chain even if one is still queued.
        handler.removeCallbacks(tick)
        handler.post(tick)
        // NodeListCallback gets a failure lambda that ends connecting and a success lambda that
        // probes; probe reads nodes, so the list must be in nodes before the success lambda runs.
        HttpUtils.request(context, "POST", "nodelist", JSONObject().put("area", area),
            NodeListCallback(this, { stopConnecting() }, { probe() }))
    }

    private fun stopConnecting() {
        connecting = false
        refreshStatus(0)
    }

    /** Probes the first node on the node list's ports; none answering leaves the node's own port. */
    private fun probe() {
        // Requires at least one node in nodes; only the first node is probed.
        val node = nodes!!.getJSONObject(0)
        this.node = node
        // Ref holders let the PingCallbacks and the FastestNodeCallback share one list and
        // counters from their own threads.
        val results = Ref.ObjectRef<ArrayList<NiceNode>>()
        results.element = ArrayList()
        // Gets the node's own port as its fallback and passes the chosen port to connect with the
        // probe results.
        val next = FastestNodeCallback(node.getInt("port"), object : PlayerCallback {
            override fun onResult(result: Any?) = connect(result as Int, results.element)
        })
        val ports = UiState.jsonData.getJSONArray("ports")
        // With no ports configured, no request is sent, and FastestNodeCallback receives the empty
        // list at once.
        if (ports.length() == 0) {
            next.onResult(results.element)
            return
        }
        // Every PingCallback shares remaining, which starts at the port count, and the one start
        // time used to measure answers.
        val remaining = Ref.IntRef()
        remaining.element = ports.length()
        val startTime = Ref.LongRef()
        startTime.element = System.currentTimeMillis()
        val address = node.getString("server")
        for (i in 0 until ports.length()) {
            val index = Ref.ObjectRef<Int>()
            index.element = i
            val port = ports.getInt(i)
            // One plain GET per port, with no body and no extra headers, to the node's server
            // address.
            HttpUtils.sendHttp("GET", "http://$address:$port/", null, HashMap(),
                PingCallback(address, index, remaining, next, results, startTime, port))
        }
    }

    /** Asks for the node's connect data on the port, then for the VPN consent. */
    private fun connect(port: Int, probes: ArrayList<NiceNode>) {
        // Returns if no node was probed.
        val node = node ?: return
        // The probe time of the chosen port: probes [(120 ms, port 8080)] with port 8080 give 120;
        // a port that no probe answered gives null, shown as "--".
        delay = probes.firstOrNull { it.port == port }?.timeout
        connNodeId = node.getString("node_id")
        // Writes the chosen port into node, so the "node" extra sent to the service carries it.
        node.put("port", port)
        val params = JSONObject().put("node_id", connNodeId).put("port", port)
        HttpUtils.request(context, "POST", "speedup", params, object : HttpUtils.SuccessCallback {
            override fun onSuccess(result: String) {
                val reply = JSONObject(result)
                // Any code but 200 ends the attempt and returns the page to its start button.
                if (reply.get("code") != 200) {
                    stopConnecting()
                    return
                }
                // Kept as text and parsed again by onActivityResult, showApp and openApp.
                nodeConfig = reply.getJSONObject("data").toString()
                // prepare returns an Intent when the user must still grant VPN consent, and null
                // when consent is already given.
                val consent = VpnService.prepare(context)
                if (consent != null) {
                    startActivityForResult(consent, VPN_CONSENT)
                } else {
                    // Already granted: the same path as a consent dialog that returned RESULT_OK.
                    onActivityResult(VPN_CONSENT, Activity.RESULT_OK, null)
                }
            }

            override fun onError(code: Int, e: Exception) = stopConnecting()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, and results that arrive after connecting has ended.
        if (requestCode != VPN_CONSENT || !connecting) return
        if (resultCode != Activity.RESULT_OK) {
            // On refusal, releasePlayer sends stop_vpn and closes the server session before the
            // page returns to idle.
            releasePlayer()
            stopConnecting()
            return
        }
        val ctx = context!!
        // nodeConfig must hold proxyWhiteList and turnInfo, or getJSONArray or getJSONObject
        // throws here.
        val config = JSONObject(nodeConfig)
        ctx.startService(Intent(ctx, MyVpnService::class.java)
            .putExtra("uid", DeviceInfo().getUserId(ctx))
            .putExtra("alterid", UserSession.getInstance().alterId)
            .putExtra("proxyWhiteList", config.getJSONArray("proxyWhiteList").toString())
            .putExtra("turnInfo", config.getJSONObject("turnInfo").toString())
            .putExtra("node", node.toString()))
    }

    /** vpn_started: from this start, or from a speed-up still running (state_vpn). */
    private fun onStarted(nodeId: String?) {
        // Only a stopped page takes vpn_started, so a repeated broadcast, such as the answer to
        // state_vpn, does not reset a running session.
        if (state != PlayerState.STOP) return
        connecting = false
        connected = false
        // A null id keeps the one connect already set.
        if (nodeId != null) connNodeId = nodeId
        checks = 0
        lost = 0
        retryCount = 0
        // The running time, checks, losses and retries all count from this moment.
        startedAt = SystemClock.elapsedRealtime()
        // A fresh monitor for every start; releasePlayer stops and drops it.
        monitor = ConnectionMonitor(this).also { it.start() }
        handler.removeCallbacks(tick)
        handler.post(tick)
        // Set before setState, so the redraw shows a full ring.
        progress = 100
        setState(PlayerState.RUNNING)
    }

    /** vpn_stopped while running: the service ended by itself (the VPN permission withdrawn). */
    private fun onStopped() {
        // Only a running page reacts; a stop while idle or connecting is ignored.
        if (state != PlayerState.RUNNING) return
        // releasePlayer stops the checks and still sends stop_vpn and closeconn, so the server
        // session ends even when the service ended by itself.
        releasePlayer()
        progress = 0
        setState(PlayerState.STOP)
    }

    /** A round of checks got its first answer. */
    fun onConnected() {
        // Reports after a stop are ignored; connected stays true until releasePlayer clears it.
        if (state != PlayerState.RUNNING) return
        connected = true
        refreshStatus(progress)
    }

    /** Every round of checks failed. */
    fun giveUp() {
        // Returns without a toast or a stop once the fragment has no activity.
        AppUpdater.instance.showToast(activity ?: return, R.string.speed_fail, Toast.LENGTH_SHORT)
        // Uses the stop button's own handler, so giving up takes the same path as a user stop.
        StopPlaybackClickListener(this).onClick(null)
    }

    /** A connectivity check's outcome (PingTask): result 0 when it got through, null when not. */
    fun notifyState(running: Boolean, result: Int?) {
        // Reports from a check that is no longer running are dropped and do not count.
        if (!running) return
        checks++
        if (result == null) lost++
        showStats()
    }

    /** Ends the speed-up: its checks, the service (stop_vpn) and the server's session (closeconn). */
    fun releasePlayer() {
        // The monitor is stopped first, so no check reports arrive after the stop.
        monitor?.stop()
        monitor = null
        connected = false
        val ctx = context ?: return
        // setPackage keeps the broadcast within this app.
        ctx.sendBroadcast(Intent("stop_vpn").setPackage(ctx.packageName))
        // No callback is given, so the reply is never read; connNodeId is "" if no start ever set
        // it.
        HttpUtils.request(ctx, "POST", "closeconn", JSONObject().put("node_id", connNodeId), null)
    }

    /** Shows the page for its state, with the ring at progress. */
    fun refreshStatus(progress: Int = 0) {
        // Stored even without a view, so onViewCreated draws the latest value later.
        this.progress = progress
        if (view == null) return
        val running = state == PlayerState.RUNNING
        // Idle means stopped and not connecting, the only time the area and start button can be
        // used.
        val idle = state == PlayerState.STOP && !connecting
        (find(ResourceIds.rp_speedup) as RoundProgressBar).progress = progress
        find(ResourceIds.s_selectArea)!!.isEnabled = idle
        find(ResourceIds.b_startVpn)!!.visibility = if (idle) View.VISIBLE else View.GONE
        find(ResourceIds.b_stopVpn)!!.visibility = if (running) View.VISIBLE else View.GONE
        find(ResourceIds.l_speedInfo)!!.visibility = if (running) View.VISIBLE else View.GONE
        find(ResourceIds.i_speedCircleSucc)!!.visibility = if (running) View.VISIBLE else View.INVISIBLE
        // The connecting circle is faded by alpha rather than visibility, so it keeps its place in
        // the layout.
        find(ResourceIds.i_speedCircle)!!.alpha = if (connecting) 1f else 0f
        val circle = circle
        // spin is called only when spinning flips, so repeated redraws do not restart the
        // animation.
        if (circle != null && circle.spinning != connecting) {
            circle.spinning = connecting
            circle.spin()
        }
        val speedLight = find(ResourceIds.i_speedLight)!!
        if (!running) {
            speedLight.clearAnimation()
            speedLight.visibility = View.INVISIBLE
        } else if (speedLight.animation == null) {
            speedLight.visibility = View.VISIBLE
            light?.blink(500)
        }
        (find(ResourceIds.tv_tips) as TextView).text = when {
            connecting -> getString(R.string.speed_tips_connecting)
            state == PlayerState.STOP -> getString(R.string.speed_tips_stop)
            state == PlayerState.CLOSE -> getString(R.string.speed_tips_closing)
            connected -> getString(R.string.speed_tips_running)
            retryCount > 0 -> getString(R.string.speed_tips_retry, retryCount)
            else -> getString(R.string.speed_tips_checking)
        }
        showStats()
        showApp()
    }

    private fun showStats() {
        if (view == null || state != PlayerState.RUNNING) return
        // Whole seconds since vpn_started: 3725 s becomes 01:02:05 below.
        val seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000
        (find(ResourceIds.tv_networkDelay) as TextView).text = getString(R.string.speed_delay, delay?.let { "$it ms" } ?: "--")
        (find(ResourceIds.tv_packetLossRate) as TextView).text = getString(R.string.speed_loss, if (checks == 0) "--" else "${lost * 100 / checks}%")
        (find(ResourceIds.tv_speed_time) as TextView).text = getString(R.string.speed_time,
            String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
    }

    /** The running speed-up's third-party app: open it, or download it when it isn't installed. */
    private fun showApp() {
        // The app object is read only while running and when connect data is present; otherwise
        // the icon and button are hidden.
        val app = if (state == PlayerState.RUNNING && nodeConfig != "") JSONObject(nodeConfig).optJSONObject("app") else null
        val icon = find(ResourceIds.i_speedAppLog) as ImageView
        val button = find(ResourceIds.b_wakeup_app) as TextView
        icon.visibility = if (app == null) View.GONE else View.VISIBLE
        // The button always shares the icon's visibility.
        button.visibility = icon.visibility
        if (app == null) return
        icon.setImageResource(AppUpdater.instance.getDrawableId(context!!, app.getString("icon")))
        // The label depends on whether the package is installed now, so a redraw after an install
        // switches it to open.
        val action = if (isInstalled(app.getString("package"))) R.string.speed_app_open else R.string.speed_app_download
        button.text = getString(action, app.getString("name"))
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    private fun isInstalled(packageName: String): Boolean = try {
        context!!.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun openApp() {
        val ctx = context ?: return
        val app = JSONObject(nodeConfig).optJSONObject("app") ?: return
        if (isInstalled(app.getString("package"))) {
            // An installed app with no launch intent is left unopened.
            ctx.packageManager.getLaunchIntentForPackage(app.getString("package"))?.let { startActivity(it) }
            return
        }
        // Ref holders give DownloadCallback the app name and icon id.
        val name = Ref.ObjectRef<String>()
        name.element = app.getString("name")
        val icon = Ref.IntRef()
        icon.element = AppUpdater.instance.getDrawableId(ctx, app.getString("icon"))
        val dialog = ThirdAppDownloadDialog(ctx, name.element, icon.element, app.getString("size"), app.getString("download_path"))
        // RefreshCallback redraws the page after the install, so the button becomes open.
        dialog.mPositiveListener = DownloadCallback(this, name, icon, RefreshCallback(this))
        dialog.show()
    }

    fun showDownloadDialog(title: String, icon: Int, url: String, listener: DownloadDialog.DownloadListener) {
        // Needs an attached fragment; activity!! throws otherwise.
        val dialog = DownloadDialog(activity!!, title, icon, listener)
        dialog.setDownloadUrl(url)
        dialog.show()
    }

    companion object {
        /**
         * The request code tying VpnService.prepare's consent result to onActivityResult.
         */
        private const val VPN_CONSENT = 1
        /** Failed rounds of checks retried before the speed-up is given up. */
        const val MAX_RETRIES = 3

        /** The third-party app was installed (RefreshCallback): the page shown again. */
        @JvmStatic
        fun reloadPlayer(view: PlayerView) {
            // Redraws with the current progress, so the ring does not move.
            view.refreshStatus(view.progress)
        }

        @JvmStatic
        fun refreshStatus(view: PlayerView, progress: Int, mask: Int) {
            // Bit 1 of mask resets the ring: mask 3 gives 0, mask 2 keeps progress.
            view.refreshStatus(if (mask and 1 != 0) 0 else progress)
        }
    }
}
