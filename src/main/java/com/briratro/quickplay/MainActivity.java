/*
 * Hosts the three-tab main screen and connects it to the reward-video ad SDK, the login call and a
 * once-a-day notice. onCreate runs a fixed sequence: request missing permissions, build the tab
 * table, show tab 0, attach tab click listeners, set up the ad SDK and ad slot, then log in and
 * maybe show the notice. Each tab is a map of its views and fragment, and selectTab switches
 * fragments with one transaction per switch. A member-ready message on messageHandler starts a
 * reward-video load, and showAd later plays the held video once and clears it.
 */
package com.briratro.quickplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.download.AppUpdater;
import app.download.DeviceInfo;
import app.download.HttpUtils;
import app.download.MessageDialog;
import app.install.home.BaseDialogFragment;
import app.install.home.HomeFragment;
import app.install.home.PlayerView;
import app.install.home.SettingFragment;
import app.player.BaseActivity;
import app.player.RewardAdListener;
import app.player.TabChangeListener;
import app.player.TabClickListener;
import app.player.VipManager;
import app.main.player.UserSession;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements
    BaseDialogFragment.OnPositionSelectedListener,
    SettingFragment.ShowAd {
    /**
     * Assigned in onCreate, so this static field points at the most recently created instance.
     */
    public static MainActivity instance;

    /**
     * Each message posted here goes to dispatchMessage first, then to the default Handler
     * handling.
     */
    public Handler messageHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            MainActivity.dispatchMessage(MainActivity.this, msg);
            super.handleMessage(msg);
        }
    };

    /**
     * Set by showAd only when its argument is non-null, so a null argument keeps the previous
     * handler.
     */
    public Handler listenerHandler = null;
    public Context appContext = null;

    public HomeFragment homePage;
    public PlayerView secondPage;
    public SettingFragment thirdPage;
    public Fragment currentPage;
    public FragmentManager fragmentManager;

    /**
     * -1 means no tab is shown yet, so the first selectTab(0) is not skipped by the equality
     * check.
     */
    public int currentTab = -1;
    /**
     * Uptime in milliseconds of the back press that last showed the exit hint; 0 means none is
     * pending.
     */
    public long lastBackTime = 0L;

    /**
     * One HashMap per tab, in index order, with keys layout, icon and page, plus redicon on the
     * third tab only.
     */
    public ArrayList tabs = new ArrayList();

    /**
     * Checked on every start; only the ones not yet granted are requested.
     */
    public String[] permissions = new String[] {
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_PHONE_STATE
    };
    public List<String> pendingPermissions = new ArrayList<>();

    // ad
    public d.g.a.b tabNavigator = null;
    public boolean adLoaded = false;

    /**
     * adNative and adSlot are set by initLoadAdAction and used by dispatchMessage to request a
     * reward video.
     */
    public TTAdNative adNative = null;
    public AdSlot adSlot = null;
    /**
     * showAd plays a non-null value and then clears it; dispatchMessage starts a new load only
     * while it is null.
     */
    public TTRewardVideoAd rewardVideoAd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // appContext must be set before initLoadAdAction, which builds the SDK config and ad slot
        // from it.
        appContext = this;
        instance = this;
        // Created before selectTab(0), which calls into it at the end of every tab switch.
        tabNavigator = new d.g.a.b(this);

        //--check and apply permissions
        checkApplyPermissions();

        //--build tab components
        initBuildTabComponents();

        //--select default tab
        selectTab(0);

        //--bind listeners
        initBindListeners();

        //--setup ad
        initLoadAdAction();

        //--login
        initLoginAction();
    }

    /**
     * Collects the entries of permissions that are not granted yet and requests them together
     * under request code 1. Nothing is requested when all are granted, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkApplyPermissions() {
        pendingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permissions[i]);
            }
        }

        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 1);
        }
    }

    /**
     * Builds the tab table once; the size check makes later calls do nothing. A fragment is
     * created only when its page field is still null, so the table holds the same objects that
     * onUpdateClick and onSettingListItemClick use.
     */
    private void initBuildTabComponents() {
        if (tabs.size() <= 0) {
            HashMap tab;
            //--首页
            tab = new HashMap();
            tab.put("layout", findViewById(R.id.first_layout));
            tab.put("icon", findViewById(R.id.first_image));
            if(this.homePage == null)
                this.homePage = new HomeFragment();
            tab.put("page", this.homePage);
            tabs.add(tab);

            //SVIP加速
            tab = new HashMap();
            tab.put("layout", findViewById(R.id.second_layout));
            tab.put("icon", findViewById(R.id.second_image));
            if(this.secondPage == null)
                this.secondPage = new PlayerView();
            tab.put("page", this.secondPage);
            tabs.add(tab);

            //--设置中心
            tab = new HashMap();
            tab.put("layout", findViewById(R.id.third_layout));
            tab.put("icon", findViewById(R.id.third_image));
            // Only the third tab has this badge view; selectTab hides it when that tab is chosen.
            tab.put("redicon", findViewById(R.id.third_image_red));

            if(this.thirdPage == null)
                this.thirdPage = new SettingFragment();
            tab.put("page", this.thirdPage);
            tabs.add(tab);
        }
    }

    /**
     * Gives each tab layout a TabClickListener with that tab's index. It must run after
     * initBuildTabComponents, because it walks the tabs list and casts each layout to
     * RelativeLayout.
     */
    private void initBindListeners() {
        for (int i = 0; i < tabs.size(); i++) {
            HashMap tab = (HashMap) tabs.get(i);
            RelativeLayout layout = (RelativeLayout) tab.get("layout");
            layout.setOnClickListener(new TabClickListener(this, i));
        }
    }

    /**
     * Static so the handler can route messages here. It handles only VipManager's member-ready
     * code: when no video is held, it starts a reward-video load with the stored slot. Other
     * messages are ignored.
     */
    public static void dispatchMessage(MainActivity activity, Message msg) {
        VipManager vipManager = VipManager.getInstance();
        if (msg.what == vipManager.msgMemberReady) {
            if (activity.rewardVideoAd == null) {
                activity.adNative.loadRewardVideoAd(activity.adSlot, new RewardAdListener(activity));
            }
        }
    }

    /**
     * Switches the visible fragment and updates the tab icons. Choosing the current tab again does
     * nothing. Tab 1 is refused with a toast when the session's qdSwitch equals 1, and currentTab
     * then stays as it was.
     */
    public final void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        if(index == 1) {
            if(Byte.valueOf(UserSession.getInstance().qdSwitch) == 1) {
                AppUpdater.instance.showToast(instance, R.string.state_tips, Toast.LENGTH_SHORT);
                return;
            }
        }
        currentTab = index;
        HashMap selectedTab = (HashMap) tabs.get(index );

        if (this.fragmentManager == null) {
            this.fragmentManager = getSupportFragmentManager();
        }
        // One transaction hides every tab fragment that is already added, then shows the chosen
        // one or, on first use, adds it to the fragment_buju container. Fragments are never
        // removed here, so each one keeps its state between switches.
        FragmentTransaction transaction = this.fragmentManager.beginTransaction(); for(int i = 0; i < tabs.size(); ++i){
            Fragment fragment = (Fragment) ((HashMap)tabs.get(i)).get("page");
            if(fragment.isAdded())
                transaction.hide(fragment);
        }
        this.currentPage = null;
        Fragment fragment = (Fragment) selectedTab.get("page");
        if(fragment.isAdded()){
            transaction.show(fragment);
        }else{
            transaction.add(R.id.fragment_buju, fragment);
        }
        if(this.currentPage != null)
            transaction.hide(this.currentPage);
        this.currentPage = fragment;
        // commit schedules the transaction to run later on the main thread rather than at once.
        transaction.commit();

        // Picks the selected (_s) or normal drawable for each of the three indices. For example,
        // selectTab(2) gives icon_home, icon_speed and icon_setting_s. The red badge is hidden
        // when its tab is chosen and is never made visible again here.
        for (int i = 0; i < tabs.size(); i++) {
            HashMap tab = (HashMap) tabs.get(i);
            ImageView icon = (ImageView) tab.get("icon");
            ImageView redIcon = (ImageView) tab.get("redicon");
            int newIcon = R.drawable.icon_home_s;

            switch (i) {
                case 0:
                    newIcon = (i == index) ? R.drawable.icon_home_s : R.drawable.icon_home;
                    break;
                case 1:
                    newIcon = (i == index) ? R.drawable.icon_speed_s : R.drawable.icon_speed;
                    break;
                case 2:
                    newIcon = (i == index) ? R.drawable.icon_setting_s : R.drawable.icon_setting;
                    break;
            }

            icon.setImageResource(newIcon);
            if (redIcon != null && i == index) {
                redIcon.setVisibility(View.INVISIBLE);
            }
        }
        // Runs after every completed switch, including the first one at startup.
        tabNavigator.a(new TabChangeListener(this));
    }

    /**
     * Click handler forwarded to the home fragment; it creates that fragment if the tab table has
     * not created it yet.
     */
    public void onUpdateClick(View v) {
        if(this.homePage == null)
            this.homePage = new HomeFragment();
        this.homePage.onUpdateClick(v);
    }

    public void onSettingListItemClick(View v) {
        if(this.thirdPage == null)
            this.thirdPage = new SettingFragment();
        this.thirdPage.onSettingListItemClick(v);
    }

    /**
     * Static entry point that lets other classes switch tabs. It goes through selectTab, so the
     * same tab-1 gate applies.
     */
    public static void selectTabFrom(MainActivity activity, int index) {
        activity.selectTab(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the ad SDK with the app id from resources and builds the one AdSlot reused for every
     * reward-video load. The slot carries the device user id from DeviceInfo and a reward amount
     * of 1.
     */
    private void initLoadAdAction() {
        TTAdSdk.init(appContext,
                new TTAdConfig.Builder().appId(appContext.getString(R.string.ad_app_id)).useTextureView(false)
                .appName("APP测试媒体").titleBarTheme(1).allowShowNotify(true)
                .allowShowPageWhenScreenLock(true).debug(false).directDownloadNetworkType(4, 3)
                .supportMultiProcess(false).build());
        adNative = TTAdSdk.getAdManager().createAdNative(appContext);
        DeviceInfo deviceInfo = new DeviceInfo();
        String userId = deviceInfo.getUserId(appContext);
        adSlot = new AdSlot.Builder().setCodeId(appContext.getString(R.string.ad_code_id)).setSupportDeepLink(true)
            .setExpressViewAcceptedSize(500, 500).setImageAcceptedSize(640, 320).setRewardName("vip天")
            .setRewardAmount(1).setUserID(userId).setOrientation(2).setMediaExtra("media_extra").build();
    }

    private void initLoginAction() {
        // Login is started before the notice check, and nothing here waits for its result.
        HttpUtils.login(instance);

        SharedPreferences sp = getSharedPreferences("notice", Context.MODE_PRIVATE);
        String time = sp.getString("time", "");
        // Both dates are yyyy-MM-dd strings in the device's default time zone, so a new local
        // calendar day shows the notice again.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // The notice is shown at most once per day
        if (!time.equals(today)) {
            // The listener opens the notice page with ACTION_VIEW whatever the click flag is. The
            // last argument is parsed from the notice_time resource, and Integer.valueOf throws
            // NumberFormatException unless that resource holds an integer.
            MessageDialog dialog = new MessageDialog(this, getString(R.string.notice_text), new MessageDialog.ResultListener() {
                @Override
                public void onResult(boolean click) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://space.notice-site.example"));
                    startActivity(intent);
                }
            }, Integer.valueOf(getString(R.string.notice_time)));
            dialog.cancelable = false;
            dialog.show();
            // The date is saved right after show, not when the dialog closes, so a notice that is
            // dismissed or interrupted still counts for today.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("time", today);
            editor.commit();
        }
    }

    /**
     * Plays the held reward video if there is one and drops the reference, so the same ad is never
     * shown twice. With no video loaded, the call only stores the handler.
     */
    @Override
    public void showAd(Handler handler) {
        if (handler != null) {
            listenerHandler = handler;
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(MainActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            rewardVideoAd = null;
        }
    }

    @Override
    public void onPositionSelected(int position) {
        selectTab(position);
    }

    /**
     * Exiting takes two back presses within 2000 ms of uptime. The first shows a hint and records
     * the time; the second sends the task to the background instead of finishing. For example,
     * presses at 10000 and 11500 move the task back, while presses at 10000 and 12500 only show
     * the hint again. Back is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SystemClock.uptimeMillis() - lastBackTime < 2000) {
                lastBackTime = 0L;
                moveTaskToBack(false);
            } else {
                AppUpdater.instance.showToast(instance, R.string.click_back_tips, Toast.LENGTH_SHORT);
                lastBackTime = SystemClock.uptimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only a boolean extra "exit" set to true finishes the activity; other intents change
            // nothing.
            if (intent.getBooleanExtra("exit", false)) {
                finish();
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes from checkApplyPermissions, and its result leads to no action, so
        // startup goes on whether or not the permissions were granted.
        switch (requestCode) {
            case 1:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
