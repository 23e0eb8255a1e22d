/*
 * Modal dialog that offers to download another app. The constructor stores the name, icon, size
 * text and download path, and onCreate inflates the layout and fills the icon, the name, the size
 * label and two buttons from them. Both buttons route to onClick: the positive one reports the
 * stored path to mPositiveListener, and then either button dismisses the dialog. The back key also
 * dismisses it. The caller must set mPositiveListener before the positive button is pressed.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.quickplay.R;

import kotlin.jvm.internal.Intrinsics;

public class ThirdAppDownloadDialog extends AlertDialog implements
        View.OnClickListener {

    public String  mApkName = null;

    public String  mApkSize = null;

    public Context mContext = null;

    public String  mDownloadPath = null;

    public int     mIconRes = 0;

    /**
     * Not set by the constructor. If it is still null when the positive button is clicked, the
     * click throws instead of skipping the callback.
     */
    public PositiveListener mPositiveListener = null;

    public ThirdAppDownloadDialog(Context context, String name, int iconRes,
                                  String size, String downloadPath) {
        // Uses the MyDialog theme. The checks below throw on a null context, name, size or path.
        super(context, R.style.MyDialog);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(name, "apkName");
        Intrinsics.checkParameterIsNotNull(size, "apkSize");
        Intrinsics.checkParameterIsNotNull(downloadPath, "downloadPath");

        mContext = context;
        mApkName = name;
        mIconRes = iconRes;
        mApkSize = size;
        mDownloadPath = downloadPath;
    }


    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        switch (v.getId()) {
            case R.id.third_app_dl_Positive:
                PositiveListener listener = mPositiveListener;
                if (listener == null) Intrinsics.throwUninitializedPropertyAccessException("mPositiveListener");
                String path = mDownloadPath;
                if (path == null) Intrinsics.throwUninitializedPropertyAccessException("mDownloadPath");
                listener.onPositiveClick(path);
                break;
        }
        // Runs after every click, so either button closes the dialog once any callback has
        // returned.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_app_dialog);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wParams = window.getAttributes();
            if (wParams != null) {
                wParams.gravity = Gravity.CENTER;
            }
        }
        // Touches outside the dialog are ignored, which leaves the buttons and the back key as the
        // only ways to close it.
        setCanceledOnTouchOutside(false);
        ((ImageView) findViewById(R.id.third_app_dl_apkicon))
                .setImageResource(mIconRes);

        TextView tvApkName = findViewById(R.id.third_app_dl_apkname);
        String text = mApkName;
        if (text == null) Intrinsics.throwUninitializedPropertyAccessException("mApkName");
        tvApkName.setText(text);

        TextView tvApkSize = findViewById(R.id.third_app_dl_apksize);
        StringBuilder sb = new StringBuilder();
        Context ctx = this.mContext;
        if (ctx == null) Intrinsics.throwUninitializedPropertyAccessException("mContext");
        sb.append(ctx.getResources().getString(R.string.third_app_size_title));
        String size = this.mApkSize;
        if (size == null) Intrinsics.throwUninitializedPropertyAccessException("mApkSize");
        // The label is the localized size title followed directly by mApkSize, with no separator
        // added.
        tvApkSize.setText(sb.append(size).toString());


        Button bt = findViewById(R.id.third_app_dl_Positive);
        bt.setOnClickListener(this);
        Context ctx1 = this.mContext;
        if (ctx1 == null) Intrinsics.throwUninitializedPropertyAccessException("mContext");
        bt.setText(ctx1.getResources().getString(R.string.download));

        bt = findViewById(R.id.third_app_dl_Negative);
        bt.setOnClickListener(this);
        Context ctx2 = this.mContext;
        if (ctx2 == null) Intrinsics.throwUninitializedPropertyAccessException("mContext");
        bt.setText(ctx2.getResources().getString(R.string.cancel));

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismisses on back and then still passes the event to the default handling.
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }


    public interface PositiveListener {
        void onPositiveClick(String downloadPath);
    }
}
