/*
 * Drives IssueActivity's feedback form: choosing a category, asking for storage permission,
 * getting a gallery pick through the Gallery provider, scaling the picture and submitting it. The
 * server's FeedbackActions keep the reports it receives. The tests set the activity's fields
 * directly to check the image size, category and description length rules, the two-second repeat
 * guard and a server failure. scaleBitmap is also checked on its own with worked sizes.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import apiserver.FeedbackActions;
import app.download.DeviceInfo;
import app.download.UiState;
import app.player.ResourceIds;

/** Native graphics: real decoding and JPEG sizes (an unreadable file decodes to nothing). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest extends AppTestBase {
    /** The gallery's answer (the host's part): the picked image's row, whose DATA column names a real file. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before each pick; the provider returns it as the DATA value of its only
         * row.
         */
        static String path;
        /**
         * Keeps the cursor handed out, so the test can check that the activity closed it.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always a single-column, single-row cursor, whatever uri, projection or selection is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return last = cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Writes a real picture file: one colour, or noise that JPEG can't shrink. */
    private static String image(File file, int width, int height, boolean noise) throws Exception {
        int[] pixels = new int[width * height];
        // The fixed seed 7 gives the same noise, and so the same compressed sizes, on every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is forced to 0xff so every pixel is opaque; nextInt(0x1000000) fills
            // the 24 colour bits.
            pixels[i] = noise ? 0xff000000 | random.nextInt(0x1000000) : 0xff3366cc;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as lossless PNG. The report carries JPEG data, so the app re-encodes whatever
            // file is picked.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static IssueActivity open() {
        // Started with the intent MineRow.open builds for the R.string.menu_issue row.
        return Robolectric.buildActivity(IssueActivity.class, MineRow.open(R.string.menu_issue)).setup().get();
    }

    private static String toastAfterSubmit(IssueActivity activity) {
        // Reset first so the toast read afterwards belongs to this submit. The 2000 ms idle also
        // lets the repeat guard expire before the next call.
        ShadowToast.reset();
        MineRow.tap(activity, R.string.submit);
        idle(2000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void feedbackWithTypeImageAndTextIsSentAndClosesTheScreen() throws Exception {
        IssueActivity activity = open();
        TextView third = activity.findViewById(ResourceIds.issue_select_txt_3);
        // Category 3 starts selected and highlighted. Clicking box 2 moves both the selection and
        // the highlight colour, and text 3 goes back to black_overlay.
        assertEquals(3, activity.issueClass);
        assertEquals(activity.getColor(R.color.actiss_class_txt), third.getCurrentTextColor());
        activity.findViewById(ResourceIds.issue_select_box_2).performClick();
        assertEquals(2, activity.issueClass);
        assertEquals(activity.getColor(R.color.actiss_class_txt), ((TextView) activity.findViewById(ResourceIds.issue_select_txt_2)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.black_overlay), third.getCurrentTextColor());

        // storage permission first; the gallery opens on the tap after it is granted
        ImageView imageView = activity.findViewById(ResourceIds.issue_iamgeView_load);
        imageView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The first tap only asks for permission. The shadow also records the request as a start
        // for result under storagePermissionRequestCode, which has to be consumed before the pick
        // intent can be read.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(activity.storagePermissionRequestCode, shadow.getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        imageView.performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Registers Gallery under the MediaStore authority, so the activity's query for the picked
        // uri reaches it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        idle(100); // the screen is laid out
        // a picked file that is no picture: nothing shown or kept, the gallery's cursor closed
        File notes = new File(activity.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        Gallery.path = notes.getPath();
        Drawable placeholder = imageView.getDrawable();
        // A text file decodes to no bitmap: the placeholder drawable stays, imagePath stays empty,
        // and the cursor is closed on this path too.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertSame(placeholder, imageView.getDrawable());
        assertEquals("", activity.imagePath);
        assertTrue(Gallery.last.isClosed());

        Gallery.path = image(new File(activity.getCacheDir(), "shot.png"), 300, 150, false);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // the 300x150 picture fills the 100dp square view
        assertSize(100, 100, ((BitmapDrawable) imageView.getDrawable()).getBitmap());

        ((EditText) activity.findViewById(ResourceIds.issue_editText_desc)).setText("加速后游戏仍然卡顿");
        ShadowToast.reset();
        MineRow.tap(activity, R.string.submit);
        // The progress dialog is already showing right after the tap, before the request finishes.
        // waitFor then runs until the activity finishes on success.
        assertTrue(UiState.currentDialog.isShowing());
        assertEquals(activity.getString(R.string.issue_submiting), UiState.currentDialog.message);
        waitFor(activity::isFinishing);
        assertNull(UiState.currentDialog);
        idle(10);
        assertEquals(activity.getString(R.string.issue_suc_tip), ShadowToast.getTextOfLatestToast());

        FeedbackActions.Report report = FeedbackActions.reports(server).get(0);
        // The chosen issueClass 2 arrives as type 1.
        assertEquals("1 加速后游戏仍然卡顿", report.type + " " + report.text);
        assertTrue(report.image.startsWith("data:image/jpeg;base64,"));
        // The device id must equal what a fresh DeviceInfo computes for the same context.
        assertEquals(new DeviceInfo().getDeviceId(activity), report.device);
        assertTrue(report.msg.has("model") && report.msg.has("brand") && report.msg.has("os_ver"));
    }

    @Test
    public void submitChecksImageTypeAndDescriptionAndIgnoresARepeatWithinTwoSeconds() throws Exception {
        IssueActivity activity = open();
        EditText description = activity.findViewById(ResourceIds.issue_editText_desc);
        description.setText("连接失败");
        // still over 500 KiB at half the limit: 2880x721 is 2877x720, then 1438x360
        activity.imagePath = image(new File(activity.getCacheDir(), "noise.png"), 2880, 721, true);
        // With category and description both valid, the oversized picture alone produces the
        // picture error.
        assertEquals(activity.getString(R.string.issue_error_pic), toastAfterSubmit(activity));
        activity.imagePath = "";
        // issueClass 0 is refused with the category error.
        activity.issueClass = 0;
        assertEquals(activity.getString(R.string.issue_error_class), toastAfterSubmit(activity));
        activity.issueClass = 1;
        description.setText("");
        assertEquals(activity.getString(R.string.issue_error_desc_empty), toastAfterSubmit(activity));
        // 201 characters are refused while 200 pass below, so the limit includes 200.
        description.setText("慢".repeat(201));
        assertEquals(activity.getString(R.string.issue_error_desc), toastAfterSubmit(activity));

        // a second tap within 2 s is ignored: one toast for two taps
        ShadowToast.reset();
        MineRow.tap(activity, R.string.submit);
        MineRow.tap(activity, R.string.submit);
        idle(2000);
        // The description is still 201 characters, so the first tap shows that error and the
        // second, inside two seconds, shows nothing.
        assertEquals(1, ShadowToast.shownToastCount());

        // 200 characters go; the server refusing the request fails the submit
        description.setText("慢".repeat(200));
        // The server answers 500: the dialog closes, the failure toast shows, the activity stays
        // open and no report is stored.
        server.forcedHttpStatus = 500;
        ShadowToast.reset();
        MineRow.tap(activity, R.string.submit);
        assertTrue(UiState.currentDialog.isShowing());
        waitFor(() -> UiState.currentDialog == null);
        idle(10);
        assertEquals(activity.getString(R.string.issue_fail_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(FeedbackActions.reports(server).isEmpty());
    }

    @Test
    public void scaleBitmapFitsTheHeightFirstThenTheWidth() {
        // Built without setup, since scaleBitmap needs no layout.
        IssueActivity activity = Robolectric.buildActivity(IssueActivity.class).get();
        // 1000x2000 fitted to height 720: the width is 1000 * 720 / 2000 = 360.
        assertSize(360, 720, activity.scaleBitmap(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 720));
        // a wide picture is fitted by its height only, so it may stay wider than the size
        Bitmap wide = activity.scaleBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 720);
        assertSize(1440, 720, wide);
        // A second pass sees the width of 1440 above 720 and fits it: 720x360.
        assertSize(720, 360, activity.scaleBitmap(wide, 720));
        // A picture within 720 on both sides keeps its own size and is not enlarged.
        assertSize(500, 300, activity.scaleBitmap(Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888), 720));
    }
}
