/*
 * Handles one attempt of requestWithRetry: it decodes a successful reply for the caller and, after
 * any failure, schedules the next attempt one second later with one retry fewer. The shared
 * statusCode array records the reply's code, and anything but 200, including an unreadable reply,
 * counts as failure. The caller's callback hears only of success here, never of errors; only the
 * last attempt, made through request, reports them.
 */
package app.download;

import android.content.Context;
import android.util.Log;

import java.util.Timer;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.security.cipher.AesCipher;

public final class RetryCallback implements HttpUtils.DataCallback {
    public final String action;
    public final String aesKey;
    public final HttpUtils.SuccessCallback callback;
    public final Context context;
    public final String method;
    public final JSONObject params;
    public final int retries;
    public final int[] statusCode;

    public RetryCallback(String action, int[] statusCode, String aesKey, HttpUtils.SuccessCallback callback, Context context, String method, JSONObject params, int retries) {
        this.action = action;
        this.statusCode = statusCode;
        this.aesKey = aesKey;
        this.callback = callback;
        this.context = context;
        this.method = method;
        this.params = params;
        this.retries = retries;
    }

    @Override
    public void onError(int code, Exception e) {
        // A transport or HTTP error is retried after one second without telling the caller.
        new Timer().schedule(new ErrorRetryTask(this), 1000);
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject();
            JSONObject jObj = new JSONObject(result);
            // getString throws when code is missing, so that case reaches the catch with
            // statusCode still 0 and is retried.
            if (jObj.getString("code") != null) {
                Log.i("HttpUtils", "callTryN:" + this.action + ",result:" + result);
                this.statusCode[0] = Integer.parseInt(jObj.getString("code"));
                json.put("code", this.statusCode[0]);
                // Only code 200 is passed on; the caller never sees other codes from a retrying
                // attempt.
                if (this.statusCode[0] == 200) {
                    if (jObj.has("data")) {
                        String encrypted = jObj.getString("data");
                        try {
                            String plain = new String(AesCipher.decrypt(encrypted, new SecretKeySpec(this.aesKey.getBytes(), "AES")));
                            if (plain.substring(0, 1).equals("{")) {
                                json.put("data", new JSONObject(plain));
                            } else if (plain.substring(0, 1).equals("[")) {
                                json.put("data", new JSONArray(plain));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (this.callback != null) {
                        this.callback.onSuccess(json.toString());
                    }
                }
            }
        } catch (JSONException e) {
            // an unparsable result is retried below
        } finally {
            // Runs for every outcome, so code 200 ends the chain and anything else, e.g. code 500
            // or bad JSON, schedules one more attempt.
            if (this.statusCode[0] != 200) {
                new Timer().schedule(new ResultRetryTask(this), 1000);
            }
        }
    }
}
