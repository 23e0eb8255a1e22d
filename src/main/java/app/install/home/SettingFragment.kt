/*
 * Drives the settings screen: it renders the VIP block from VipManager and UserSession state,
 * routes menu clicks by their numeric view tag, starts customer chat through ChatHelper and keeps
 * an unread red dot current. onCreateView must run first, because it sets the context field and
 * creates helper, which later steps use. onActivityCreated requests VIP data with the fragment's
 * handler, wires the VIP and nickname listeners and renders at once from cached state. When
 * VipManager posts its refresh message, the handler renders again. onResume repeats the VIP
 * request and re-registers the unread listener, which onHiddenChanged also does each time the
 * fragment is shown.
 */
package app.install.home

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.ClipboardManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.moor.imkf.IMChatManager
import com.moor.imkf.utils.MoorUtils
import com.briratro.quickplay.R
import com.briratro.quickplay.SettingActivity
import com.briratro.quickplay.VipActivity

import app.download.AppUpdater
import app.download.DeviceInfo
import app.download.UiState
import app.player.ResourceIds
import app.main.player.UserSession
import app.player.VipManager

import app.support.chat.ChatHelper
import app.support.chat.ChatStartThread
import app.support.chat.ChatStrings

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Stack

import org.json.JSONObject

class SettingFragment : BaseDialogFragment() {

    /**
     * The codes match the integer text stored as each menu view's tag. UNINSTALL and UPDATE have
     * no branch of their own, so like any unknown code they reach the throttled "not open" toast.
     */
    enum class MenuItem private constructor(val code: Int) {
        UNINSTALL(1),
        ISSUE(2),
        SHARE(3),
        SETTING(4),
        UPDATE(5),
        ABOUT(6),
        VIPABOUT(7),
        SERVERAGREEMENT(8),
        PRIVACYPOLICY(9),
        QUESTION(10),
    }

    /**
     * Gates the "not open" toast so that it shows at most once per 2000 ms window.
     */
    var clickEnabled: Boolean

    init {
        clickEnabled = true
        Stack<Any>()
    }

    /**
     * refreshUserView reads resources and colors through this field, the colors with !!, so
     * rendering needs onCreateView to have set it to the activity.
     */
    @JvmField
    var context: Context? = null
    private lateinit var helper: ChatHelper
    /**
     * Bound to the looper of the thread that constructs the fragment; VipManager.requestVipData
     * and a ShowAd host post their messages here.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            handleAdMessage(msg)
            super.handleMessage(msg)
        }
    }

    /**
     * A host activity implementing this receives the fragment's handler so it can post back
     * refresh messages.
     */
    interface ShowAd {
        fun showAd(handler: Handler?)
    }

    /**
     * Does nothing when the activity is null or does not implement ShowAd.
     */
    fun triggerAd() {
        when (activity) {
            is ShowAd -> (activity as ShowAd).showAd(handler)
        }
    }

    /**
     * Only the VipManager refresh message is acted on, while the views are there (onActivityCreated
     * refreshes them when they come back); other messages are passed to the base handler.
     */
    private fun handleAdMessage(message: Message?) {
        if (message?.what == VipManager.getInstance().msgRefresh && view != null) {
            refreshUserView()
        }
    }

