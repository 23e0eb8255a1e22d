/*
 * Downloads one file into a subfolder of the app's cache directory and reports progress,
 * completion and errors to a DownloadListener. startDownload queues a task on a single-thread
 * executor that resolves the folder, rejects names that would land outside it, and reports finish
 * at once if the file already exists. Otherwise it starts an asynchronous OkHttp call whose
 * callback streams the body to a _temp file and renames it. Progress and finish travel as handler
 * messages, and the listener receives the shared progress, savePath and apkFileName fields as they
 * are when each message is handled. Errors go straight to onError with -1, or -2 for a
 * FileNotFoundException caught in the executor task.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ApkDownloader {
    public final String logTag = "DownloadUtils";
    /**
     * Appended after the cache directory and a slash to form savePath; a trailing separator, as in
     * "GoogleInstall/", is what lets savePath plus a file name address a file inside this folder.
     */
    public String folderName = "";
    /**
     * Set by each download task before any message is sent and read by the handler when
     * DOWNLOAD_FINISH is handled, so a newer download on the same instance replaces it.
     */
    public String savePath = "";
    public String apkFileName = "";
    /**
     * A single thread, so tasks from one instance start in the order startDownload was called; the
     * transfer itself then runs on OkHttp's callback threads.
     */
    public ExecutorService executor;
    public Activity activity;
    public DownloadListener listener;
    /**
     * Percent from 0 to 100, written on the download thread and read by the handler, so a DOWNLOAD
     * message reports the value current when it is handled, which may be later than when it was
     * sent.
     */
    public float progress;

    /**
     * Message codes for handler: DOWNLOAD asks for a progress report, DOWNLOAD_FINISH for the
     * finish report.
     */
    private final static int DOWNLOAD = 1;
    private final static int DOWNLOAD_FINISH = 2;

    public interface DownloadListener{
        void onProgress(float progress);
        void onError(int errorType,Exception e);
        void onFinish(String saveFilePath,String name);
    }
    /*构造函数*/

    public ApkDownloader(Activity activity, String folderName, DownloadListener listener) {
        // Field initializers, handler included, run right after this call; the no-argument Handler
        // binds to the constructing thread's Looper, so instances must be built on a thread that
        // has one, such as the main thread.
        super();
        this.activity = activity;
        this.folderName = folderName;
        this.listener = listener;
        executor = Executors.newSingleThreadExecutor();
    }

    /*重命名下载文件*/

    private static boolean isInsideDir(File dir, String name) throws IOException {
        // Compares canonical paths with a separator appended to the base: with dir /c/G, "a.apk"
        // gives /c/G/a.apk and passes, "../a.apk" gives /c/a.apk and fails, and an empty name
        // gives /c/G itself and fails.
        String base = dir.getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    public static final File renameFile(ApkDownloader downloader, String fileOldPath,String newNamePath){
        // Either path empty or null means nothing is renamed and null is returned.
        if (TextUtils.isEmpty(fileOldPath)|| TextUtils.isEmpty(newNamePath)){
            return null;
        }
        File oldFile = new File(fileOldPath);
        File newFile = new File(newNamePath);
        // Renames via File.renameTo and returns a new File object for newNamePath.
        oldFile.renameTo(newFile);
        return new File(newNamePath);
    }


    /*传递进度*/
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each message reads the listener and shared fields at handling time; unknown codes
            // are ignored.
            switch (msg.what){
                case DOWNLOAD:
                    if (listener!=null){
                        listener.onProgress(progress);
                    }
                    break;
                case DOWNLOAD_FINISH:
                    if (listener!=null){
                        listener.onFinish(savePath,apkFileName);
                    }
                    break;
            }
        }
    };
    /*下载接口*/
    public final void startDownload(String apk_file_url,String apk_file_name){
        Log.e(logTag, apk_file_url);
        Log.e(logTag,apk_file_name);
        // Only setup runs on the executor; the network transfer is handed to OkHttp below.
        executor.execute(new Runnable() {
                             @Override
                             public final void run() {
                                 try {
                                     File cacheDir;
                                     // External cache is used when external storage is mounted,
                                     // otherwise the internal cache.
                                     if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                         cacheDir = activity.getExternalCacheDir();
                                     } else {
                                         cacheDir = activity.getCacheDir();
                                     }

                                     // For example a cache dir /c and folder "GoogleInstall/" give
                                     // "/c/GoogleInstall/".
                                     savePath = cacheDir.getAbsolutePath()+"/"+folderName;
                                     apkFileName = apk_file_name;
                                     File apkDir = new File(savePath);
                                     // mkdir creates only the last level, relying on the cache
                                     // directory already existing.
                                     if (!apkDir.exists()) {
                                         apkDir.mkdir();
                                     }
                                     // A rejected name raises an IOException, which the outer
                                     // catch reports as -1, not -2.
                                     if (!isInsideDir(apkDir, apk_file_name)) {
                                         throw new IOException("invalid file name: " + apk_file_name);
                                     }
                                     File savedFile = new File(savePath + "/" + apk_file_name);
                                     // No request is made: the listener gets finish with the same
                                     // savePath and file name a fresh download would report.
                                     if (savedFile.exists()) {//下载完毕，安装程序
                                         handler.sendEmptyMessage(DOWNLOAD_FINISH);
                                     } else {//没有下载完或者第一次下载
                                         OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                                         // Only the connect timeout is set here; the others keep
                                         // OkHttp's defaults.
                                         clientBuilder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
                                         OkHttpClient client = clientBuilder.build();
                                         Request.Builder requestBuilder = new Request.Builder();
                                         requestBuilder.url(apk_file_url);
                                         requestBuilder.header("Connection", "close");
                                             // enqueue returns at once, so this executor task ends
                                             // before the transfer and the next queued download
                                             // may start while this one is still running.
                                             client.newCall(requestBuilder.build()).enqueue(new Callback() {
                                                 // 请求失败
                                                 @Override
                                                 public void onFailure(Call call, IOException e) {
                                                     // Network failures arrive on OkHttp's callback
                                                     // thread and reach the listener directly, not
                                                     // through handler.
                                                     if (listener!=null){
                                                         listener.onError(-1,e);
                                                     }
                                                 }

                                                 // 收到响应
                                                 @Override
                                                 public void onResponse(Call call, Response response) {
                                                     InputStream inputStream = null;
                                                     FileOutputStream fileOutputStream = null;
                                                     try {
                                                         // The stream is taken before the status check so the
                                                         // finally block closes it on error responses too.
                                                         inputStream = response.body().byteStream();
                                                         long length = response.body().contentLength();
                                                         // An error status carries no package: nothing is saved.
                                                         if (!response.isSuccessful()) {
                                                             throw new IOException("HTTP " + response.code() + ": " + apk_file_url);
                                                         }
                                                         // With savePath ending in a separator, this temp
                                                         // file and the renamed result sit in the folder
                                                         // checked above, so the final name appears only
                                                         // after the whole body is written.
                                                         String tempFile = savePath+apk_file_name+"_temp";
                                                         Log.e(logTag,savePath);
                                                         Log.e(logTag,tempFile);
                                                         File apkFile = new File(tempFile);
                                                         if (!apkFile.exists()){
                                                             apkFile.createNewFile();
                                                         }
                                                         // Opening the stream truncates any temp file left by
                                                         // an earlier attempt, so writing always starts from
                                                         // byte zero.
                                                         fileOutputStream = new FileOutputStream(apkFile);
                                                         byte[] buffer = new byte[1024];
                                                         int length_sum = 0;
                                                         int read = 0;
                                                         // Every 1024-byte chunk posts a progress message, so
                                                         // large files post many messages.
                                                         while ((read=inputStream.read(buffer))!=-1){
                                                             fileOutputStream.write(buffer,0,read);
                                                             length_sum = length_sum+read;
                                                             // Float division before scaling: length 2048 after
                                                             // 1024 bytes gives 0.5 * 100 = 50.0.
                                                             progress = (float)length_sum / length*100;
                                                             handler.sendEmptyMessage(DOWNLOAD);
                                                         }
                                                         fileOutputStream.flush();
                                                         // Renamed before the finish message so the listener
                                                         // always sees the file under its final name.
                                                         renameFile(ApkDownloader.this,tempFile,savePath+apk_file_name);
                                                         handler.sendEmptyMessage(DOWNLOAD_FINISH);
                                                     }catch (Exception e){
                                                         e.printStackTrace();
                                                         if (listener!=null){
                                                             listener.onError(-1,e);
                                                         }
                                                     }finally {
                                                         // Close failures are ignored so they cannot replace
                                                         // an error already reported.
                                                         if (inputStream!=null){
                                                             try {
                                                                 inputStream.close();
                                                             } catch (IOException e) {
                                                             }
                                                         }

                                                         if (fileOutputStream!=null){
                                                             try {
                                                                 fileOutputStream.close();
                                                             } catch (IOException e) {
                                                             }
                                                         }
                                                     }
                                                 }
                                             });
                                     }
                                 }catch (Exception e){
                                     // Returning here keeps the -1 report below from also firing;
                                     // DownloadCallback reacts to -2 by trying a rewritten URL.
                                     if (e instanceof FileNotFoundException) {//url 地址错误 一般此处不会触发
                                         if (listener!=null){
                                             listener.onError(-2,e);
                                         }
                                         return;
                                     }
                                     //未知错误
                                     e.printStackTrace();
                                     if (listener!=null){
                                         listener.onError(-1,e);
                                     }
                                 }
                             }
                         }
        );
    }
}
