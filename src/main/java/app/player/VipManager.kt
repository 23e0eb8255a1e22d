/*
 * Holds one shared record of the user's account type, VIP flag, VIP age, server config and
 * restricted country list, and acts on it. requestVipData and bindMobile post to the server
 * through HttpUtils. Their nested callbacks parse the JSON reply, write results into the shared
 * instance through getInstance() and notify the caller's Handler with the message codes declared
 * here. showSpeedDialog and isCountryAllowed read that state, so they reflect the last successful
 * refresh, or the defaults before one: guest, non-VIP, empty config.
 */
package app.player

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import app.download.AppUpdater
import app.download.HttpUtils
import app.download.MessageDialog
import app.download.UiState
import app.install.home.SettingFragment.ShowAd
import com.briratro.quickplay.LoginActivity
import com.briratro.quickplay.R
import org.json.JSONArray
import org.json.JSONObject

class VipManager private constructor(){
    /**
     * Compared against AccountType codes: 0 is GUEST, 1 is MEMBER, and any other value matches
     * neither branch below.
     */
    @JvmField var accountType = 0
    /**
     * Checked only against 0: zero means not VIP, and any other value counts as VIP.
     */
    @JvmField var isVip: Byte = 0
    @JvmField var vipAge = 0
    /**
     * Replaced as a whole by cfg_data on each refresh that carries it, and read through bindVipDay
     * and shareVipDay.
     */
    var configData = JSONObject()
    @JvmField var restrictedCountries = JSONArray()
    /**
     * Handler message codes matched against Message.what by receiving handlers, so they must stay
     * distinct.
     */
    @JvmField val msgRefresh = 10001
    val msgSmsCountdown = 10002
    @JvmField val msgLogin = 10003
    @JvmField val msgReserved = 10004
    @JvmField var msgMemberReady = 10005


    enum class AccountType(@JvmField val code: Int) {
        GUEST(0),MEMBER(1)
    }

    /**
     * Picks the text and confirm action by account state. Guest: desc_1 with %d replaced by
     * bindVipDay, and confirm opens login. Non-VIP member: desc_2 with shareVipDay, and confirm
     * shows an ad. Any other state, such as a VIP member, keeps the initial desc_1 with its %d
     * unreplaced and the login action.
     */
    fun showSpeedDialog(activity: Activity) {
        var message = activity.resources.getString(R.string.vip_speed_dialog_desc_1)
        var showLogin = true
        if (getInstance().accountType == AccountType.GUEST.code) {
            message = activity.resources.getString(R.string.vip_speed_dialog_desc_1)
            message = message.replace("%d", getInstance().bindVipDay.toString())
            showLogin = true
        } else if (getInstance().accountType == AccountType.MEMBER.code && getInstance().isVip.toInt() == 0) {
            message = activity.resources.getString(R.string.vip_speed_dialog_desc_2)
            message = message.replace("%d", getInstance().shareVipDay.toString())
            showLogin = false
        }
        val title = activity.resources.getString(R.string.vip_speed_dialog_title)
        val cancelText = activity.resources.getString(R.string.cancel)
        val okText = activity.resources.getString(R.string.ok)
        val resultListener: MessageDialog.ResultListener =
            SpeedDialogListener(showLogin, activity)


        val dialog = MessageDialog(activity,title,message,cancelText,okText,R.layout.speed_vip_dialog,resultListener)
        dialog.cancelable = false
        dialog.show()
    }

    /**
     * Acts on confirm only, and a cancel result does nothing. SINGLE_TOP reuses a LoginActivity
     * already on top of the stack instead of stacking another. The ad branch runs only when the
     * activity implements ShowAd.
     */
    class SpeedDialogListener(private val showLogin: Boolean, private val activity: Activity): MessageDialog.ResultListener {
            override fun onResult(isConfirm:Boolean) {
                if (isConfirm) {
                if (showLogin) {
                    val intent: Intent = Intent(activity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    activity.startActivity(intent)
                } else {
                    if (activity is ShowAd) {
                        (activity as ShowAd).showAd(null)
                    }
                }
            }
        }
    }

    /**
     * A listed country blocks only non-VIP users. With the country in restrictedCountries, a guest
     * or a member with isVip 0 gets false and a member with isVip 1 gets true. Any unlisted
     * country gets true. Each entry is cast to String, so a non-string entry throws.
     */
    fun isCountryAllowed(country: String): Boolean {
        var isContains = false
        for (i in 0 until restrictedCountries.length()) {
            if (restrictedCountries.get(i) as String == country) {
                isContains = true
                break
            }
        }
        if (isContains) {
            if (accountType == AccountType.GUEST.code || (accountType == AccountType.MEMBER.code && isVip.toInt() == 0)) {
                return false
            }
        }
        return true
    }

