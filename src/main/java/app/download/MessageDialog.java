/*
 * Builds a centered dialog from one of several layouts picked by the constructor: a plain message,
 * an update prompt with a size tip, a spinning loading indicator, or a notice whose close button
 * appears after a countdown. onCreate binds the views, hides any title, button or size tip whose
 * text is blank after trimming, and sends positive and negative clicks to the ResultListener as
 * true and false before dismissing. The blank checks and the text then shown pass through a shared
 * static slot, so each trimmedText call must directly follow its keepTrimmed check.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.quickplay.R;

public class MessageDialog extends AlertDialog implements View.OnClickListener {
    public TextView titleView;
    public TextView sizeTipsView;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;
    public ResultListener listener;
    /**
     * Read only in onCreate, so setCancelable must be called before the dialog is first shown to
     * take effect.
     */
    public boolean cancelable = true;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText = "";
    public String sizeText = "";
    public int layoutId = R.layout.custom_dialog;
    public Context context;
    public boolean loading;
    public boolean showCloseButton = false;
    public Handler handler = new Handler();
    /**
     * Seconds left before the close button shows; used only when showCloseButton is set.
     */
    public int countdown = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        setCanceledOnTouchOutside(cancelable);

        setCancelable(cancelable);

        if (loading) {
            // The loading layout has no title or buttons, so detached views stand in and the
            // visibility and text calls below still have targets.
            titleView = new TextView(context);
            messageView = findViewById(R.id.tv_AlertDialogMessage);
            positiveButton = new Button(context);
            negativeButton = new Button(context);
        } else {
            titleView = findViewById(R.id.tv_dialogTitle);
            messageView = findViewById(R.id.tv_AlertDialogMessage);
            positiveButton = findViewById(R.id.b_dialogPositive);
            negativeButton = findViewById(R.id.b_dialogNegative);
        }
        // A layout without this view gives null rather than throwing, which the null checks below
        // rely on.
        try {
            sizeTipsView = findViewById(R.id.tv_sizeTips);
        } catch (Exception e) {
        }

        if (keepTrimmed(title)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        titleView.setText(trimmedText());

        if (!keepTrimmed(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(trimmedText());
            positiveButton.setOnClickListener(this);
        }

        if (!keepTrimmed(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            // Only the warning layout draws the negative button's text underlined.
            if (layoutId == R.layout.warning_dialog) {
                negativeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            negativeButton.setText(trimmedText());
            negativeButton.setOnClickListener(this);
        }
        if (keepTrimmed(sizeText)) {
            if (sizeTipsView != null) {
                // The trimmed size is formatted into the size_tips string resource.
                sizeTipsView.setText(String.format(context.getString(R.string.size_tips), trimmedText()));
            }
            if (sizeTipsView != null) {
                sizeTipsView.setVisibility(View.VISIBLE);
            }
        } else {
            if (sizeTipsView != null) {
                sizeTipsView.setVisibility(View.GONE);
            }
        }
        messageView.setText(message == null ? "" : message.trim());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        if (loading) {
            // 36,000,000 degrees over 100,000,000 ms is 0.36 deg/ms, one full turn per second. An
            // INFINITE repeat count keeps it going.
            RotateAnimation rotate = new RotateAnimation(0f, 36000000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setFillAfter(true);
            rotate.setDuration(100000000L);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            ImageView loadingIcon = findViewById(R.id.custom_loading_icon);
            loadingIcon.startAnimation(rotate);
        }

        if (showCloseButton) {
            // The close button is wired now, and startCountdown makes it visible once it reaches
            // zero.
            Button closeButton = findViewById(R.id.b_dialogCloseBtn);
            closeButton.setOnClickListener(this);
            startCountdown();
        }
    }

    // Trims the text; if anything is left, keeps it in TextCache.trimmed and returns true.
    private static boolean keepTrimmed(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.length() > 0) {
            // Static and shared by every dialog, so the value lives on until the next non-blank
            // check.
            TextCache.trimmed = trimmed;
            return true;
        }
        return false;
    }

    /**
     * Returns the last text kept by keepTrimmed, or empty when none was ever kept.
     */
    private static String trimmedText() {
        return TextCache.trimmed == null ? "" : TextCache.trimmed;
    }

    /**
     * Shows the remaining seconds and re-posts itself every 1000 ms, lowering countdown each time;
     * with countdown 3 the button reads 3S, 2S, 1S, and after about three seconds it hides and the
     * close button appears. A start value of zero or less shows the close button at once.
     */
    public final void startCountdown() {
        Button timerButton = findViewById(R.id.b_dialogTimeBg);
        if (countdown > 0) {
            timerButton.setText(countdown + "S");
            handler.postDelayed(() -> {
                countdown--;
                startCountdown();
            }, 1000);

        } else {
            timerButton.setVisibility(View.GONE);
            Button closeButton = findViewById(R.id.b_dialogCloseBtn);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public MessageDialog(Context ctx, String title, String message, String positive, ResultListener listener) {
        super(ctx, R.style.MyDialog);
        this.context = ctx;

        this.title = title;
        this.message = message;
        this.positiveText = positive;
        this.listener = listener;
    }

    public MessageDialog(Context ctx, String title, String message, String positive, String negative,String size, ResultListener listener) {
        super(ctx, R.style.MyDialog);
        this.context = ctx;

        this.title = title;
        this.message = message;
        this.positiveText = positive;
        this.negativeText = negative;
        this.listener = listener;
        this.layoutId = R.layout.update_dialog;
        this.sizeText = size;
    }

    /**
     * Loading mode: the blank title and positive text hide those views, and no listener is set.
     */
    public MessageDialog(Context ctx, String message) {
        super(ctx, R.style.MyDialog);
        this.context = ctx;
        this.title = "";
        this.message = message;
        this.positiveText = "";
        this.layoutId = R.layout.custom_loading;
        this.loading = true;
    }


    /**
     * The negative text comes before the positive text in this signature, unlike the other
     * constructors.
     */
    public MessageDialog(Context ctx, String title, String message, String negative, String positive, int layoutId, ResultListener listener) {
        super(ctx, R.style.MyDialog);
        this.context = ctx;

        this.title = title;
        this.message = message;
        this.positiveText = positive;
        this.negativeText = negative;
        this.listener = listener;
        this.layoutId = layoutId;
    }

    /**
     * Notice mode, with only a positive label and a close button that appears after countdown
     * seconds.
     */
    public MessageDialog(Context ctx, String positive, ResultListener listener, int countdown) {
        super(ctx, R.style.MyDialog);
        this.context = ctx;
        this.title = "";
        this.message = "";
        this.positiveText = positive;
        this.listener = listener;
        this.layoutId = R.layout.notice_dialog;
        this.showCloseButton = true;
        this.countdown = countdown;
    }

    @Override
    public void onClick(View v) {
        // Any other view, such as the close button, dismisses without calling the listener.
        if (v.getId() == R.id.b_dialogPositive) {
            listener.onResult(true);
        } else if (v.getId() == R.id.b_dialogNegative) {
            listener.onResult(false);
        }
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the negative button hidden, key presses skip the superclass handling, so back
        // reports no result here.
        if (negativeButton.getVisibility() == View.GONE) {
            return false;
        }
        // Back reports false to the listener before the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onResult(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Only stores the flag for onCreate; the superclass setter is not called here.
        this.cancelable = cancelable;
    }

    public interface ResultListener {
        void onResult(boolean confirm);
    }
}
