/*
 * Logs the user in by phone number. The login button asks VipManager to send a code, and the reply
 * comes back through handler as a countdown message that opens SmsCodeDialog. A login message on
 * the same handler closes the dialogs and this screen. handler is bound to the looper of the
 * thread that builds the activity, which is where countdownEndTime is written.
 */
package com.briratro.quickplay

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import app.player.BaseActivity
import app.player.VipManager
import app.download.AppUpdater
import app.download.SmsCodeDialog
import app.download.UiState

/**
 * The countdown end is kept in seconds so a second tap on the login button can reopen the code
 * dialog with the time still left instead of sending a new request (for the same number only).
 */
class LoginActivity : BaseActivity() {
    private var smsDialog: SmsCodeDialog? = null
    /**
     * Epoch seconds when the current code's countdown ends; 0 means there is no countdown to
     * resume.
     */
    private var countdownEndTime: Long = 0
    @JvmField
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == VipManager.getInstance().msgSmsCountdown) {
                // For example, a duration of 30 received at second 1000 stores 1030.
                val duration = msg.obj as Int
                countdownEndTime = System.currentTimeMillis() / 1000 + duration
                startCountdown(duration)
            } else if (msg.what == VipManager.getInstance().msgLogin) {
                countdownEndTime = 0
                smsDialog?.dismiss()
                UiState.actions.dismissDialog()
                finish()
            }
            super.handleMessage(msg)
        }
    }

    private fun startCountdown(duration: Int) {
        val phoneNumber = findViewById<EditText>(R.id.login_sms_phone_edt).text.toString()
        smsDialog = SmsCodeDialog(this, phoneNumber, duration)
        // Resending from the dialog repeats the bind request for the same number, and a successful
        // reply opens a fresh dialog through handler.
        smsDialog!!.setConfirmListener {
            VipManager.getInstance().bindMobile(this, handler, phoneNumber)
        }
        smsDialog!!.show()
    }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    fun onBackBtnClick(v: View) {
        finish()
    }

    fun onLoginBtnClick(view: View) {
        val phoneNumber = findViewById<EditText>(R.id.login_sms_phone_edt).text.toString()
        if (phoneNumber == "") {
            AppUpdater.`showTextToast$default`(AppUpdater.instance, this, resources.getString(R.string.login_phone_null_tip), 0, 4)
            return
        } else if (countdownEndTime > 0 && countdownEndTime - System.currentTimeMillis() / 1000 > 0 && phoneNumber == smsDialog?.mPhoneNumber) {
            startCountdown((countdownEndTime - System.currentTimeMillis() / 1000).toInt())
            return
        }
        VipManager.getInstance().bindMobile(this, handler, phoneNumber)
    }
}
