/*
 * Gives the speed-up tests their shared setup and helpers. Before each test it puts the app's
 * singletons and statics back to a blank state. It then opens MainActivity on its second tab and
 * offers ways to reach the tab's views, start an area, answer the VPN consent, run the service and
 * find dialogs or broadcasts. main and page stay null until openSpeedTab has run, so view, text
 * and start need it first.
 */
package com.briratro.quickplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import acore.Acore;
import apphost.ShadowVpnBuilder;
import app.download.MessageDialog;
import app.download.UiState;
import app.install.home.PlayerView;
import app.main.player.UserSession;
import app.player.VipManager;
import com.briratro.quickplay.service.MyVpnService;

/**
 * The speed-up tab's tests: the app started as MainActivity, its second tab, the host's part of
 * the VPN (the Builder shadow, the consent answered, the service run).
 */
@Config(shadows = ShadowVpnBuilder.class)
public abstract class SpeedTestBase extends AppTestBase {
    protected MainActivity main;
    protected PlayerView page;
    /**
     * Null when a test never opens the tab; closeMain checks for that.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void resetSpeedState() {
        // These singletons and statics outlive a test, so each field is put back to a zero or
        // empty value; the empty restrictedCountries also makes openSpeedTab wait for the app's
        // own load.
        VipManager vip = VipManager.getInstance();
        vip.accountType = 0;
        vip.isVip = 0;
        vip.restrictedCountries = new JSONArray();
        vip.setConfigData(new JSONObject());
        UserSession.getInstance().alterId = 0;
        UserSession.getInstance().qdSwitch = 0;
        UiState.jsonData.remove("ports");
        // Acore's connection fields are cleared so assertions on them see only this test's values.
        Acore.stop();
        Acore.connectInfo = null;
        Acore.params = null;
        ShadowVpnBuilder.established = null;
        // Stays null until the home tab loads its update info, which the download test waits for.
        app.download.AppUpdater.urlArray = null;
    }

    /** Ends the page's checks with its activity. */
    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The app's main screen once logged in, on its speed-up tab. */
    protected void openSpeedTab() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The area rules and VIP config must be loaded before a test taps start, or the area
        // checks would run on empty data.
        waitFor(() -> VipManager.getInstance().restrictedCountries.length() > 0
                && VipManager.getInstance().getConfigData().has("bind_vip_day"));
        // The tap switches to the second tab, and the idle lets that page build its view before
        // page is read.
        main.findViewById(R.id.second_layout).performClick();
        idle(100);
        page = main.secondPage;
    }

    protected View view(int id) {
        // Searches only the tab page's view, so ids are looked up within it.
        return page.getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Picks the area (its index in the spinner) and taps start. */
    protected void start(int area) {
        ((Spinner) view(app.player.ResourceIds.s_selectArea)).setSelection(area);
        // The idle lets the spinner deliver the selection before start is tapped.
        idle(100);
        view(app.player.ResourceIds.b_startVpn).performClick();
    }

    /** Answers the VPN consent the page asked for; for RESULT_OK, the service intent it started. */
    protected Intent answerConsent(int result) {
        // prepare gives the consent intent to compare with; filterEquals matches on action, data
        // and component and ignores extras.
        Intent consent = VpnService.prepare(main);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null && asked[0].intent.filterEquals(consent));
        // Delivers the answer as the consent screen's result.
        shadowOf(main).receiveResult(asked[0].intent, result, null);
        idle(100);
        // Null when the page started no service, as after a refusal.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The host runs the service the app started. */
    protected static MyVpnService run(Intent intent) {
        // startCommand with flags 0 and start id 1 delivers the intent to onStartCommand, and get
        // returns the instance so its fields can be checked.
        return Robolectric.buildService(MyVpnService.class, intent).create().startCommand(0, 1).get();
    }

    /** The showing message dialog with that message, or null. */
    protected static MessageDialog dialogSaying(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing MessageDialog whose message field equals the text exactly.
            if (dialog instanceof MessageDialog && dialog.isShowing() && message.equals(((MessageDialog) dialog).message)) {
                return (MessageDialog) dialog;
            }
        }
        return null;
    }

    protected static List<Intent> broadcasts(String action) {
        // Every broadcast sent so far with the action, in send order; tests compare counts taken
        // before and after.
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
