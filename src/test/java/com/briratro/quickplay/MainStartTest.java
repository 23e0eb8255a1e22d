/*
 * Robolectric tests of the main screen's start, run against the test server from AppTestBase:
 * permission requests, the logging-in tip, login and VIP refresh, the failed-login retry, the
 * once-a-day notice, tab switching and the back key. UserSession and VipManager are singletons
 * that outlive each test, so reset clears the fields the assertions read before every test. Most
 * tests call start, which builds the activity and returns only after the asynchronous login has
 * stored a token. dialogShowing and tryAgainTip find the dialog under test among every dialog
 * shown so far.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.download.UiState;
import app.main.player.UserSession;
import app.player.VipManager;

public class MainStartTest extends AppTestBase {
    /**
     * Application context, used to resolve the strings that toasts and buttons are compared with.
     */
    private Context app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // The session singleton keeps qdSwitch between tests; 0 is the value under which the tab
        // test shows the speed tab opening.
        UserSession.getInstance().qdSwitch = 0;
        // Emptied so the count of 2 asserted after login comes from that login and not from an
        // earlier test.
        VipManager.getInstance().restrictedCountries = new org.json.JSONArray();
        VipManager.getInstance().setConfigData(new org.json.JSONObject());
    }

    private ActivityController<MainActivity> start() {
        // setup runs create, start and resume, but the login only finishes later on another path,
        // so the token is awaited before the controller is handed back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !UserSession.getInstance().token.isEmpty());
        return controller;
    }

    private static Dialog dialogShowing(int viewId) {
        // getShownDialogs also keeps dialogs that were dismissed, so only one still showing and
        // holding the view counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Several dialogs share the positive button id, so the login failure tip is told apart by that
     * button's try_again text.
     */
    private Dialog tryAgainTip() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Button positive = dialog.findViewById(R.id.b_dialogPositive);
            if (dialog.isShowing() && positive != null && positive.getText().toString().equals(app.getString(R.string.try_again))) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void startAsksPermissionsLogsInAndRefreshesVip() {
        // tokenSeconds of 30 is what the idle(30000) below relies on to make the token expire.
        server.sessionState = 0;
        server.tokenSeconds = 30;
        // Built without start so the logging-in tip can be checked while the login is still
        // running.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three permissions are requested together in this order by a single request.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertTrue(UiState.currentDialog.isShowing());
        assertEquals(app.getString(R.string.state_logining), UiState.currentDialog.message);

        // bind_vip_day appears in the config only once the VIP refresh that follows the login is
        // done; by then the tip has closed and the success toast has shown.
        waitFor(() -> VipManager.getInstance().getConfigData().has("bind_vip_day"));
        String token = UserSession.getInstance().token;
        assertEquals(server.deviceByToken(token).account.nick, UserSession.getInstance().nick);
        assertEquals(2, VipManager.getInstance().restrictedCountries.length());
        assertNull(UiState.currentDialog);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.login_suc)));
        assertEquals(server.bindVipDays, VipManager.getInstance().getBindVipDay());

        // the token's expire schedules the next login
        idle(30000);
        // A different token proves that the expiry set off a new login.
        waitFor(() -> !UserSession.getInstance().token.equals(token));
    }

    @Test
    public void failedLoginOffersTryAgainWhichRepeatsIt() {
        // Every reply fails with HTTP 500, so the login fails and the try-again tip appears while
        // the token stays empty.
        server.forcedHttpStatus = 500;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> tryAgainTip() != null);
        // The button is kept so it can still be clicked after the server is switched back to
        // normal replies.
        Button retry = tryAgainTip().findViewById(R.id.b_dialogPositive);
        assertTrue(UserSession.getInstance().token.isEmpty());

        // 0 turns the forced status off, so the repeated login started by the click succeeds.
        server.forcedHttpStatus = 0;
        retry.performClick();
        waitFor(() -> !UserSession.getInstance().token.isEmpty());
    }

    @Test
    public void dailyNoticeShowsOnceADayAndOpensTheNoticePage() {
        MainActivity main = start().get();
        Dialog notice = dialogShowing(R.id.b_dialogTimeBg);
        assertNotNull(notice);
        // The button shows the countdown as one to five followed by S; the close button stays
        // hidden until the five seconds have passed.
        assertTrue(((Button) notice.findViewById(R.id.b_dialogTimeBg)).getText().toString().matches("[1-5]S"));
        assertEquals(View.GONE, notice.findViewById(R.id.b_dialogCloseBtn).getVisibility());
        idle(5000);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.b_dialogCloseBtn).getVisibility());
        notice.findViewById(R.id.b_dialogPositive).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("space.notice-site.example", page.getData().getHost());

        // A second start on the same day shows no notice.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(dialogShowing(R.id.b_dialogTimeBg));
    }

    @Test
    public void tabsSwitchPagesAndIconsAndSpeedTabIsRefusedInSessionState1() {
        // With sessionState 1 a tap on the speed tab is refused with a toast and the current tab
        // stays 0.
        server.sessionState = 1;
        MainActivity main = start().get();
        main.findViewById(R.id.second_layout).performClick();
        idle(100);
        assertEquals(0, main.currentTab);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.state_tips)));

        main.findViewById(R.id.third_layout).performClick();
        idle(100);
        assertEquals(2, main.currentTab);
        assertTrue(main.thirdPage.isVisible());
        assertFalse(main.homePage.isVisible());
        assertEquals(R.drawable.icon_setting_s, iconOf(main, R.id.third_image));
        assertEquals(R.drawable.icon_home, iconOf(main, R.id.first_image));

        // Clearing qdSwitch lifts the refusal, so the same tap now opens tab 1.
        UserSession.getInstance().qdSwitch = 0;
        main.findViewById(R.id.second_layout).performClick();
        idle(100);
        assertEquals(1, main.currentTab);
        assertTrue(main.secondPage.isVisible());
        assertEquals(R.drawable.icon_speed_s, iconOf(main, R.id.second_image));
    }

    private static int iconOf(MainActivity main, int id) {
        // The resource id the tab's image was created from; a selected tab shows the _s form of
        // its icon, the others the plain one.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backTwiceSendsToBackgroundAndExitIntentFinishes() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        idle(2500);
        // The first back press is handled and only shows a hint; the second, one second later,
        // moves the task to the back.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.click_back_tips)));
        assertFalse(shadowOf(main).isTaskMovedToBack());
        idle(1000);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // Moving to the back keeps the login.
        assertNotEquals(0, UserSession.getInstance().token.length());

        // An intent with the exit extra that reaches the running activity finishes it.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("exit", true));
        assertTrue(main.isFinishing());
    }
}
