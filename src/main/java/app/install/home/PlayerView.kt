package app.install.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.download.DownloadDialog
import org.json.JSONArray

/**
 * The speed-up tab.
 */
class PlayerView : BaseDialogFragment() {
    enum class PlayerState { STOP, RUNNING, CLOSE }

    interface PlayerCallback {
        fun onResult(obj: Any?)
    }

    class NiceNode(@JvmField val timeout: Long, @JvmField val port: Int)

    val logTag = "PlayerView"
    @JvmField var context: Context? = null
    @JvmField var state = PlayerState.STOP
    @JvmField var retryCount = 0
    var firstLoad: JSONArray? = null
    var nodeConfig = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context = activity
        return FrameLayout(inflater.context)
    }

    override fun initViews() {
    }

    fun setState(newState: PlayerState) {
        state = newState
    }

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun selectPort(index: Int) {
    }

    fun notifyState(running: Boolean, result: Int?) {
    }

    fun releasePlayer() {
    }

    fun refreshStatus(speed: Int = 0) {
    }

    fun showDownloadDialog(title: String, icon: Int, url: String, listener: DownloadDialog.DownloadListener) {
        val dialog = DownloadDialog(activity!!, title, icon, listener)
        dialog.setDownloadUrl(url)
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun reloadPlayer(view: PlayerView) {
        }

        @JvmStatic
        fun refreshStatus(view: PlayerView, speed: Int, mask: Int) {
            view.refreshStatus(if (mask and 1 != 0) 0 else speed)
        }
    }
}
