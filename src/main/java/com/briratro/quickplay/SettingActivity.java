/*
 * Runs the settings screen: it shows the app version and routes list taps by integer tag to an
 * update check, an uninstall warning or the About screen, with a throttled toast for any other
 * tag. It also drains a stack of package names one at a time. resumeUninstall pops one name and
 * opens the system uninstall screen for it, and onActivityResult calls it again when that screen
 * returns, until the stack is empty.
 */
package com.briratro.quickplay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.download.AppUpdater;
import app.player.BaseActivity;
import app.player.ResourceIds;
import app.player.WarningDialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Stack;

public final class SettingActivity extends BaseActivity {
    /**
     * Codes compared with the integer tag of list item views.
     */
    public enum SettingItem {
        UPDATE(1),
        UNINSTALL(2),
        ABOUT(3);

        public final int code;

        private SettingItem(int code) {
            this.code = code;
        }
    }

    /**
     * False while the two-second toast throttle is running.
     */
    public boolean clickEnabled = true;
    /**
     * Request code that marks the uninstall screens started by resumeUninstall.
     */
    public int uninstallRequestCode = 10001;
    /**
     * Pending package names; the last one pushed is uninstalled first.
     */
    public Stack<String> uninstallWaitingList = new Stack<>();

    /**
     * Pops one package name and opens the system uninstall screen for it through a package: URI.
     * An empty stack does nothing, which ends the chain.
     */
    public final void resumeUninstall() {
        String packageName;
        Intent uninstallIntent;
        if (!this.uninstallWaitingList.empty()) {
            packageName = this.uninstallWaitingList.pop();
            Intrinsics.checkExpressionValueIsNotNull(packageName, "mUninstallWaitingList.pop()");
            uninstallIntent = new Intent(
                    Intent.ACTION_DELETE,
                    Uri.parse("package:" + packageName));
            startActivityForResult(uninstallIntent, this.uninstallRequestCode);
        }
    }

    /**
     * Static entry point that lets other classes start draining the stack.
     */
    public static final void resumeUninstallFrom(SettingActivity activity) {
        activity.resumeUninstall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        PackageManager manager = getPackageManager();
        Intrinsics.checkExpressionValueIsNotNull(manager, "this.packageManager");
        try {
            // Any failure here is caught and only logged, which leaves the label text unchanged.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            Intrinsics.checkExpressionValueIsNotNull(info, "packageManager.getPackageInfo(this.packageName, 0)");
            TextView versionsTextView = (TextView) findCachedView(ResourceIds.setting_list_verson_tv);
            Intrinsics.checkExpressionValueIsNotNull(versionsTextView, "setting_list_verson_tv");
            StringBuilder sb = new StringBuilder();
            // The version name is added after the label's existing layout text, which acts as the
            // prefix. This runs only in onCreate, so the label is built once per activity
            // instance.
            sb.append(versionsTextView.getText().toString());
            sb.append(info.versionName);
            versionsTextView.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onBackBtnClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        finish();
    }

    public final void onSettingListItemClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // The tag must parse as an integer, or Integer.parseInt throws NumberFormatException.
        int code = Integer.parseInt(view.getTag().toString());
        if (code == SettingItem.UPDATE.code) {
            AppUpdater.instance.checkUpdate(this, true);
        } else if (code == SettingItem.UNINSTALL.code) {
            AppUpdater.instance.showWarningDialog(
                    this,
                    new WarningDialog(this),
                    getResources().getString(R.string.setting_list_title_h1_2),
                    getResources().getString(R.string.tip_still_uninstall));
        } else if (code == SettingItem.ABOUT.code) {
            Intent intent = new Intent(this, AboutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (this.clickEnabled) {
            // Throttle the hint to once per two seconds
            this.clickEnabled = false;
            // onFinish turns clicks back on after 2000 ms, and taps with other tags in between
            // show nothing. For example, taps at 0, 1 and 2.5 seconds show the toast at 0 and 2.5
            // only.
            CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (SettingActivity.this != null) {
                        SettingActivity.this.clickEnabled = true;
                    }
                }
            };
            Intrinsics.checkExpressionValueIsNotNull(countDownTimer.start(), "object: CountDownTimer(2…\n            }.start()");
            AppUpdater.showToast$default(AppUpdater.instance, this, R.string.tip_unopen, 0, 4);
        }
    }

    /**
     * The chain stops only for RESULT_OK with a request code other than uninstallRequestCode.
     * Every other result, including a cancelled uninstall, moves on to the next package.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != this.uninstallRequestCode) {
                return;
            }
        }
        resumeUninstall();
    }

    public HashMap viewCache;

    /**
     * Caches each view by id after its first findViewById. A null result is stored, but it is
     * looked up again next time, because a cached null looks the same as a missing entry.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
