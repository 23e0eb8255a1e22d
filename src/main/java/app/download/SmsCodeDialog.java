/*
 * Shows a dialog that collects an SMS code through six EditText boxes and posts it with the phone
 * number to the bindmobile endpoint. onCreate builds the boxes, starts a countdown on the resend
 * label, and attaches SmsInputWatcher, DeleteKeyListener and FocusChangeListener to each box.
 * Those listeners read mSmsInputBox directly and call back into submitSmsCode and
 * findFirstEmptyIndex. submitSmsCode focuses the first empty box and sends the request only when
 * the joined text is as long as the box count, and dismiss cancels the countdown.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.player.ResourceIds;
import app.player.VipInfoCallback;
import app.player.VipManager;

import com.briratro.quickplay.LoginActivity;
import com.briratro.quickplay.R;

import org.json.JSONObject;

public class SmsCodeDialog extends AlertDialog
        implements View.OnClickListener {
    /**
     * Assigned in onCreate; the listeners and findFirstEmptyIndex read it, so none of them may run
     * before onCreate.
     */
    public EditText[] mSmsInputBox;
    public String mPhoneNumber;
    public Context mContext;
    public int timeoutSeconds;
    /**
     * The resend label's click calls this with no null check, so setConfirmListener must be called
     * before the user can click it.
     */
    public SmsCodeDialog.ConfirmListener mPositiveListener;
    public CountDownTimer mReGetSmsCodeTimeOut;
    public SmsCodeDialog(Context context, String phoneNumber, final int timeoutSeconds) {
        super(context, R.style.MyDialog);
        mContext = context;
        mPhoneNumber = phoneNumber;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_sms_code_dialog);
        ((TextView)findViewById(R.id.login_sms_phone_tv)).setText(mPhoneNumber);

        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
            }
        }

        // Array order is entry order: index 0 holds the first character, and submitSmsCode joins
        // the boxes in this order.
        mSmsInputBox = new EditText[]{findViewById(ResourceIds.login_sms_code_input_1),
                findViewById(ResourceIds.login_sms_code_input_2),
                findViewById(ResourceIds.login_sms_code_input_3),
                findViewById(ResourceIds.login_sms_code_input_4),
                findViewById(ResourceIds.login_sms_code_input_5),
                findViewById(ResourceIds.login_sms_code_input_6)};

        win = getWindow();
        if (null != win) {
            // Clearing this flag lets the input method show for the EditText boxes inside this
            // dialog window.
            win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // The label passes control to the confirm listener and closes the dialog, and it responds
        // even while the countdown runs.
        findViewById(ResourceIds.login_sms_code_time_count_tv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != v) {
                    mPositiveListener.onClick();
                    dismiss();
                }
            }
        });

        ((TextView)findViewById(ResourceIds.login_sms_code_time_count_tv)).setTextColor(mContext.getResources().getColor(R.color.login_input));

        findViewById(ResourceIds.login_sms_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setCanceledOnTouchOutside(false);

        // Ticks each second; onTick shows whole seconds left (59999 ms shows 59), and onFinish
        // turns the label black.
        mReGetSmsCodeTimeOut =
                new CountDownTimer(timeoutSeconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        TextView tvCountTime = findViewById(R.id.login_sms_code_time_count_tv);
                        tvCountTime.setText(mContext.getResources().getString(R.string.login_smscode_reget_txt).replace("", "" + (int)(millisUntilFinished / 1000) + ")" ));
                    }

                    @Override
                    public void onFinish() {
                        ((TextView)findViewById(ResourceIds.login_sms_code_time_count_tv)).setTextColor(Color.BLACK);
                        TextView tvCountTime = findViewById(R.id.login_sms_code_time_count_tv);
                        tvCountTime.setText(mContext.getResources().getString(R.string.login_smscode_reget_txt).replace("", ""));
                    }
                }.start();

        for (EditText item : mSmsInputBox) {
            item.addTextChangedListener(new SmsInputWatcher(this));
            item.setOnKeyListener(new DeleteKeyListener(this));
            item.setOnFocusChangeListener(new FocusChangeListener(this));
        }

        // Puts focus in the first box; with all boxes empty it returns before any request.
        submitSmsCode();
    }

    @Override
    public void onClick(View v) {
    }

    public final void submitSmsCode() {
        final String NULL_SMS = "";
        String smsCode = NULL_SMS;
        int emptyIndex = findFirstEmptyIndex();

        // If no box is empty (index -1), no index matches and focus is left where it is.
        for (int i = 0, len = mSmsInputBox.length; i < len; i++) {
            EditText item = mSmsInputBox[i];
            if (i == emptyIndex) {
                item.requestFocus();
                break;
            }
        }

        // Empty boxes are skipped, so a gap shortens the code; five filled boxes give length 5,
        // not 6, and the check below returns.
        for (int i = 0, len = mSmsInputBox.length; i < len; i++) {
            EditText item = mSmsInputBox[i];
            if (!item.getText().toString().isEmpty()) {
                smsCode = new StringBuilder().append(smsCode).append(item.getText().toString()).toString();
            }
        }

        if (smsCode.equals(NULL_SMS)
                || smsCode.length() != mSmsInputBox.length) {
            return;
        }

        VipManager.getInstance();
        // The cast requires the dialog's context to be a LoginActivity; its handler is handed to
        // VipInfoCallback for the reply.
        LoginActivity activity = (LoginActivity)mContext;
        Handler handler = activity.handler;
        try {
            JSONObject params = new JSONObject();
            params.put("mobile_num", mPhoneNumber);
            // Text that is not an int makes parseInt throw, which lands in the catch below and
            // shows the network toast.
            params.put("sms_code", Integer.parseInt(smsCode));
            HttpUtils.request(activity, "POST", "bindmobile", params, new VipInfoCallback(handler));
        } catch (Exception e) {
            AppUpdater.showToast$default(AppUpdater.instance, activity, R.string.check_your_network, 0, 4);
        }
    }

    /**
     * Returns the index of the first box with no text, or -1 when all are filled.
     */
    public final int findFirstEmptyIndex() {
        for (int i = 0, len = mSmsInputBox.length; i < len; i++) {
            EditText item = mSmsInputBox[i];
            if (item.getText().length() == 0) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses, which also cancels the countdown, before the usual key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void setConfirmListener(ConfirmListener listener) {
        mPositiveListener = listener;
    }

    public interface ConfirmListener {
        void onClick();
    }

    @Override
    public void dismiss() {
        // Cancelling stops onTick from updating the label after the dialog is gone; the null check
        // covers dismiss before onCreate.
        if (mReGetSmsCodeTimeOut != null) {
            mReGetSmsCodeTimeOut.cancel();
        }

        super.dismiss();
    }
}
