/*
 * Tests of the settings screen and the about screen: version labels, the update check, the
 * uninstall flow for two installed packages, the hint for items with no handler and the agreement
 * and policy pages. nextDelete reads the next start for a result and checks that it is a system
 * delete screen with the activity's uninstall request code. Uninstalls run one at a time from
 * uninstallWaitingList: each result for the uninstall request code starts the delete screen for
 * the next package.
 */
package com.briratro.quickplay;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import app.download.UiState;
import app.player.ResourceIds;

public class SettingScreenTest extends AppTestBase {
    /** The system delete screen started for a result, or null when none was. */
    private static Intent nextDelete(SettingActivity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        // Any start for a result here must be a delete screen with the uninstall request code, or
        // the test fails.
        assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
        assertEquals(activity.uninstallRequestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void settingsShowVersionCheckForUpdateAndUninstallTheComponentsOneAfterAnother() {
        // Installs the two packages in the shadow package manager so the uninstall has components
        // to remove.
        for (String component : List.of("com.google.android.gms", "com.android.vending")) {
            PackageInfo info = new PackageInfo();
            info.packageName = component;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // Started with the intent the mine tab's settings row produced.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, MineRow.open(R.string.menu_setting)).setup().get();
        assertEquals(activity.getString(R.string.current_version) + "1.0",
                ((TextView) activity.findViewById(ResourceIds.setting_list_verson_tv)).getText().toString());

        // the update check shows its tip until the server has answered the request
        MineRow.tap(activity, R.string.menu_update);
        // The updating tip shows at once and closes only when the server's answer arrives.
        assertTrue(UiState.currentDialog.isShowing());
        assertEquals(activity.getString(R.string.state_updateing), UiState.currentDialog.message);
        waitFor(() -> UiState.currentDialog == null);

        MineRow.tap(activity, R.string.menu_uninstall);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.setting_list_title_h1_2),
                ((TextView) warning.findViewById(ResourceIds.tv_AlertDialogMessage)).getText().toString());
        // The warning alone starts nothing; the first delete screen follows its positive button.
        assertNull(nextDelete(activity));
        warning.findViewById(ResourceIds.b_dialogPositive).performClick();

        // one delete screen at a time: the next follows the result of the one before
        Intent first = nextDelete(activity);
        // No second delete screen starts before the first one has a result.
        assertNull(nextDelete(activity));
        shadowOf(activity).receiveResult(first, RESULT_OK, null);
        Intent second = nextDelete(activity);
        // Compared as a set, since only the order of one after another is fixed here, not which
        // package comes first.
        assertEquals(Set.of("package:com.google.android.gms", "package:com.android.vending"),
                Set.of(first.getDataString(), second.getDataString()));
        shadowOf(activity).receiveResult(second, RESULT_CANCELED, null);
        assertNull(nextDelete(activity));
    }

    @Test
    public void theNextUninstallStartsAfterAnyResultButAnOkForAnotherRequest() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Packages are taken from the end of the list: c, b, a gives a first, then b, then c.
        activity.uninstallWaitingList.addAll(List.of("c", "b", "a"));
        int uninstall = activity.uninstallRequestCode;
        // result code, request code, the package whose delete screen follows ("" for none)
        Object[][] steps = {{RESULT_OK, 7, ""}, {RESULT_CANCELED, 7, "a"}, {RESULT_OK, uninstall, "b"},
                {RESULT_CANCELED, uninstall, "c"}, {RESULT_OK, uninstall, ""}};
        for (Object[] step : steps) {
            activity.onActivityResult((Integer) step[1], (Integer) step[0], null);
            Intent delete = nextDelete(activity);
            assertEquals(step[2], delete == null ? "" : delete.getData().getSchemeSpecificPart());
        }
    }

    @Test
    public void anItemWithoutAHandlerHintsAtMostOnceInTwoSeconds() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View other = new View(activity);
        // Tag "4" is an item with no handler, so a tap only shows the tip_unopen hint.
        other.setTag("4");
        // Taps fall at 0, 10, 1900 and 2100 ms, each followed by the wait beside it.
        for (long wait : new long[]{10, 1890, 200, 10}) {
            activity.onSettingListItemClick(other);
            idle(wait);
        }
        // taps at 0, 10 and 1900 ms: one hint; the tap at 2100 ms hints again
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.tip_unopen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementAndPolicyPages() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MineRow.tap(setting, R.string.menu_about);
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals(about.getString(R.string.version_label) + "1.0",
                ((TextView) about.findViewById(ResourceIds.verson_tv)).getText().toString());
        // Each pair is a row label and the string holding the address its view intent must open.
        for (int[] row : new int[][]{{R.string.menu_agreement, R.string.server_agreement_url}, {R.string.menu_privacy, R.string.privacy_policy_url}}) {
            MineRow.tap(about, row[0]);
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + about.getString(row[1]), page.getAction() + " " + page.getDataString());
        }
    }
}
