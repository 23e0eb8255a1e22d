/*
 * Connects one download to a list row: progress and finish update the row's bar, text and
 * downloading flag, and finish hands the saved file to the StateListener. An error clears the
 * flag; code -2 first asks AppUpdater for a rewritten URL and, given a non-empty one, restarts the
 * download without reporting failure. Any other case shows the invalid-URL toast and reports
 * onFailed(1).
 */
package app.download;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.briratro.quickplay.R;

import kotlin.jvm.internal.Ref;

public final class DownloadCallback implements ApkDownloader.DownloadListener{
    public final DownloadViewHolder viewHolder;
    public final DownloadViewHolder.StateListener stateListener;
    /**
     * These holders are read when an error arrives, so the URL, listener and file name used are
     * whatever they hold at that moment, not at construction.
     */
    public final Ref.ObjectRef urlRef;
    public final Activity activity;
    public final Ref.ObjectRef listenerRef;
    public final Ref.ObjectRef fileNameRef;

    @Override
    public void onError(int errorCode, Exception e) {
        viewHolder.isDownloading = false;
        /*判断是否为url无效*/
        if (errorCode == -2){
            String newUrl = AppUpdater.instance.rewriteUrl((String)urlRef.element);
            if (newUrl != null && !newUrl.equals("")) {
                ApkDownloader.DownloadListener downloadListener = (ApkDownloader.DownloadListener)listenerRef.element;
                if (downloadListener == null) {
                    throw new NullPointerException();
                }
                // The retry always uses "GoogleInstall/", whose trailing slash ApkDownloader needs
                // for its temp file to land inside that folder.
                ApkDownloader apkDownloader = new ApkDownloader(activity, "GoogleInstall/", downloadListener);
                apkDownloader.startDownload(newUrl, (String)fileNameRef.element);
                return;
            }
        }
        AppUpdater.showToast$default(AppUpdater.instance, activity, R.string.invalid_download_url, 0, 4);
        stateListener.onFailed(1);
    }

    @Override
    public void onFinish(String savePath, String saveFileName) {
        // The flag is cleared before the views change, and the bar is forced to 100 since the last
        // progress report may be below it.
        viewHolder.isDownloading = false;
        viewHolder.setProgressVisible(View.VISIBLE);
        viewHolder.progressBar.setProgress(100);
        viewHolder.progressText.setText(R.string.state_installing);
        Log.e(viewHolder.logTag,"download "+viewHolder.appName+" finish");
        stateListener.onFileReady(savePath,saveFileName);
    }

    @Override
    public void onProgress(float progress) {
        viewHolder.setProgressVisible(View.VISIBLE);
        // The float is truncated, so 49.9 shows as "49%" with the bar at 49.
        viewHolder.progressText.setText((int)progress + "%");
        viewHolder.progressBar.setProgress((int)progress);
    }

    public DownloadCallback(DownloadViewHolder viewHolder, DownloadViewHolder.StateListener stateListener, Ref.ObjectRef urlRef, Activity activity, Ref.ObjectRef listenerRef, Ref.ObjectRef fileNameRef) {
        this.viewHolder = viewHolder;
        this.stateListener = stateListener;
        this.urlRef = urlRef;
        this.activity = activity;
        this.listenerRef = listenerRef;
        this.fileNameRef = fileNameRef;
    }
}