    /**
     * Both day counts fall back to 0 when the config lacks the key, so the dialog text then shows
     * 0.
     */
    val bindVipDay: Int
        get() = if (configData.has("bind_vip_day")) {
            configData.getInt("bind_vip_day")
        } else 0

    val shareVipDay: Int
        get() = if (configData.has("share_vip_day")) {
            configData.getInt("share_vip_day")
        } else 0

    fun requestVipData(activity: Activity, handler: Handler?) {
        // Skips the call while the named timer is reported running and starts it before sending,
        // so rapid repeat calls send one request.
        if (UiState.actions.isTimerRunning("requestVipData")) return
        UiState.actions.startTimer("requestVipData", 2000)
        try {
            HttpUtils.request(activity, "POST", "refreshvip", JSONObject(), RefreshVipCallback(handler))
        } catch (e: java.lang.Exception) {
            AppUpdater.instance.showToast(activity, R.string.check_your_network, 0)
        }
    }

    fun bindMobile(activity: Activity, handler: Handler, mobileNum: String) {
        try {
            val data = JSONObject()
            data.put("mobile_num", mobileNum)
            data.put("sms_code", -1)
            HttpUtils.request(activity, "POST", "bindmobile", data, BindMobileCallback(handler))
        } catch (e: java.lang.Exception) {
            AppUpdater.instance.showToast(activity, R.string.check_your_network, 0)
        }
    }

    /**
     * Only a reply with code 200 changes state, and only keys present in data overwrite their
     * fields, so missing keys keep earlier values. With a handler, msgRefresh follows each such
     * update, then msgMemberReady if the stored account is a non-VIP member. A parse error is
     * printed, and fields already written stay.
     */
    class RefreshVipCallback( private val handler: Handler?): HttpUtils.SuccessCallback {
        override fun onSuccess(result: String?) {
            try {
                val jsonObj = JSONObject(result)
                val code = jsonObj["code"]
                val msg = jsonObj.getString("msg")
                if (code == 200) {
                    val data = jsonObj.getJSONObject("data")
                    if (data.has("acctype")) {
                        getInstance().accountType = data.getInt("acctype")
                    }
                    if (data.has("is_vip")) {
                        getInstance().isVip = data.getInt("is_vip").toByte()
                    }
                    if (data.has("vip_age")) {
                        getInstance().vipAge = data.getInt("vip_age")
                    }
                    if (data.has("cfg_data")) {
                        getInstance().configData = data.getJSONObject("cfg_data")
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(getInstance().msgRefresh)
                        if (getInstance().accountType == AccountType.MEMBER.code) {
                            if (getInstance().isVip.toInt() == 0) {
                                handler.sendEmptyMessage(getInstance().msgMemberReady)
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun onError(errorCode: Int, e: Exception?) {}
    }

    /**
     * On code 200, posts msgSmsCountdown whose obj is the countdown length in seconds: cd_time
     * from the reply, or 30 when absent. LoginActivity's handler casts obj to Int, which both
     * values are.
     */
    class BindMobileCallback(private val handler: Handler): HttpUtils.SuccessCallback {
        override fun onSuccess(result: String?) {
            try {
                val jsonObj = JSONObject(result)
                if (jsonObj["code"] == 200) {
                    val data = jsonObj.getJSONObject("data")
                    val message = Message()
                    message.what = getInstance().msgSmsCountdown
                    message.obj = 30
                    if (data.has("cd_time")) {
                        message.obj = data.getInt("cd_time")
                    }
                    handler.sendMessage(message)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        override fun onError(errorCode: Int, e: Exception?) {}
    }

    /**
     * Holder's instance is created on first access and cached by the lazy delegate. getInstance()
     * therefore returns one shared VipManager, and the private constructor leaves no other way to
     * make one.
     */
    companion object {
        // Holder 类是延迟加载的
        private object Holder {
            // 这里是共享的单例数据
            val instance = VipManager()
        }
        private object InstanceFactory: () -> VipManager {
            override fun invoke(): VipManager {
                return Holder.instance
            }
        }
        private val lazyInstance: VipManager by lazy(InstanceFactory)
        /**
         * Lets Java callers write VipManager.getInstance().
         */
        @JvmStatic
        fun getInstance():VipManager{
            return lazyInstance
        }
    }
}
