/*
 * Performs one HTTPS request synchronously on the thread that runs it. It installs
 * ConnectionSslSocketFactory and a verifier that delegates to the default hostname verifier,
 * copies headers, sets the method and 10-second timeouts, and writes the body if there is one. A
 * 2xx response is read as text through HttpUtils.readStream and posted to HttpUtils.mainHandler as
 * a SuccessNotifier. Other statuses go to HttpUtils.notifyError with the status code, and any
 * exception with code 0.
 */
package app.download;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HttpRequestTask implements Runnable {
    public final String url;
    public final Map headers;
    public final String requestMethod;
    public final byte[] body;
    public final HttpUtils.DataCallback callback;

    @Override
    public void run() {
        OutputStream os = null;
        HttpsURLConnection connection = null;

        try {
            // An http URL yields a connection that is not HTTPS, so the cast throws and the
            // request is reported through notifyError with code 0.
            connection = (HttpsURLConnection) (new URL(this.url)).openConnection();
            connection.setSSLSocketFactory(new ConnectionSslSocketFactory(connection));
            if (this.headers != null) {
                // The raw map is treated as String keys and String values; a non-String value
                // throws here and ends as a code 0 error.
                for (String key : (Set<String>) this.headers.keySet()) {
                    System.out.println("key= " + key + " and value= " + this.headers.get(key));
                    connection.setRequestProperty(key, (String)this.headers.get(key));
                }
            }

            connection.setHostnameVerifier(new HostnameVerifier() {
                public final boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            connection.setRequestMethod(this.requestMethod);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A body needs output mode, which can only be set before connecting.
            connection.setDoOutput(this.body != null);
            connection.connect();
            if (this.body != null) {
                os = connection.getOutputStream();
                os.write(this.body);
                os.flush();
            }
            int responseCode = connection.getResponseCode();
            // Accepts 200 through 299: 204 is read as success, while 304 goes to notifyError with
            // code 304.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                String result = HttpUtils.readStream(connection.getInputStream());
                // A null from readStream counts as failure; the IOException is caught below and
                // reported with code 0.
                if (result == null) {
                    throw new IOException("读取数据失败：" + this.url);
                }
                if (this.callback != null) {
                    HttpUtils.mainHandler.post(new SuccessNotifier(this.callback, result));
                }
            } else if (this.callback != null) {
                HttpUtils.notifyError(this.callback, responseCode, new Exception("请求数据失败：" + responseCode));
            }
        } catch (SocketTimeoutException e) {
            // Timeouts get a warning log with the URL but the same code 0 as other failures.
            Log.w("HttpUtils", "socket timeout:" + this.url);
            if (this.callback != null) {
                HttpUtils.notifyError(this.callback, 0, e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                HttpUtils.notifyError(this.callback, 0, e);
            }
        } finally {
            // The connection is disconnected before the output stream is closed; a failed close is
            // only printed.
            if (connection != null) {
                connection.disconnect();
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public HttpRequestTask (String url, Map headers, String requestMethod, byte[] body, HttpUtils.DataCallback callback){
        this.url = url;
        this.headers = headers;
        this.requestMethod = requestMethod;
        this.body = body;
        this.callback = callback;
    }

}
