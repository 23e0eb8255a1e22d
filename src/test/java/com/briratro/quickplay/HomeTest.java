/*
 * Exercises MainActivity's home tab and update checks against the server's home data. Component
 * rows compare the versions installed in Robolectric's package manager with the server's versions
 * and incompatible lists. One-key install downloads each missing APK and hands it to the system
 * installer through the FileProvider. Installs and removals are simulated by the shadow package
 * manager together with the package broadcasts the app reacts to. Static state in UiState,
 * AppUpdater and DevicePackageManager is reset before each test. The last tests call
 * DownloadCallback, AppUpdater, HomeFragment and ApkDownloader directly.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.briratro.quickplay.service.HuaWeiDeviceReceiver;
import com.huawei.android.app.admin.DevicePackageManager;
import com.huawei.android.app.admin.DeviceRestrictionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import app.download.ApkDownloader;
import app.download.AppUpdater;
import app.download.DownloadCallback;
import app.download.DownloadViewHolder;
import app.download.HttpUtils;
import app.download.UiState;
import app.install.home.HomeFragment;
import app.main.player.UserSession;
import kotlin.jvm.internal.Ref;

/** The home tab's jobs, from MainActivity against the stand-in server. */
public class HomeTest extends AppTestBase {
    /**
     * MIME type of the app's install intents; the installer's filter and installerFor both match
     * on it.
     */
    static final String APK = "application/vnd.android.package-archive";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that a test can pause, stop, restart or destroy the activity it started.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void resetHomeState() throws Exception {
        // These static fields keep the previous test's data. startLoaded waits for urlArray to
        // become non-null again.
        UiState.jsonData = new JSONObject();
        AppUpdater.urlArray = null;
        AppUpdater.urlIndex = -1;
        DevicePackageManager.installed.clear();
        // today's notice counts as seen
        app.getSharedPreferences("notice", Context.MODE_PRIVATE).edit()
                .putString("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
        // the system's package installer
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Gives ACTION_VIEW with the APK type an activity to resolve to, so the app's install
        // intent has a target.
        pm.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(APK);
        pm.addIntentFilterForActivity(installer, filter);
    }

    /** Starts MainActivity and waits until the home tab has the server's component states. */
    MainActivity startLoaded() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A non-null urlArray shows that updateinfo was answered, and the state text leaving the
        // checking message shows that the component rows were filled.
        waitFor(() -> AppUpdater.urlArray != null && !text(main, R.id.b_text_state).equals("正在检测…"));
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(Activity activity, int id) {
        // The resource id the drawable was created from tells which status icon the row shows.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Puts the package on the device as the system's installer would, with its broadcast. */
    void install(String packageName, String version, boolean broadcast) {
        // Name, version and applicationInfo are all the package manager needs here to report the
        // installed version the app compares.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Without the broadcast the package is simply present when the activity first scans. With
        // it, a running activity reacts as it would to a real install.
        if (broadcast) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        }
    }

    void uninstall(String packageName) {
        shadowOf(app.getPackageManager()).removePackage(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
    }

    /** Waits for the next activity the app starts that matches. */
    Intent started(Predicate<Intent> matches) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains every started intent, throwing away the ones that don't match. An earlier
            // unrelated launch can't satisfy a later wait, but a discarded intent is gone for
            // later calls.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (matches.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Predicate<Intent> installerFor(String file) {
        // A VIEW intent typed as an APK, whose content uri comes from the app's FileProvider
        // authority and whose path ends with the file name; ".apk" accepts any such install.
        return i -> Intent.ACTION_VIEW.equals(i.getAction()) && APK.equals(i.getType())
                && i.getData().toString().startsWith("content://com.briratro.quickplay.fileprovider/")
                && i.getData().getPath().endsWith(file);
    }

    static Predicate<Intent> opens(Class<?> activity) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deviceLineShowsModelAndroidVersionRootAndBrandLogoOrName() {
        ShadowBuild.setModel("P40");
        ShadowBuild.setBrand("Huawei");
        // The "test-keys" tag makes the version line report root, and this brand has a logo, so
        // the icon is shown and the name text hidden.
        ShadowBuild.setTags("test-keys");
        MainActivity main = startLoaded();
        assertEquals("手机型号:P40", text(main, R.id.v_text_phoneModel));
        assertEquals("Android :15 | 已Root", text(main, R.id.v_text_sysversion));
        assertTrue(shown(main, R.id.i_phoneModel));
        assertEquals(R.drawable.logo_huawei, icon(main, R.id.i_phoneModel));
        assertFalse(shown(main, R.id.tv_phoneModel));

        // The first activity is destroyed and the token cleared, so the second start loads again
        // from the beginning.
        controller.pause().stop().destroy();
        UserSession.getInstance().token = "";
        ShadowBuild.setBrand("Nokia");
        main = startLoaded();
        assertFalse(shown(main, R.id.i_phoneModel));
        assertTrue(shown(main, R.id.tv_phoneModel));
        // A brand without a logo is shown by name, in upper case, in the text view.
        assertEquals("NOKIA", text(main, R.id.tv_phoneModel));
    }

    /** gsf current, gms older, vending incompatible, the other two missing. */
    MainActivity startWithMixedComponents() {
        install("com.google.android.gsf", "10", false);
        install("com.google.android.gms", "23.0", false);
        install("com.android.vending", "40.2", false);
        // Must be added before startLoaded, since the load reads the server's lists.
        server.home.components.get("GooglePlayStore").incompatible.add("40.2");
        return startLoaded();
    }

    @Test
    public void componentRowsShowTheServersStateOfEachInstalledVersion() {
        MainActivity main = startWithMixedComponents();
        // An older installed version still gets the tick with an update tag. An incompatible one
        // gets the warning and a remove tag. Missing ones get the warning, and GooglePlayGames
        // shows neither tag nor spinner.
        assertEquals(R.drawable.icon_tick, icon(main, R.id.i_status_GoogleServerFrame));
        assertFalse(shown(main, R.id.v_update_GoogleServerFrame));
        assertEquals(R.drawable.icon_tick, icon(main, R.id.i_status_GooglePlayService));
        assertEquals("更新", text(main, R.id.v_update_GooglePlayService));
        assertEquals(R.drawable.icon_warning, icon(main, R.id.i_status_GooglePlayStore));
        assertEquals("卸载", text(main, R.id.v_update_GooglePlayStore));
        assertEquals(R.drawable.icon_warning, icon(main, R.id.i_status_GoogleAccountManager));
        assertEquals(R.drawable.icon_warning, icon(main, R.id.i_status_GooglePlayGames));
        assertFalse(shown(main, R.id.v_update_GooglePlayGames));
        assertFalse(shown(main, R.id.p_loading_GooglePlayGames));
        assertTrue(shown(main, R.id.b_onekey_install));
        assertTrue(shown(main, R.id.installtips_layout));
        assertEquals("检测到谷歌组件缺失，请点击一键安装", text(main, R.id.text_installtips));
        // With components missing the app stays on tab 0 and shows the one-key button with its
        // tip.
        assertEquals(0, main.currentTab);
    }

    @Test
    public void allComponentsPresentOnFirstLoadSwitchesToTheSpeedUpTab() {
        for (String key : server.home.components.keySet()) {
            // Every component at exactly the server's version, present before the first load.
            install(server.home.components.get(key).packageName, server.home.components.get(key).version, false);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits on currentTab rather than using startLoaded, because the switch to tab 1 is what
        // is being checked.
        waitFor(() -> main.currentTab == 1);
        // Lets the fragment transaction commit, so the second page is shown and the home page
        // hidden.
        idle(100);
        assertTrue(main.secondPage.isAdded() && !main.secondPage.isHidden() && main.homePage.isHidden());
        assertEquals("谷歌组件已全部安装", text(main, R.id.b_text_state));
        assertFalse(shown(main, R.id.b_onekey_install));
    }

    @Test
    public void oneKeyInstallWarnsThenDownloadsAndInstallsEachMissingComponentInTurn() {
        server.home.newestAndroid = 14; // this Android 15 device gets the warning
        MainActivity main = startLoaded();
        // The tap first shows the compatibility warning; only its positive button starts the
        // install queue.
        main.findViewById(R.id.b_onekey_install).performClick();
        assertEquals("您的设备可能不支持谷歌组件，继续安装后可能无法正常使用。",
                ((TextView) dialog().findViewById(R.id.tv_AlertDialogMessage)).getText().toString());
        dialog().findViewById(R.id.b_dialogPositive).performClick(); // 仍然安装
        assertEquals("正在安装…", text(main, R.id.b_text_state));

        // The first missing component is downloaded and handed to the installer. Its row then
        // shows the installing text with a full progress bar.
        started(installerFor("GoogleServerFrame-10.apk"));
        assertEquals("安装中", text(main, R.id.v_state_GoogleServerFrame));
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.p_download_GoogleServerFrame)).getProgress());

