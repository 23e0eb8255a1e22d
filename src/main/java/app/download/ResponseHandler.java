/*
 * Turns the raw reply of one request into the JSON that the caller's SuccessCallback receives, and
 * shows the user a tip when the request fails. sendHttp calls onSuccess with the reply text or
 * onError with a code. onSuccess reads the server's code, decrypts data with this request's AES
 * key, and passes code, msg and data on. On failures it calls the caller's onError and, except for
 * closeconn, shows a dialog; for login that dialog offers a retry built from the kept action,
 * method, params and context.
 */
package app.download;

import android.app.Activity;
import android.content.Context;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.security.cipher.AesCipher;

public final class ResponseHandler implements HttpUtils.DataCallback {
    /**
     * The same key string that request used to encrypt the body; the reply's data is decrypted
     * with it.
     */
    public final String aesKey;
    public final String action;
    public final HttpUtils.SuccessCallback callback;
    public final Context context;
    public final String method;
    public final JSONObject params;

    public ResponseHandler(String aesKey, String action, Context context, String method, JSONObject params, HttpUtils.SuccessCallback callback) {
        this.aesKey = aesKey;
        this.action = action;
        this.context = context;
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onError(int code, Exception e) {
        // The caller hears of the error before the dialog appears.
        if (this.callback != null) {
            this.callback.onError(code, e);
        }
        // A closeconn request fails without any tip; login gets a try-again dialog and other
        // actions an OK dialog, both with the default network text.
        if (this.action != "closeconn") {
            if (this.action == "login") {
                HttpUtils.showTip(this.context, 3, null, new RequestErrorRetryAction(this));
            } else {
                HttpUtils.showTip(this.context, 2, null, null);
            }
        }
    }

    @Override
    public void onSuccess(String result) {
        HttpUtils.RetryAction retryAction;
        try {
            JSONObject json = new JSONObject();
            JSONObject jObj = new JSONObject(result);
            // optString with a null fallback gives null only when code is absent, so this is the
            // -2 case; a body that isn't JSON throws instead and ends in the -1 case below.
            if (jObj.optString("code", null) == null) {
                if (this.callback != null) {
                    this.callback.onError(-2, new Exception());
                }
                if (this.action != "closeconn") {
                    if (this.action == "login") {
                        HttpUtils.showTip(this.context, 3, null, new MissingCodeRetryAction(this));
                        return;
                    } else {
                        HttpUtils.showTip(this.context, 2, null, null);
                        return;
                    }
                } else {
                    return;
                }
            }
            // getString also accepts a number, so "200" and 200 both parse to 200.
            int code = Integer.parseInt(jObj.getString("code"));
            json.put("code", code);
            if (jObj.has("msg")) {
                json.put("msg", jObj.getString("msg"));
            }
            if (code == 200) {
                if (jObj.has("data")) {
                    String encrypted = jObj.getString("data");
                    try {
                        // Any decryption or parse failure here is caught, so a 200 reply then goes
                        // on without data.
                        String plain = new String(AesCipher.decrypt(encrypted, new SecretKeySpec(this.aesKey.getBytes(), "AES")));
                        // Text starting with "{" becomes an object and "[" an array; anything else
                        // leaves data out, and empty text throws and is caught.
                        if (plain.substring(0, 1).equals("{")) {
                            json.put("data", new JSONObject(plain));
                        } else if (plain.substring(0, 1).equals("[")) {
                            json.put("data", new JSONArray(plain));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String msg = "";
                int ntype = 0;
                if (jObj.has("data")) {
                    // On failure codes, data must be an object if present; any other kind throws
                    // and ends as error -1.
                    JSONObject dataObj = jObj.getJSONObject("data");
                    if (dataObj.has("ntype")) {
                        ntype = dataObj.getInt("ntype");
                    }
                    if (dataObj.has("msg")) {
                        msg = dataObj.getString("msg");
                    }
                }
                // For login the server's ntype and msg are replaced, so a failed login always gets
                // the try-again dialog with the default text, whose button calls login again.
                if (this.action == "login") {
                    msg = null;
                    ntype = 3;
                }
                if (ntype == 4) {
                    retryAction = new RepeatRequestAction(this);
                } else if (ntype == 3) {
                    retryAction = new HttpUtils.RetryAction() {
                        @Override
                        public void onRetry() {
                            // context must be an Activity here, since login takes one.
                            HttpUtils.login((Activity) ResponseHandler.this.context);
                        }
                    };
                } else {
                    retryAction = null;
                }
                // ntype doubles as showTip's style, e.g. data {"ntype":1,"msg":"x"} shows the
                // toast "x".
                HttpUtils.showTip(this.context, ntype, msg, retryAction);
            }
            // The caller gets onSuccess even for failure codes and has to check code, as in
            // {"code":401,"msg":"..."}.
            if (this.callback != null) {
                this.callback.onSuccess(json.toString());
            }
        } catch (JSONException e) {
            // -1 tells the caller that the reply wasn't valid JSON.
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onError(-1, e);
            }
            if (this.action != "closeconn") {
                if (this.action == "login") {
                    HttpUtils.showTip(this.context, 3, null, new ParseErrorRetryAction(this));
                } else {
                    HttpUtils.showTip(this.context, 2, null, null);
                }
            }
        }
    }
}