    /**
     * Picks one of three layouts. A GUEST sees the VIP box with bindVipDay put in for "%d". A
     * MEMBER with isVip 1 gets the box hidden, gold name colors and an expiry date. Any other
     * MEMBER sees the box with shareVipDay put in. Any other account type updates only the
     * nickname. Both box-showing cases end at the last line, which hides the change-nick icon.
     */
    fun refreshUserView() {
        requireView().findViewById<TextView>(ResourceIds.stUserNickTextView).text = UserSession.getInstance().nick
        if (VipManager.getInstance().accountType == VipManager.AccountType.GUEST.code) {
            this@SettingFragment.requireView().findViewById<RelativeLayout>(ResourceIds.setting_vip_box).visibility = View.VISIBLE
            this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_guest_tip).setText(context?.getResources()?.getString(R.string.setting_vip_guest_tip)?.replace("%d", VipManager.getInstance().bindVipDay.toString()))
            this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_button_txt).text = context?.getResources()?.getString(R.string.setting_vip_guest_btn_txt)
            this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_nick).text = context?.getResources()?.getString(R.string.setting_vip_guest_nick_tip)
            this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.setting_vip_nick_icon).visibility = View.GONE
            this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.di01).visibility = View.VISIBLE
            this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.di02).visibility = View.GONE
            this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.stUserNickTextView).setTextColor(ContextCompat.getColor(context!!,R.color.defaultFont))
            this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_nick).setTextColor(ContextCompat.getColor(context!!,R.color.defaultFont))
        } else if(VipManager.getInstance().accountType == VipManager.AccountType.MEMBER.code){
            if (VipManager.getInstance().isVip.toInt() == 1) {
                this@SettingFragment.requireView().findViewById<RelativeLayout>(ResourceIds.setting_vip_box).visibility = View.GONE
                this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.setting_vip_nick_icon).visibility = View.VISIBLE
                this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.di01).visibility = View.GONE
                this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.di02).visibility = View.VISIBLE
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.stUserNickTextView).setTextColor(ContextCompat.getColor(context!!,R.color.lineyellow1))
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_nick).setTextColor(ContextCompat.getColor(context!!,R.color.lineyellow1))
                // vipAge is treated as seconds and scaled to the milliseconds SimpleDateFormat
                // expects; the result is formatted as yyyy-MM-dd in the default time zone and put
                // in for "%s".
                val vipendtime : Long = VipManager.getInstance().vipAge * 1000L
                val format = SimpleDateFormat("yyyy-MM-dd").format(vipendtime)
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_nick).text =
                    resources.getString(R.string.vip_out_date).replace("%s",format)
                this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.setting_change_nick_iv).visibility = View.VISIBLE
                // Returning here skips the final line, so only a VIP member keeps the change-nick
                // icon visible.
                return
            } else {
                this@SettingFragment.requireView().findViewById<RelativeLayout>(ResourceIds.setting_vip_box).visibility = View.VISIBLE
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_guest_tip).text = context?.getResources()?.getString(R.string.setting_vip_share_tip)?.replace("%d", VipManager.getInstance().shareVipDay.toString())
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_button_txt).text = context?.getResources()?.getString(R.string.setting_vip_share_btn_txt)
                this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.setting_vip_nick_icon).visibility = View.GONE
                this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.di01).visibility = View.VISIBLE
                this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.di02).visibility = View.GONE
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.stUserNickTextView).setTextColor(ContextCompat.getColor(context!!,R.color.defaultFont))
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_nick).setTextColor(ContextCompat.getColor(context!!,R.color.defaultFont))
                this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.setting_vip_nick).text = context?.getResources()?.getString(R.string.setting_vip_guest_nick_tip)
            }
        }else{
            // Unknown account types leave every VIP view as it was last rendered.
            return
        }
        this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.setting_change_nick_iv).visibility = View.GONE
    }

    fun onSettingListItemClick(view: View) {
        // Each clickable item's tag must hold a MenuItem code as text; toString().toInt() throws
        // on a null or non-numeric tag.
        val itemCode = view.getTag().toString().toInt()
        if (itemCode == MenuItem.ISSUE.code) {
            UiState.actions.openIssue(activity!!, 3)
            return
        } else if (itemCode == MenuItem.SHARE.code) {
            val shareUrl = resources.getString(R.string.setting_share_url)
            // If no clipboard service is returned, the click does nothing at all: no copy, no
            // toast, no app launch.
            val clipboard = getContext()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (clipboard != null) {
                clipboard.text = shareUrl
                // The tip toast is posted through ShareTipToastRunnable, and a fixed external
                // app's launcher activity is then opened in a new task; the catch covers that app
                // being absent.
                activity?.runOnUiThread(ShareTipToastRunnable(this))
                try {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.setComponent(ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"))
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: java.lang.Exception) {
                    Log.i("just a tip!", "not install weixin")
                }
            }
            return
        } else {
            if (itemCode == MenuItem.VIPABOUT.code) {
                val intent = Intent(getContext(), VipActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                getContext()?.startActivity(intent)
                return
            } else if (itemCode == MenuItem.SERVERAGREEMENT.code) {
                // The ACTION_MAIN given to the constructor is replaced at once by ACTION_VIEW, so
                // the intent just views the agreement URL from resources.
                var intent = Intent(Intent.ACTION_MAIN)
                intent.setAction(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(resources.getString(R.string.server_agreement_url)))
                startActivity(intent)
                return
            } else if (itemCode == MenuItem.PRIVACYPOLICY.code) {
                var intent = Intent(Intent.ACTION_MAIN)
                intent.setAction(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(resources.getString(R.string.privacy_policy_url)))
                startActivity(intent)
                return
            } else if (itemCode == MenuItem.SETTING.code) {
                val intent = Intent(
                    getContext(),
                    SettingActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                getContext()?.startActivity(intent)
                return
            } else if (itemCode == MenuItem.ABOUT.code) {
                // Any running chat SDK session is ended before the helper is reconfigured for a
                // new one.
                IMChatManager.getInstance().quitSDk()
                val nickname = UserSession.getInstance().nick
                val deviceId = DeviceInfo().getDeviceId(activity!!)
                var customInfo = JSONObject()
                customInfo.put("model", Build.MODEL.toString())
                customInfo.put("brand", Build.BRAND.toString())
                var packageManager: PackageManager = activity!!.packageManager
                var packName: String? = activity!!.packageName
                var version: String? = null
                try {
                    version = packageManager.getPackageInfo(packName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                // If the package lookup failed, version is still null and toString() stores the
                // text "null".
                customInfo.put("client_apk_ver", version.toString())
                customInfo.put("uid", deviceId)
                val customInfoJson = JSONObject()
                // The custom info is serialized, URL-encoded with the platform default charset and
                // nested as a string under "customField".
                customInfoJson.put("customField", URLEncoder.encode(customInfo.toString()))
                helper.sessionId = resources.getString(R.string.sdk_chat_session_id)
                helper.userName = nickname
                helper.userId = deviceId
                helper.customField = customInfoJson.toString()
                // Checked before the loading dialog appears, so without a network only a toast is
                // shown.
                if (!MoorUtils.isNetWorkConnected(helper.context)) {
                    Toast.makeText(helper.context, ChatStrings.notnetwork, Toast.LENGTH_SHORT).show()
                    return
                }
                // show the loading dialog while the chat session is started in the background
                helper.loadingDialog.show(helper.activity.fragmentManager, "")
                ChatStartThread(helper).start()
                return
            } else if (itemCode == MenuItem.QUESTION.code) {
                UiState.actions.openWeb(activity!!)
                return
            } else {
                // The first click shows the toast and starts a 2000 ms timer whose tick interval
                // equals its length, so in effect only onFinish matters and re-enables clicks;
                // clicks in between return silently.
                if (clickEnabled) {
                    clickEnabled = false
                    object : CountDownTimer(2000, 2000) {
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() {
                            clickEnabled = true
                        }
                    }.start()
                    AppUpdater.instance.showToast(activity!!, R.string.tip_unopen, Toast.LENGTH_SHORT)
                    return
                }
                return
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.context = activity
        // A new ChatHelper is built for every new view, and updateRedDot and the ABOUT branch both
        // need it to exist.
        helper = ChatHelper(activity)
        return inflater.inflate(R.layout.setting_fragment, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // The red dot is updated only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            updateRedDot()
        }
    }

    override fun onResume() {
        super.onResume()
        // getContext()!! as Activity throws if the fragment is detached; the request's result
        // comes back through handler and re-renders the VIP block.
        VipManager.getInstance().requestVipData(getContext()!! as Activity, handler)
        this@SettingFragment.updateRedDot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun releaseViews() {
    }

    /**
     * Renders once from the cached singletons straight away, since the VIP data requested here
     * reaches the view only later through handler.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        VipManager.getInstance().requestVipData(getContext()!! as Activity, handler)
        this@SettingFragment.requireView().findViewById<TextView>(ResourceIds.stUserNickTextView).text = UserSession.getInstance().nick
        this@SettingFragment.requireView().findViewById<LinearLayout>(ResourceIds.setting_vip_button).setOnClickListener(LoginClickListener(this))
        this@SettingFragment.requireView().findViewById<ImageView>(ResourceIds.setting_change_nick_iv).setOnClickListener(ShareClickListener(this))
        refreshUserView()
    }

    /**
     * Registers a new listener on every call, from onResume and from each unhide.
     */
    fun updateRedDot() {
        helper.addUnreadListener(object : ChatHelper.UnreadListener {
            override fun onChanged(count: Int) {
                // The callback may fire after the view is gone, so the lookup is null-safe and
                // then skipped.
                val tipView =  this@SettingFragment.view?.findViewById<ImageView>(ResourceIds.image_red)
                if (tipView != null) {
                    // A count of 0 uses INVISIBLE, which keeps the dot's layout space; any other
                    // count shows it.
                    tipView.visibility = if (count == 0) View.INVISIBLE else View.VISIBLE
                }
            }
        })
    }


}