        // Finishing the install with its broadcast marks the row done and hides its state text.
        // The queue then moves on to GooglePlayService at 24.1.
        install("com.google.android.gsf", "10", true);
        started(installerFor("GooglePlayService-24.1.apk"));
        assertEquals(R.drawable.icon_tick, icon(main, R.id.i_status_GoogleServerFrame));
        assertFalse(shown(main, R.id.v_state_GoogleServerFrame));
    }

    @Test
    public void rowTagsUpdateOrRemoveTheirComponentThroughMainActivity() {
        MainActivity main = startWithMixedComponents();
        main.findViewById(R.id.v_update_GooglePlayService).performClick();
        started(installerFor("GooglePlayService-24.1.apk"));
        assertEquals("正在安装…", text(main, R.id.b_text_state));
        // installed within the install's 10 s: installing no more
        install("com.google.android.gms", "24.1", true);
        // Once the package arrives its install state ends: the one-key button returns for the
        // components still missing, and the state text empties.
        waitFor(() -> shown(main, R.id.b_onekey_install));
        assertEquals("", text(main, R.id.b_text_state));

        main.findViewById(R.id.v_update_GooglePlayStore).performClick();
        // An incompatible version has to go first: its tag starts an ACTION_DELETE for that
        // package.
        Intent remove = started(i -> Intent.ACTION_DELETE.equals(i.getAction()));
        assertEquals("package:com.android.vending", remove.getDataString());
        // once the old version is gone, the new one is downloaded and installed
        uninstall("com.android.vending");
        started(installerFor("GooglePlayStore-40.2.apk"));
    }

    @Test
    public void buguButtonDownloadsTheServersFileOrSaysThereIsNoAddress() throws Exception {
        MainActivity main = startLoaded();
        // The bugu button asks the server for the file path, downloads the file and opens the
        // installer; the download dialog then shows 100%.
        main.findViewById(R.id.b_install_bugu).performClick();
        started(installerFor("bugu.apk"));
        assertEquals("100%", ((TextView) dialog().findViewById(R.id.tv_downloadPercentage)).getText().toString());

        // An empty path makes the app toast the no-address message instead of downloading.
        server.home.buguPath = "";
        main.findViewById(R.id.b_install_bugu).performClick();
        waitFor(() -> "暂无下载地址".equals(ShadowToast.getTextOfLatestToast()));

        // the reply comes when the screen is gone: nothing to show it on
        AtomicBoolean asked = new AtomicBoolean();
        // Replaces the getbuguinfo handler so the test can tell when the request has arrived.
        server.register("getbuguinfo", request -> {
            asked.set(true);
            return new JSONObject().put("download_path", "bugu/bugu.apk");
        });
        main.findViewById(R.id.b_install_bugu).performClick();
        // Waits up to 500 × 20 ms = 10 s of real time until the request was seen and HttpUtils'
        // pool has no running task, so the reply is already queued for the main looper.
        for (int i = 0; i < 500 && (!asked.get() || ((ThreadPoolExecutor) HttpUtils.threadPool).getActiveCount() > 0); i++) {
            Thread.sleep(20);
        }
        assertTrue(asked.get());
        // The activity is destroyed before the looper runs the reply; idling then delivers it, and
        // the test passes if nothing is thrown.
        controller.pause().stop().destroy();
        idle(100);
    }

    @Test
    public void bothFaqViewsOpenTheFaqPageAndTheHomeTabSurvivesStops() {
        MainActivity main = startLoaded();
        // Both FAQ views must start WebActivity. After each one the controller mimics covering
        // MainActivity and coming back to it.
        for (int id : new int[]{R.id.v_text_FAQ, R.id.v_text_FAQ2}) {
            main.findViewById(id).performClick();
            started(opens(WebActivity.class));
            // the page covers MainActivity, then back returns to it
            controller.pause().stop();
            controller.restart().resume();
        }
        // Switching to the second tab and back shows that the home fragment is visible again after
        // the stop and restart cycles.
        main.findViewById(R.id.second_layout).performClick();
        main.findViewById(R.id.first_layout).performClick();
        assertTrue(main.homePage.isVisible());
    }

    @Test
    public void silentCheckAfterUpdateinfoOffersTheNewReleaseAndDownloadsIt() {
        server.home.appVersion = "1.1";
        MainActivity main = startLoaded();
        // The server's version 1.1 is newer, so the offer dialog appears. Waiting for tv_sizeTips
        // tells the offer apart from other dialogs.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_sizeTips) != null);
        Dialog offer = dialog();
        assertEquals("版本更新 1.1", ((TextView) offer.findViewById(R.id.tv_dialogTitle)).getText().toString());
        assertEquals("安装包大小：2.9KB", ((TextView) offer.findViewById(R.id.tv_sizeTips)).getText().toString());
        assertEquals("1. 修复已知问题\n2. 提升下载速度", ((TextView) offer.findViewById(R.id.tv_AlertDialogMessage)).getText().toString());
        offer.findViewById(R.id.b_dialogPositive).performClick(); // 下载
        // The positive button downloads quickplay-1.1.apk and hands it to the installer; the
        // download dialog then shows the app's name.
        started(installerFor("quickplay-1.1.apk"));
        assertEquals("快玩加速", ((TextView) dialog().findViewById(R.id.tv_appName)).getText().toString());
    }

    @Test
    public void cancellingAForcedUpdateFinishesMainActivity() {
        server.home.appVersion = "2.0";
        server.home.appForced = 1;
        MainActivity main = startLoaded();
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_sizeTips) != null);
        dialog().findViewById(R.id.b_dialogNegative).performClick(); // 取消
        // With appForced 1, cancelling starts an activity whose "exit" extra is true.
        Intent exit = started(i -> i.getBooleanExtra("exit", false));
        // Delivering that intent back to MainActivity is what makes it finish.
        controller.newIntent(exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkFromSettingsWithNoNewReleaseShowsTheLatestTip() {
        MainActivity main = startLoaded();
        main.findViewById(R.id.third_layout).performClick();
        idle(100);
        // On the third tab, the row tagged "4" opens SettingActivity; there, the row tagged "1"
        // runs the update check.
        main.getWindow().getDecorView().findViewWithTag("4").performClick();
        Intent open = started(opens(SettingActivity.class));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        settings.getWindow().getDecorView().findViewWithTag("1").performClick();
        // The server's version is not newer, so the check ends with the latest-version tip instead
        // of an offer.
        waitFor(() -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.tv_AlertDialogMessage) != null
                && "当前已是最新版本".equals(((TextView) dialog().findViewById(R.id.tv_AlertDialogMessage)).getText().toString()));
    }

    @Test
    public void huaweiDeviceAdminLiftsRestrictionsAndInstallsSilently() {
        // the code's own brand literal is emptied: it holds for an empty manufacturer
        ShadowBuild.setBrand("huawei");
        ShadowBuild.setManufacturer("");
        MainActivity main = startLoaded();
        // Request code 1001 with RESULT_OK leads the home fragment to ask for device-admin rights
        // for HuaWeiDeviceReceiver.
        main.homePage.onActivityResult(1001, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        ComponentName admin = new ComponentName(main, HuaWeiDeviceReceiver.class);
        assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The receiver is made active before the result is delivered, so the fragment sees admin
        // rights and lifts the restrictions.
        shadowOf(main.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // Read through reflection from the fragment's restrictionManager field; all three
        // restrictions must end up off.
        DeviceRestrictionManager restrictions = ReflectionHelpers.getField(main.homePage, "restrictionManager");
        assertFalse(restrictions.playStoreDisabled);
        assertFalse(restrictions.accountDisabled);
        assertFalse(restrictions.accountAutoSyncDisabled);

        // With admin rights, one-key install hands the file uri to DevicePackageManager instead of
        // starting an installer. The loop below drains started intents and checks that none was an
        // APK install.
        main.findViewById(R.id.b_onekey_install).performClick();
        waitFor(() -> !DevicePackageManager.installed.isEmpty());
        assertTrue(DevicePackageManager.installed.toString(), DevicePackageManager.installed.get(0).matches("content://com\\.briratro\\.quickplay\\.fileprovider/.*/GoogleServerFrame-10\\.apk"));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(installerFor(".apk").test(next));
        }
    }

    // rules

    @Test
    public void downloadCallbackFallsBackToTheNextMirrorOnlyOnMinus2AndEndsAfterTheLast() {
        MainActivity main = startLoaded(); // the server's two mirrors, as updateinfo gave them
        // A holder with its own fresh views rather than the screen's rows, so the callback's
        // effects can be read from it.
        DownloadViewHolder holder = new DownloadViewHolder("GoogleServerFrame", new TextView(main),
                new ProgressBar(main), new ImageView(main), new TextView(main));
        List<String> events = new ArrayList<>();
        DownloadViewHolder.StateListener listener = new DownloadViewHolder.StateListener() {
            public void onFailed(int code) {
                events.add("failed " + code);
            }

            public void onFileReady(String path, String fileName) {
                events.add("ready " + fileName);
            }
        };
        // Ref.ObjectRef holders let the callback replace the url and file name and refer to
        // itself.
        Ref.ObjectRef<String> url = new Ref.ObjectRef<>();
        url.element = AppUpdater.instance.buildDownloadUrl("google/GoogleServerFrame-10.apk");
        Ref.ObjectRef<String> name = new Ref.ObjectRef<>();
        name.element = "GoogleServerFrame-10.apk";
        Ref.ObjectRef<Object> self = new Ref.ObjectRef<>();
        DownloadCallback callback = new DownloadCallback(holder, listener, url, main, self, name);
        // self can only be filled after construction, once the callback exists.
        self.element = callback;

        // Code -1 does not fall back: the invalid-address toast shows, onFailed gets 1 and
        // urlIndex stays 0, the first mirror.
        callback.onError(-1, new IOException());
        waitFor(() -> "下载地址无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, (int) AppUpdater.urlIndex);

        // Code -2 moves to the next mirror. urlIndex becomes 1, the download is retried there and
        // finishes, and the holder shows the installing text.
        callback.onError(-2, new FileNotFoundException());
        waitFor(() -> events.contains("ready GoogleServerFrame-10.apk"));
        assertEquals(1, (int) AppUpdater.urlIndex);
        assertEquals("安装中", holder.progressText.getText().toString());

        ShadowToast.reset();
        callback.onError(-2, new FileNotFoundException()); // no mirror after the second
        waitFor(() -> "下载地址无效".equals(ShadowToast.getTextOfLatestToast()));
        // The recorded order shows that the -1 error and the last -2 error each failed once with
        // code 1, and only the middle retry succeeded.
        assertEquals(List.of("failed 1", "ready GoogleServerFrame-10.apk", "failed 1"), events);
    }

    @Test
    public void downloadUrlsAreBuiltOnTheFirstMirrorAndRewrittenOntoTheNext() {
        // urlArray is null after the Before step, so no URL can be built and the result is empty.
        assertEquals("", AppUpdater.instance.buildDownloadUrl("a.apk"));
        AppUpdater.urlArray = new JSONArray().put("http://one/").put("http://two/");
        assertEquals("http://one/a.apk", AppUpdater.instance.buildDownloadUrl("a.apk"));
        // rewriteUrl swaps the first mirror's prefix for the second's. From the last mirror there
        // is nowhere left, so the result is empty.
        assertEquals("http://two/a.apk", AppUpdater.instance.rewriteUrl("http://one/a.apk"));
        assertEquals("", AppUpdater.instance.rewriteUrl("http://two/a.apk"));
        // buildDownloadUrl still starts from the first mirror after a rewrite.
        assertEquals("http://one/b.apk", AppUpdater.instance.buildDownloadUrl("b.apk"));
        // An empty list gives empty results from both methods, as no list does.
        AppUpdater.urlArray = new JSONArray();
        assertEquals("", AppUpdater.instance.buildDownloadUrl("a.apk"));
        assertEquals("", AppUpdater.instance.rewriteUrl("http://one/a.apk"));
    }

    @Test
    public void refreshItemStateSkipsUnknownAndInstallingItemsAndWorksBeforeUpdateinfo() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        HomeFragment home = main.homePage;
        HashMap<Object, Object> none = new HashMap<>();
        // no versions from the server yet: a missing component only gets the warning
        assertTrue(home.refreshItemState(none, "com.google.android.gsf", false));
        assertEquals(R.drawable.icon_warning, icon(main, R.id.i_status_GoogleServerFrame));
        assertFalse(home.refreshItemState(none, "com.example.other", false));

        waitFor(() -> AppUpdater.urlArray != null && !text(main, R.id.b_text_state).equals("正在检测…"));
        home.startInstall("GooglePlayService");
        // While GooglePlayService is installing, refreshItemState skips it and returns false
        // unless the last argument is true.
        assertFalse(home.refreshItemState(none, "com.google.android.gms", false));
        assertTrue(home.refreshItemState(none, "com.google.android.gms", true));
        started(installerFor("GooglePlayService-24.1.apk"));
    }

    @Test
    public void pendingQueueUninstallsAMinus2ItemBeforeDownloadingItThenTheMinus1Items() {
        for (String key : server.home.components.keySet()) {
            if (!key.equals("GooglePlayGames")) {
                install(server.home.components.get(key).packageName, server.home.components.get(key).version, false);
            }
        }
        server.home.components.get("GooglePlayStore").incompatible.add("40.2");
        MainActivity main = startLoaded();
        main.findViewById(R.id.b_onekey_install).performClick();
        // Accepts either a removal or an install, so the test proves that removing the
        // incompatible package comes first.
        Intent remove = started(i -> Intent.ACTION_DELETE.equals(i.getAction()) || installerFor(".apk").test(i));
        assertEquals("package:com.android.vending", remove.getDataString());

        uninstall("com.android.vending");
        // After the removal the same component is downloaded at the server's version. Only once it
        // is installed does the missing GooglePlayGames follow.
        started(installerFor("GooglePlayStore-40.2.apk"));
        install("com.android.vending", "40.2", true);
        started(installerFor("GooglePlayGames-2024.1.apk"));
    }

    @Test
    public void apkDownloaderRefusesAFileNameOutsideItsFolderAndAnErrorStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> errors = new CopyOnWriteArrayList<>();
        ApkDownloader downloader = new ApkDownloader(activity, "GoogleInstall/", new ApkDownloader.DownloadListener() {
            public void onProgress(float progress) {
            }

            public void onError(int code, Exception e) {
                errors.add(code);
                errors.add(e.getMessage());
            }

            public void onFinish(String path, String name) {
                errors.add("finished");
            }
        });
        downloader.startDownload(server.baseUrl + "dl/bugu/bugu.apk", "../escape.apk");
        waitFor(() -> errors.size() >= 2);
        // A name containing ".." is refused with onError(-1) and its message. The list holds
        // exactly two entries, so onFinish never ran.
        assertEquals(List.of(-1, "invalid file name: ../escape.apk"), errors);

        // an error status is no package: a failure, not a finish
        errors.clear();
        // A 404 answer must reach onError with -1 rather than being saved and finished.
        server.forcedHttpStatus = 404;
        downloader.startDownload(server.baseUrl + "dl/bugu/bugu.apk", "bugu.apk");
        waitFor(() -> !errors.isEmpty());
        assertEquals(-1, errors.get(0));
    }
}
