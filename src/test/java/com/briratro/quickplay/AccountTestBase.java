/*
 * Shared setup for the account tests, built on AppTestBase. Singletons are reset before each test,
 * startMain brings the main screen to a settled logged-in state, and small helpers open screens,
 * read texts and toasts, and bind this device's server account to a phone. Tests call startMain
 * before any helper that uses main or mainController.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moor.imkf.IMChatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import app.main.player.UserSession;
import app.player.VipManager;

/** The account area's tests: the app started and logged in, and the account's state on the server. */
public abstract class AccountTestBase extends AppTestBase {
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    @Before
    public void resetAccountState() {
        // VipManager, UserSession and the chat SDK are singletons that outlive a test, so every
        // field the tests read is reset here.
        VipManager vip = VipManager.getInstance();
        vip.accountType = VipManager.AccountType.GUEST.code;
        vip.isVip = 0;
        vip.vipAge = 0;
        vip.setConfigData(new JSONObject());
        vip.restrictedCountries = new JSONArray();
        UserSession.getInstance().nick = "";
        IMChatManager.getInstance().quitSDk();
        IMChatManager.getInstance().sessionId = null;
        ShadowToast.reset();
    }

    /** Starts the main screen; waits for login, its VIP refresh and the end of the refresh's 2 s guard. */
    protected void startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Waiting for bind_vip_day in the config means the startup VIP refresh has been handled.
        waitFor(() -> VipManager.getInstance().getConfigData().has("bind_vip_day"));
        // 2100 ms clears the 2 s guard, so a test's own VIP request is not swallowed.
        idle(2100);
        // Drains every intent started so far, so nextStarted later returns only what the test
        // itself started.
        while (nextStarted() != null) {
            // the permission prompt: the main screen's own business
        }
    }

    /** The settings page, opened through the third tab. */
    protected View openSettings() {
        main.findViewById(R.id.third_layout).performClick();
        idle(500);
        // requireView throws if the page's view has not been created.
        return main.thirdPage.requireView();
    }

    /** Leaves the main screen for a moment and comes back to it (its pages resume). */
    protected void returnToMain() {
        // Pausing and resuming makes the pages run their resume work, such as a VIP refresh.
        mainController.pause().resume();
        idle(100);
    }

    /** The server's account of this device, bound to a phone with VIP for the given days (negative: lapsed). */
    protected ApiServer.Account bindOnServer(String phone, int vipDays) {
        ApiServer.Account account = server.deviceByToken(UserSession.getInstance().token).account;
        account.phone = phone;
        // The end time is in seconds: 30 days adds 2,592,000 to now, and -1 puts it a day in the
        // past. The long factor keeps large day counts from overflowing int.
        account.vipEnd = System.currentTimeMillis() / 1000 + vipDays * 86400L;
        // Registered by phone so the server finds the account by that number.
        server.accountsByPhone.put(phone, account);
        return account;
    }

    protected static Intent nextStarted() {
        // Each call removes the intent it returns and gives null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void assertStarted(Class<? extends Activity> type) {
        assertEquals(type.getName(), nextStarted().getComponent().getClassName());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String latestToast() {
        // Lets posted toasts show before the latest one is read.
        idle(50);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the view showing the given text. */
    protected static void tapText(View root, String text) {
        View found = findText(root, text);
        if (found == null) {
            throw new AssertionError("no view shows " + text);
        }
        found.performClick();
    }

    private static View findText(View view, String text) {
        // Searches depth-first in child order; the first exact text match wins, whether or not it
        // is clickable.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
