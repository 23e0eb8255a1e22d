/*
 * Groups app-wide helpers around update checking. checkUpdate posts the installed version name to
 * the server and hands the reply to UpdateCheckCallback, which drives the update and download
 * dialogs. Static fields hold state that other classes here share. progressDialog is read by
 * DialogCancelTask and DialogShowTask through mainHandler. urlArray and urlIndex form a list of
 * base URLs: buildDownloadUrl starts at the first entry and rewriteUrl steps through the rest one
 * at a time. The remaining methods are standalone utilities for toasts, uninstalling, drawable
 * lookup, random strings, MD5 hex digests and a warning dialog.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.briratro.quickplay.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUpdater {
    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of whichever
     * thread first initializes this class, and that thread must have a looper. hideLoading posts
     * its dialog task here.
     */
    public static final Handler mainHandler = new Handler();

    /**
     * Shared loading dialog. hideLoading creates it lazily, and DialogShowTask and
     * DialogCancelTask show or cancel it; both tasks do nothing while it is null.
     */
    public static AlertDialog progressDialog /* = null */;

    public static final AppUpdater instance = new AppUpdater();

    /**
     * Index into urlArray of the base URL in use. It stays -1 until buildDownloadUrl sets it to 0,
     * and rewriteUrl then advances it one entry per call.
     */
    public static Integer urlIndex = -1;

    /**
     * Ordered list of base URLs. It must be assigned from outside before buildDownloadUrl or
     * rewriteUrl can return anything but the empty string.
     */
    public static JSONArray urlArray;

    public final void checkUpdate(@NotNull Activity activity, final boolean showLoading) {

        Intrinsics.checkParameterIsNotNull(activity, "activity");
        try {
            // The blocking tip appears only for a user-started check. UpdateCheckCallback
            // dismisses it on success or error when the same flag is set.
            if (showLoading) {

                UiState.UiActions actions = UiState.actions;
                String tipText = activity.getResources().getString(R.string.state_updateing);
                Intrinsics.checkExpressionValueIsNotNull(tipText, "activity.resources.getSt…R.string.state_updateing)");
                actions.showTip(activity, tipText);
            }

            JSONObject postData = new JSONObject();

            Intrinsics.checkParameterIsNotNull(activity, "context");

            PackageManager manager = activity.getPackageManager();
            // If the lookup of our own package fails, info stays null and a null apk_ver is put.
            // JSONObject.put with a null value removes the key, so the request then carries no
            // version.
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String version = info == null ? null : info.versionName;
            postData.put("apk_ver", version);

            // The reply arrives asynchronously in UpdateCheckCallback. It gets showLoading so it
            // knows whether to close the tip and whether to report that no update exists.
            HttpUtils.request(activity, "POST", "checkupdate", postData, new UpdateCheckCallback(showLoading, activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public final void uninstallPackage(@NotNull Context ctx, @NotNull String packageName) {

        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        // Builds a package: URI and fires ACTION_DELETE, which opens the system uninstall
        // confirmation. This method returns before the user decides.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        ctx.startActivity(intent);

    }

    @NotNull
    public final String buildDownloadUrl(@NotNull String path) {
        try {
            Intrinsics.checkParameterIsNotNull(path, "path");

            // Proceeds only when urlArray is set and holds at least one entry; otherwise the
            // result is the empty string.
            if (urlArray != null && !(urlArray != null ? Integer.valueOf(urlArray.length()) : null).equals(null) && urlArray != null && urlArray.length() > 0) {
                // Every call restarts at the first base, so each freshly built URL begins from
                // entry 0 and rewriteUrl moves on from there. Example: with bases [A, B] and path
                // /x.apk, the result is A/x.apk and urlIndex becomes 0.
                urlIndex = 0;
                Object baseUrl = urlArray != null ? urlArray.get(urlIndex) : null;
                if (baseUrl != null) {
                    return baseUrl.toString() + path;
                }
            }

            return "";
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from get, propagates unchanged. The leading
            // throw only tells the compiler that this branch does not return normally.
            throw rethrow(thrown);
        }
    }

    @NotNull
    public final String rewriteUrl(@NotNull String curUrl) {
        try {
            Intrinsics.checkParameterIsNotNull(curUrl, "curUrl");

            // A null urlArray ends in a NullPointerException rather than an empty result.
            if (urlArray == null) Intrinsics.throwNpe();
            if (urlArray.length() <= 0) {
                return "";
            }

            // Reads the base at the current index before advancing, because that is the text to be
            // replaced in curUrl.
            Object oldBase = urlArray != null ? urlArray.get(urlIndex) : null;
            urlIndex = urlIndex != null ? urlIndex + 1 : null;
            if (urlIndex == null) Intrinsics.throwNpe();
            // Once the index passes the last entry, every call returns the empty string, which
            // tells the caller that no base URLs are left to try.
            if ((urlIndex) >= urlArray.length()) return "";
            Object newBase = urlArray != null ? urlArray.get(urlIndex) : null;
            if (newBase != null) {
                // Replaces every occurrence of the old base with the next one, case-sensitively.
                // Example: bases [A, B], urlIndex 0 and curUrl A/x.apk give B/x.apk with urlIndex
                // 1; a second call returns the empty string.
                return StringsKt.replace(curUrl, String.valueOf(oldBase), newBase.toString(), false);
            }

            return "";
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void showToast(@NotNull Activity activity, int msgRes, int duration /* = 0 */) {

        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Runs through runOnUiThread, so it can be called from background threads.
        activity.runOnUiThread(new ToastResourceTask(activity, msgRes, duration));

    }

    // Variant taking a bit mask of omitted arguments; bit 4 means the duration defaults to 0.
    public static void showToast$default(AppUpdater updater, Activity activity, int msgRes, int duration, int mask) {
        if ((mask & 4) != 0) {
            duration = Toast.LENGTH_SHORT;
        }
        // A null receiver throws NullPointerException, just as an instance call on null would.
        if (updater == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        activity.runOnUiThread(new ToastResourceTask(activity, msgRes, duration));
    }

    // Variant taking a bit mask of omitted arguments; bit 4 means the duration defaults to 0.
    public static void showTextToast$default(AppUpdater updater, Activity activity, String tips, int duration, int mask) {
        if ((mask & 4) != 0) {
            duration = Toast.LENGTH_SHORT;
        }
        if (updater == null) {
            throw null;
        }
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(tips, "tips");
        // Passes the text itself to ToastTextTask, whereas showToast passes a string resource id
        // to ToastResourceTask.
        activity.runOnUiThread(new ToastTextTask(activity, tips, duration));
    }


    public final void hideLoading(@Nullable Context context) {
        // Creates the shared non-cancelable dialog on first use even though this method only hides
        // it. From then on progressDialog is non-null, so DialogShowTask can show it.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(context, R.style.ModalDialog).setCancelable(false).create();
            if (progressDialog != null) {
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }

        // Cancellation is posted rather than run inline. It therefore runs on mainHandler's
        // thread, after any task that was queued earlier.
        mainHandler.post(DialogCancelTask.instance);
    }


    public final int getDrawableId(@NotNull Context ctx, @NotNull String resName) {

        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        Intrinsics.checkParameterIsNotNull(resName, "resName");

        Intrinsics.checkParameterIsNotNull(ctx, "ctx");
        // Looks the drawable up by name in the app's own package; getIdentifier returns 0 when no
        // such drawable exists.
        return ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
    }


    /**
     * Draws each character uniformly from the 62 letters and digits in base. A length of 0 or less
     * gives an empty string.
     */
    public final String randomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public final String md5(@Nullable String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            Intrinsics.checkExpressionValueIsNotNull(messageDigest, "MessageDigest.getInstance(\"MD5\")");
            // Hashes the UTF-8 bytes of text. A null text is hashed as zero bytes instead of being
            // rejected.
            byte[] bytes = messageDigest.digest(text != null ? text.getBytes(Charsets.UTF_8) : new byte[0]);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "instance.digest(text?.toByteArray())");
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                // Masks the byte to 0..255 so that negative bytes are not sign-extended. Example:
                // byte -1 becomes 255, which is hex ff.
                int num = b & 0xFF;
                String hex = Integer.toHexString(num);
                Intrinsics.checkExpressionValueIsNotNull(hex, "Integer.toHexString(i)");
                // Pads single-digit values (10 gives a, padded to 0a), so the result is always 32
                // hex characters.
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            String hash = sb.toString();
            Intrinsics.checkExpressionValueIsNotNull(hash, "sb.toString()");
            return hash;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the platform has no MD5 provider.
        return "";
    }

    public final void showWarningDialog(@NotNull Activity activity, @NotNull Function0<Unit> callback, @NotNull String warningTxt, @NotNull String stillOkTxt) {

        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(callback, "callback");

        String message = warningTxt;

        Intrinsics.checkParameterIsNotNull(warningTxt, "warningTxt");
        Intrinsics.checkParameterIsNotNull(stillOkTxt, "stillOkTxt");
        String tipOk = activity.getString(R.string.tip_ok);
        Intrinsics.checkExpressionValueIsNotNull(tipOk, "activity.getString(R.string.tip_ok)");

        // Held in an IntRef that ConfirmListener keeps by reference. A value of 1 records that the
        // default unsupported-feature text is in use; declining then opens the web page.
        Ref.IntRef mode = new Ref.IntRef();
        mode.element = 0;

        // An empty warningTxt selects the default message and the question-style confirm label,
        // and sets mode to 1.
        if (Intrinsics.areEqual(warningTxt, "")) {
            message = activity.getString(R.string.unsport_tip);
            Intrinsics.checkExpressionValueIsNotNull(message, "activity.getString(R.string.unsport_tip)");
            tipOk = activity.getString(R.string.tip_question);
            Intrinsics.checkExpressionValueIsNotNull(tipOk, "activity.getString(R.string.tip_question)");
            mode.element = 1;
        }

        String stillOkText = stillOkTxt;

        // An empty stillOkTxt falls back to the default label for the second button.
        if (Intrinsics.areEqual(stillOkTxt, "")) {
            stillOkText = activity.getString(R.string.tip_still_ok);
            Intrinsics.checkExpressionValueIsNotNull(stillOkText, "activity.getString(R.string.tip_still_ok)");
        }

        String titleString = activity.getString(R.string.warning);
        Intrinsics.checkExpressionValueIsNotNull(titleString, "activity.getString(R.string.warning)");


        // Passes a title, a message, two button labels and the warning layout. The user's answer
        // goes to ConfirmListener, which receives the caller's callback and the shared mode.
        MessageDialog dialog = new MessageDialog(activity, titleString, message, tipOk, stillOkText, R.layout.warning_dialog, new ConfirmListener(callback, mode, activity));
        dialog.cancelable = false;
        dialog.show();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any Throwable is thrown as it is. Call sites infer T as
        // RuntimeException and therefore need no throws clause.
        throw (T) thrown;
    }
}
