/*
 * Drives the speed-up tab through its own views the way a user would: picking an area, tapping
 * start, answering the VPN consent, and watching tips, progress and buttons while the running page
 * checks the network and then stops. The fake server behind SpeedActions.of(server) supplies
 * areas, nodes, relay info and a session map keyed by device account. The tests compare the
 * service intent and the page state against those values. Robolectric shadows stand in for the
 * consent screen, dialogs, toasts and the package manager. The last test follows the bugu download
 * and a third-party game's download through to its install.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import apiserver.SpeedActions;
import app.download.DeviceInfo;
import app.download.DownloadDialog;
import app.download.ThirdAppDownloadDialog;
import app.install.home.PlayerView;
import app.player.ResourceIds;
import app.player.VipManager;
import com.briratro.quickplay.utils.RoundProgressBar;

public class SpeedTabTest extends SpeedTestBase {
    /**
     * Positions in the area spinner that start() selects; they must follow the spinner's order.
     */
    private static final int HONG_KONG = 0;
    private static final int TAIWAN = 1;
    private static final int JAPAN = 2;
    private static final int SINGAPORE = 4;

    @Test
    public void startRefusesVipAreasAndFetchesTheAreasNodes() throws Exception {
        openSpeedTab();

        // A non-member picking this area gets the members-only dialog, and its positive button
        // opens LoginActivity.
        start(JAPAN);
        dialogSaying("加速功能仅限会员使用，登录即可免费领取3天会员。").findViewById(R.id.b_dialogPositive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the MEMBER account type the same area shows a different offer dialog, and no nodes
        // are fetched.
        VipManager.getInstance().accountType = VipManager.AccountType.MEMBER.code;
        // Taps start again with the same area still selected.
        view(ResourceIds.b_startVpn).performClick();
        assertNotNull(dialogSaying("加速功能仅限会员使用，观看一段视频即可领取1天会员。"));
        assertNull(page.getNodes());

        // An area with no nodes shows the connecting tip, then a toast that no node is available,
        // and start is offered again.
        start(SINGAPORE);
        assertEquals("正在连接加速节点…", text(ResourceIds.tv_tips));
        waitFor(() -> "加速失败：暂无可用节点".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(ResourceIds.b_startVpn).getVisibility());

        start(HONG_KONG);
        // Nodes are fetched in the background, so the test waits for a non-empty list.
        waitFor(() -> page.getNodes().length() > 0);
        assertEquals("hk-1", page.getNodes().getJSONObject(0).getString("node_id"));
    }

    @Test
    public void startProbesTheNodesPortsAndStartsTheVpnService() throws Exception {
        openSpeedTab();
        SpeedActions speed = SpeedActions.of(server);
        // The device account keys the server's session map, so its presence tells whether a
        // session is open.
        String device = new DeviceInfo().getAccount(main);

        start(TAIWAN);
        // Cancelling the consent starts no service, so answerConsent returns null; the start
        // button comes back and the server's session for this device goes away.
        assertNull(answerConsent(Activity.RESULT_CANCELED));
        assertEquals(View.VISIBLE, view(ResourceIds.b_startVpn).getVisibility());
        waitFor(() -> !speed.sessions.containsKey(device));

        start(HONG_KONG);
        // Once consent is granted, the page starts MyVpnService with the node and its settings as
        // string or long extras.
        Intent service = answerConsent(Activity.RESULT_OK);
        JSONObject node = new JSONObject(service.getStringExtra("node"));
        assertEquals("hk-1", node.getString("node_id"));
        // of the ports probed, the one answering; not the node's own (the busy one refused)
        assertEquals(speed.otherAnsweringPort, node.getInt("port"));
        // The key is spelled protocal, as the node JSON carries it.
        assertEquals("ts", node.getString("protocal"));
        assertEquals(new DeviceInfo().getUserId(main), service.getStringExtra("uid"));
        assertEquals(speed.alterId, service.getLongExtra("alterid", 0));
        assertEquals(speed.proxyWhiteList.toString(), service.getStringExtra("proxyWhiteList"));
        assertEquals(speed.turnInfo.toString(), service.getStringExtra("turnInfo"));
        // The session stays open while the service is meant to run.
        assertTrue(speed.sessions.containsKey(device));
    }

    @Test
    public void runningPageChecksRetriesAndStops() {
        openSpeedTab();
        SpeedActions speed = SpeedActions.of(server);
        String device = new DeviceInfo().getAccount(main);
        start(HONG_KONG);
        // The test plays the host by running the service the page started.
        run(answerConsent(Activity.RESULT_OK));
        waitFor(() -> page.state == PlayerView.PlayerState.RUNNING);
        // From here every network check fails until the status is lifted.
        server.forcedHttpStatus = 503;

        assertEquals(100, ((RoundProgressBar) view(ResourceIds.rp_speedup)).getProgress());
        // its percentage in solid glyphs, not outlines
        Paint.Style[] textStyle = new Paint.Style[1];
        ((RoundProgressBar) view(ResourceIds.rp_speedup)).onDraw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                textStyle[0] = paint.getStyle();
            }
        });
        // The Canvas subclass above stored the Paint style that drawText received; the 50 by 50
        // bitmap only gives it something to draw on.
        assertEquals(Paint.Style.FILL, textStyle[0]);
        assertEquals(View.VISIBLE, view(ResourceIds.i_speedCircleSucc).getVisibility());
        assertNotNull(view(ResourceIds.i_speedLight).getAnimation());
        assertEquals(View.VISIBLE, view(ResourceIds.l_speedInfo).getVisibility());
        // The delay label holds a whole number of milliseconds.
        assertTrue(text(ResourceIds.tv_networkDelay).matches("延迟：\\d+ ms"));
        assertEquals("正在检测网络…", text(ResourceIds.tv_tips));

        // One failed check makes retryCount 1; the tips then name the retry, and packet loss reads
        // 100%.
        waitFor(() -> page.retryCount == 1);
        assertEquals("网络检测失败，正在重试（第1次）", text(ResourceIds.tv_tips));
        assertEquals("丢包率：100%", text(ResourceIds.tv_packetLossRate));
        // Lifting the status lets the next check pass, and the tips go back to the running text
        // with an elapsed time counted from zero.
        server.forcedHttpStatus = 0;
        waitFor(() -> "加速中".equals(text(ResourceIds.tv_tips)));
        assertTrue(text(ResourceIds.tv_speed_time).startsWith("已加速：00:00:"));

        // Stopping takes two steps: CLOSE with the closing tip at once, then STOP once the session
        // is gone and Acore no longer runs.
        view(ResourceIds.b_stopVpn).performClick();
        assertEquals(PlayerView.PlayerState.CLOSE, page.state);
        assertEquals("正在关闭加速…", text(ResourceIds.tv_tips));
        waitFor(() -> !speed.sessions.containsKey(device) && !acore.Acore.running);
        // The 2 s idle lets the page settle in STOP before its reset views are checked: progress
        // at 0, start shown and the info hidden.
        idle(2000);
        assertEquals(PlayerView.PlayerState.STOP, page.state);
        assertEquals(0, ((RoundProgressBar) view(ResourceIds.rp_speedup)).getProgress());
        assertEquals(View.VISIBLE, view(ResourceIds.b_startVpn).getVisibility());
        assertEquals(View.GONE, view(ResourceIds.l_speedInfo).getVisibility());
    }

    @Test
    public void buguAndTheThirdPartyAppDownload() {
        openSpeedTab();
        waitFor(() -> app.download.AppUpdater.urlArray != null); // the download mirrors, from the home tab's updateinfo
        // The bugu2 install button opens a download dialog, which counts only once it reaches
        // 100%.
        view(ResourceIds.b_install_bugu2).performClick();
        waitFor(() -> downloaded() != null);
        downloaded().dismiss();

        start(HONG_KONG);
        run(answerConsent(Activity.RESULT_OK));
        waitFor(() -> page.state == PlayerView.PlayerState.RUNNING);
        // While the game is not installed, the button offers its download, and tapping it shows a
        // ThirdAppDownloadDialog.
        assertEquals("下载示例游戏", text(ResourceIds.b_wakeup_app));
        view(ResourceIds.b_wakeup_app).performClick();
        Dialog offer = null;
        // getShownDialogs lists every dialog shown during the test, so the loop keeps the last one
        // still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            offer = dialog instanceof ThirdAppDownloadDialog && dialog.isShowing() ? dialog : offer;
        }
        // The offer shows the file's size before anything is downloaded.
        assertEquals("大小：48KB", ((TextView) offer.findViewById(R.id.third_app_dl_apksize)).getText().toString());
        offer.findViewById(R.id.third_app_dl_Positive).performClick();
        waitFor(() -> downloaded() != null);
        Dialog download = downloaded();
        assertEquals("示例游戏", ((TextView) download.findViewById(ResourceIds.tv_appName)).getText().toString());

        // another app's install is not this download's
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        // Gives the broadcast time to reach the dialog's receiver.
        idle(100);
        assertTrue(download.isShowing());

        // the system installs the file (its parser reads the file's package)
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.speedgame";
        // savePath and saveFileName are read from the dialog so that the package archive info is
        // registered for exactly the file it saved.
        File file = new File((String) ReflectionHelpers.getField(download, "savePath"), ReflectionHelpers.getField(download, "saveFileName"));
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(file.getPath(), installed);
        shadowOf(main.getPackageManager()).installPackage(installed);
        // Once the matching package is added, the dialog closes and the button now offers to open
        // the game.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.speedgame")));
        idle(100);
        assertFalse(download.isShowing());
        assertEquals("打开示例游戏", text(ResourceIds.b_wakeup_app));
        // gone with the dialog: its package receiver
        assertFalse(shadowOf(main.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:a")))
                .contains(ReflectionHelpers.getField(download, "installReceiver")));
    }

    /** The download dialog showing its download done. */
    private static Dialog downloaded() {
        // A download dialog counts only when its percentage reads 100%, so waiting on it waits for
        // the download to finish, not just for the dialog to open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DownloadDialog && dialog.isShowing()
                    && "100%".equals(((TextView) dialog.findViewById(ResourceIds.tv_downloadPercentage)).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }
}
