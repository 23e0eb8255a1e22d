/*
 * Sends the app's encrypted JSON requests and routes their answers. request and requestWithRetry
 * add fixed fields to the caller's params and encrypt the JSON with a fresh random AES key. They
 * RSA-encrypt that key, and an MD5 of the JSON, into headers, then hand the body to sendHttp.
 * sendHttp runs the HTTP call on a pool thread and posts the outcome through mainHandler to a
 * DataCallback (ResponseHandler or RetryCallback). That callback keeps the AES key to decrypt the
 * reply and then reports to the caller's SuccessCallback, while showTip shows the user a toast or
 * dialog. login sends device details and, on success, stores the session token that later requests
 * need.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.main.player.UserSession;
import app.player.VipManager;

import com.briratro.quickplay.MainActivity;
import com.briratro.quickplay.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.spec.SecretKeySpec;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.security.cipher.AesCipher;

public class HttpUtils {

    /**
     * Failure half shared by both callback kinds; code is the HTTP status, or 0 when the call
     * threw, and ResponseHandler adds -1 for unparsable replies and -2 for replies without a code.
     */
    public interface ErrorCallback {
        void onError(int code, Exception error);
    }

    /**
     * Receives the raw, still-encrypted reply text from sendHttp; ResponseHandler and
     * RetryCallback implement it.
     */
    public interface DataCallback extends ErrorCallback {
        void onSuccess(String result);
    }

    /**
     * Receives the decoded reply as JSON text holding code, an optional msg and an optional data,
     * built by ResponseHandler or RetryCallback.
     */
    public interface SuccessCallback extends ErrorCallback {
        void onSuccess(String result);
    }

    /**
     * Handed to showTip for its dialog's button; each implementation in this package sends a
     * request again, directly or through login.
     */
    public interface RetryAction {
        void onRetry();
    }

    /**
     * At most five HTTP calls run at once; further calls wait in the pool's queue.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(5);
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes HttpUtils,
     * so every result posted here runs on that thread.
     */
    public static Handler mainHandler = new Handler();

    /**
     * Style 1 shows a short toast, 2 a dialog with an OK button and 3 a dialog with a try-again
     * button; any other style shows nothing. A null content falls back to the check-network text.
     * ResponseHandler passes a server-sent ntype straight in as style.
     */
    public static void showTip(Context context, int style, String content, RetryAction action) {
        if (content == null) {
            content = context.getString(R.string.check_your_network);
        }
        if (style == 1) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        } else if (style == 2 || style == 3) {
            int buttonText = R.string.tip_ok;
            if (style == 3) {
                buttonText = R.string.try_again;
            }
            // action reaches the dialog's button through ActionTrigger; callers here pass null for
            // style 2.
            MessageDialog dialog = new MessageDialog(context, "", content, context.getString(buttonText), new ActionTrigger(action));
            dialog.cancelable = false;
            dialog.show();
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and decodes the bytes with the platform's default
     * charset. Returns null when a read fails, closing both streams on every path; any other
     * throwable is rethrown after closing.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int len = is.read(buffer);
                if (len == -1) {
                    break;
                }
                byteStream.write(buffer, 0, len);
            }
            String text = new String(byteStream.toByteArray());
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                byteStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return text;
        } catch (IOException e3) {
            e3.printStackTrace();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            try {
                byteStream.close();
                return null;
            } catch (IOException e5) {
                e5.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            try {
                byteStream.close();
            } catch (IOException e7) {
                e7.printStackTrace();
            }
            throw th;
        }
    }

    /**
     * Error reports go through mainHandler, so callbacks don't run on the pool thread that made
     * the call.
     */
    public static void notifyError(ErrorCallback callback, int code, Exception e) {
        mainHandler.post(new ErrorNotifier(callback, code, e));
    }

    /**
     * Sends one encrypted request and leaves failures to ResponseHandler, which forwards them to
     * callback and shows a tip. Returns "" when it must wait for a token and null once the call is
     * queued; the reply itself arrives only through callback. Being synchronized, it never builds
     * two requests at once.
     */
    public static synchronized String request(Context context, String httpType, String action, JSONObject params, SuccessCallback callback) {
        ResponseHandler dataCallback = null;
        HashMap<String, String> headers = new HashMap<>();
        // A login request goes out without a token; other actions need the token that login stores
        // in UserSession.
        if (action != "login") {
            String token = UserSession.getInstance().token;
            if (token == null || token == "") {
                // no token yet: try again in a second, on a timer that ends with its one task
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        HttpUtils.request(context, httpType, action, params, callback);
                    }
                }, 1000);
                // The deferred call above repeats each second until a token is set, so "" says
                // nothing about the result.
                return "";
            }
            headers.put("token", token);
        }
        try {
            // These fields go into the caller's own JSONObject, so a re-sent request already holds
            // them and put simply replaces them, e.g. with a newer timestamp in seconds.
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            DeviceInfo deviceInfo = new DeviceInfo();
            params.put("account", deviceInfo.getAccount(context));
            params.put("client_apk_ver", deviceInfo.getApkVersion(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = params.toString();
        // A fresh 16-character key for each request; ResponseHandler keeps the same string to
        // decrypt the reply's data.
        String keyStr = AppUpdater.instance.randomString(16);
        String body = null;
        try {
            // The MD5 is taken over the exact JSON text that is encrypted into the body.
            String md5Str = AppUpdater.instance.md5(jsonStr);
            // The public key comes from ServerConfig, given the embedded Base64 key text.
            PublicKey key = RsaCipher.loadPublicKey(ServerConfig.Companion.getConfig().getPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyN0ZK5eUyLkKO8KmIMNL2ZWUtM8/NqUgJWAG1x2Mz9RCaqzbXZt1G98wdx7CWiXBCXTlLt2B8ysklCeKJ4gqLoF5kOlYAj4ACUpNEPIdtASabmG49sgUFGmBq4veLLBEeSNXt0qQe3gEyqILXAwvj2Y4Z7zhyGFAyVR+8ulwc9VYQE14kjUG2K5T9QXTkZTTlh3irxwpaEY0NLXhVQ19oWKSpo5soeegFzPVVC2DXqnPfNJOJaCdPb3E42zkLGm7XbWnDPmNwUVUKaqRPOAH6n9556zpiMy6lbKhW9IH2wR/U9OqXkHBo3S4OXYC3KMiBHGhRD8W55b6cf4BEoItHwIDAQAB"));
            // NO_WRAP keeps the Base64 on one line, because a header value can't hold
            // line breaks.
            headers.put("authencation", Base64.encodeToString(RsaCipher.rsaEncryptSegmented(md5Str.getBytes(), key.getEncoded()), Base64.NO_WRAP));
            // The AES key is the raw bytes of keyStr, so their count must be one AES accepts: 16,
            // 24 or 32.
            SecretKeySpec secretKey = new SecretKeySpec(keyStr.getBytes(), "AES");
            // The AES key travels RSA-encrypted in this header so the server can recover it and
            // read the body.
            headers.put("secutirykey", Base64.encodeToString(RsaCipher.rsaEncryptSegmented(keyStr.getBytes(), key.getEncoded()), Base64.NO_WRAP));
            // The form-style body holds the text that AesCipher.encrypt returns for the JSON.
            body = "data=" + AesCipher.encrypt(jsonStr.getBytes(), secretKey);
            dataCallback = new ResponseHandler(keyStr, action, context, httpType, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ServerConfig.Companion.getConfig().getBaseUrl(context);
        // With no base URL the action alone is the URL; otherwise the action is appended to the
        // base, as base + "login".
        sendHttp(httpType, url != null && url != "" ? url + action : action, body.getBytes(), headers, dataCallback);
        return null;
    }

    /**
     * Same request as request, but failures are retried quietly through RetryCallback, one second
     * apart, until retries falls to 1. That last attempt goes through request, so ResponseHandler
     * reports its failure and shows a tip. With retries 3, the attempts with 3 and 2 use
     * RetryCallback and the third uses request, so at most three sends. Failures of the earlier
     * attempts never reach callback.
     */
    public static synchronized String requestWithRetry(Context context, String httpType, String action, JSONObject params, SuccessCallback callback, int retries) {
        // A count of 1 or less, including 0 or negatives, means a plain request.
        if (retries <= 1) {
            return request(context, httpType, action, params, callback);
        }
        // One-element array so RetryCallback can record the reply's code and test it in its
        // finally; it starts at 0, which counts as not successful.
        int[] status = {0};
        RetryCallback dataCallback = null;
        HashMap<String, String> headers = new HashMap<>();
        if (action != "login") {
            String token = UserSession.getInstance().token;
            if (token == null || token == "") {
                // no token yet: try again in a second, on a timer that ends with its one task
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // The deferred call keeps the same retries, so waiting for a token uses up
                        // no attempts.
                        HttpUtils.requestWithRetry(context, httpType, action, params, callback, retries);
                    }
                }, 1000);
                return "";
            }
            headers.put("token", token);
        }
        try {
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            DeviceInfo deviceInfo = new DeviceInfo();
            params.put("account", deviceInfo.getAccount(context));
            params.put("client_apk_ver", deviceInfo.getApkVersion(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = params.toString();
        String keyStr = AppUpdater.instance.randomString(16);
        String body = null;
        try {
            String md5Str = AppUpdater.instance.md5(jsonStr);
            PublicKey key = RsaCipher.loadPublicKey(ServerConfig.Companion.getConfig().getPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyN0ZK5eUyLkKO8KmIMNL2ZWUtM8/NqUgJWAG1x2Mz9RCaqzbXZt1G98wdx7CWiXBCXTlLt2B8ysklCeKJ4gqLoF5kOlYAj4ACUpNEPIdtASabmG49sgUFGmBq4veLLBEeSNXt0qQe3gEyqILXAwvj2Y4Z7zhyGFAyVR+8ulwc9VYQE14kjUG2K5T9QXTkZTTlh3irxwpaEY0NLXhVQ19oWKSpo5soeegFzPVVC2DXqnPfNJOJaCdPb3E42zkLGm7XbWnDPmNwUVUKaqRPOAH6n9556zpiMy6lbKhW9IH2wR/U9OqXkHBo3S4OXYC3KMiBHGhRD8W55b6cf4BEoItHwIDAQAB"));
            headers.put("authencation", Base64.encodeToString(RsaCipher.rsaEncryptSegmented(md5Str.getBytes(), key.getEncoded()), Base64.NO_WRAP));
            SecretKeySpec secretKey = new SecretKeySpec(keyStr.getBytes(), "AES");
            headers.put("secutirykey", Base64.encodeToString(RsaCipher.rsaEncryptSegmented(keyStr.getBytes(), key.getEncoded()), Base64.NO_WRAP));
            body = "data=" + AesCipher.encrypt(jsonStr.getBytes(), secretKey);
            // RetryCallback keeps everything needed to send the same request again with one retry
            // fewer.
            dataCallback = new RetryCallback(action, status, keyStr, callback, context, httpType, params, retries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ServerConfig.Companion.getConfig().getBaseUrl(context);
        sendHttp(httpType, url != null && url != "" ? url + action : action, body.getBytes(), headers, dataCallback);
        return null;
    }

    /**
     * Sends brand, model, OS version and the manifest's CHANNEL metadata. On code 200 it stores
     * token, nick and the optional flags in UserSession and VipManager, then asks VipManager for
     * VIP data.
     */
    public static void login(Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("valide_code", "1");
            params.put("device_name", Build.BRAND);
            params.put("device_model", Build.MODEL);
            String release = Build.VERSION.RELEASE;
            // The OS version is cut to major.minor: "10" becomes "10.0" and "8.1.0" becomes "8.1".
            List<String> versionParts = StringsKt.split(release, new String[]{"."}, false, 0);
            if (versionParts.size() == 1) {
                release = release + ".0";
            } else if (versionParts.size() > 1) {
                release = versionParts.get(0) + "." + versionParts.get(1);
            }
            params.put("os_ver", release);
            String channel = "";
            try {
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    channel = appInfo.metaData.getString("CHANNEL", "");
                }
            } catch (Exception e) {
                // the channel stays empty when the metadata can't be read
            }
            params.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onSuccess calls dismissDialog on the same actions object when the reply arrives.
        UiState.actions.showTip(activity, activity.getResources().getString(R.string.state_logining));
        request(activity, "POST", "login", params, new SuccessCallback() {
            // Left empty because, for login, ResponseHandler itself shows a try-again dialog on
            // errors.
            @Override
            public void onError(int code, Exception e) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    UiState.actions.dismissDialog();
                    JSONObject json = new JSONObject(result);
                    // ResponseHandler stores code as an int, so this cast holds; for login replies
                    // with other codes ResponseHandler shows the try-again dialog.
                    if (((Integer) json.get("code")).intValue() == 200) {
                        AppUpdater.instance.showToast(activity, R.string.login_suc, Toast.LENGTH_SHORT);
                        // data is a JSONObject when the decrypted text began with "{".
                        JSONObject data = (JSONObject) json.get("data");
                        UserSession session = UserSession.getInstance();
                        session.token = data.getString("token");
                        int expire = data.getInt("expire");
                        // expire is in seconds; multiplying by 1000L keeps the product in long,
                        // e.g. 3,000,000 s gives 3,000,000,000 ms, beyond the int range.
                        mainHandler.postDelayed(new ActivityTask(activity), expire * 1000L);
                        session.nick = data.getString("nick");
                        if (data.has("qd_swtich")) {
                            session.qdSwitch = (byte) data.getInt("qd_swtich");
                        }
                        if (data.has("is_vip")) {
                            VipManager.getInstance().isVip = (byte) data.getInt("is_vip");
                        }
                        if (data.has("vip_node")) {
                            JSONArray vipArr = data.getJSONArray("vip_node");
                            VipManager vipManager = VipManager.getInstance();
                            vipManager.restrictedCountries = vipArr;
                        }
                        Handler handler = null;
                        // handler stays null when MainActivity has no instance.
                        if (MainActivity.instance != null) {
                            handler = MainActivity.instance.messageHandler;
                        }
                        VipManager.getInstance().requestVipData(activity, handler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the HTTP call on threadPool and returns null at once. A 2xx body goes to
     * callback.onSuccess, any other status to onError with that status, and a thrown exception to
     * onError with code 0, all through mainHandler. A null callback drops the outcome.
     */
    public static String sendHttp(final String httpType, final String url, final byte[] data, final Map<String, String> headers, final DataCallback callback) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Exception e = null;
                HttpURLConnection conn = null;
                OutputStream outStream = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod(httpType);
                    // Connect and read each give up after 10 seconds; a timeout arrives as the
                    // SocketTimeoutException caught below.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setUseCaches(false);
                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            conn.setRequestProperty(key, headers.get(key));
                        }
                    }
                    // Request properties must be set before connect, because HttpURLConnection
                    // rejects changes once connected.
                    conn.connect();
                    if (data != null) {
                        outStream = conn.getOutputStream();
                        outStream.write(data);
                        outStream.flush();
                    }
                    int resCode = conn.getResponseCode();
                    // Only 200 to 299 count as success; a 304 or 404, for example, goes to onError
                    // with that code.
                    if (resCode < HttpURLConnection.HTTP_OK || resCode >= 300) {
                        if (callback != null) {
                            HttpUtils.notifyError(callback, resCode, new Exception("请求数据失败：" + resCode));
                        }
                    } else {
                        String result = HttpUtils.readStream(conn.getInputStream());
                        // A body that breaks off is an error (code 0), as the exceptions below.
                        if (result == null) {
                            throw new IOException("读取数据失败：" + url);
                        }
                        if (callback != null) {
                            HttpUtils.mainHandler.post(new SuccessNotifier(callback, result));
                        }
                    }
                } catch (SocketTimeoutException e3) {
                    e = e3;
                    Log.w("HttpUtils", "socket timeout:" + url);
                } catch (Exception e4) {
                    e = e4;
                    e.printStackTrace();
                } finally {
                    // The body has already been read into a String by now, so disconnecting can't
                    // cut off a posted result.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // e is set only by the catches, so a status error reported above is never reported
                // twice.
                if (e != null && callback != null) {
                    HttpUtils.notifyError(callback, 0, e);
                }
            }
        });
        return null;
    }
}
