/*
 * Parses the node-list HTTP response into the owning PlayerView and reports the outcome through
 * exactly one of two callbacks. On code 200 it stores the "nodes" array on the owner, copies an
 * optional "alterid" into UserSession, puts "ports" into UiState.jsonData and clears
 * owner.nodeConfig. It then calls successCallback only when at least one node arrived. A transport
 * error, any other code or a JSON parse failure ends in failCallback instead.
 */
package app.install.home

import android.app.Activity
import android.util.Log
import android.widget.Toast

import com.briratro.quickplay.R

import app.download.AppUpdater
import app.download.HttpUtils
import app.download.UiState
import app.main.player.UserSession
import app.player.VipManager

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class NodeListCallback(
    private val owner: PlayerView,
    private val failCallback: () -> Unit,
    private val successCallback: () -> Unit
) : HttpUtils.SuccessCallback {

    override fun onError(code: Int, e: Exception) {
        Log.i(owner.logTag, "getNodeList fail code:$code")
        failCallback()
    }

    override fun onSuccess(result: String) {
        try {
            val root = JSONObject(result)
            val code = root.get("code")
            // code comes from root.get as Any, so this matches only a JSON integer 200; a string
            // "200" or 200.0 falls to the failure branch.
            if (code == 200) {
                val data = root.getJSONObject("data")
                owner.nodes = data.getJSONArray("nodes")
                if (data.has("alterid")) {
                    UserSession.getInstance().alterId = data.getLong("alterid")
                }
                var ports = JSONArray()
                if (data.has("ports")) {
                    ports = data.getJSONArray("ports")
                }
                // Written even when absent, so ports left from an earlier response are replaced by
                // an empty array.
                UiState.jsonData.put("ports", ports)
                owner.nodeConfig = ""
                val nodes = owner.nodes

                // A 200 response with an empty nodes array still counts as failure, with a toast
                // shown first.
                if (nodes == null || nodes.length() < 1) {
                    Log.i(owner.logTag, "无节点信息")
                    AppUpdater.instance.showToast(owner.activity!!, R.string.speededup_fail_no_node, Toast.LENGTH_SHORT)
                    failCallback()
                } else {
                    successCallback()
                }
            } else {
                var msg = ""
                if (root.has("data")) {
                    val data = root.getJSONObject("data")
                    if (data.has("msg")) {
                        msg = data.getString("msg")
                    }
                }
                Log.i(owner.logTag, "getNodeList fail code:$code, msg:$msg")
                failCallback()
                // failCallback has already run before the speed dialog opens for code 10105.
                if (code == 10105) {
                    VipManager.getInstance().showSpeedDialog(owner.activity as Activity)
                }
            }
            return
        } catch (e: JSONException) {
            e.printStackTrace()
            failCallback()
        }
    }

}
