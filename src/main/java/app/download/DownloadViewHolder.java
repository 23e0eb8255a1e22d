/*
 * Holds the views and flags of one app row: a progress bar and percent text that are shown or
 * hidden together, and a tip label that switches between remove and update styling. isDownloading
 * is cleared by DownloadCallback when a download ends, and isRemoveState records which label was
 * chosen last.
 */
package app.download;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briratro.quickplay.R;

public final class DownloadViewHolder{
    public String logTag = "HomeFragment";
    public TextView progressText;
    public ProgressBar progressBar;
    public ImageView statusImage;
    public TextView updateTips;
    public String appName = "";
    public boolean isRemoveState;
    public boolean isDownloading;

    public interface StateListener {
        void onFailed(int code);
        void onFileReady(String path, String fileName);
    }

    public DownloadViewHolder(String name, TextView progressTextView, ProgressBar progressbar, ImageView statusImage, TextView updateTips) {
        super();
        this.appName = name;
        this.progressText = progressTextView;
        this.progressBar = progressbar;
        this.statusImage = statusImage;
        this.updateTips = updateTips;
    }

    public final void setProgressVisible(int visibility) {
        progressBar.setVisibility(visibility);
        progressText.setVisibility(visibility);
    }

    /**
     * Bit 2 of mask replaces context with null and bit 4 replaces isRemove with false, so mask 6
     * gives the update label and leaves the text color unchanged.
     */
    public static void updateState(DownloadViewHolder holder, int visibility, Context context, boolean isRemove, int mask) {//按 mask 使用默认参数并转发
        if ((mask & 2) != 0) {
            context = null;
        }

        if ((mask & 4) != 0) {
            isRemove = false;
        }

        holder.updateState(visibility, context, isRemove);
    }

    public final void updateState(int visibility, Context context, boolean isRemove) {
        updateTips.setVisibility(visibility);
        if(isRemove){
            updateTips.setText(R.string.state_remove);
            // Without a context the text and background still switch but the previous text color
            // stays.
            if (context != null) {
                updateTips.setTextColor(context.getResources().getColor(R.color.warning_text));
            }
            updateTips.setBackgroundResource(R.drawable.fille_border_red);
        }else {
            updateTips.setText(R.string.state_update);
            if (context != null) {
                updateTips.setTextColor(context.getResources().getColor(R.color.update_text));
            }
            updateTips.setBackgroundResource(R.drawable.fille_border_blue);
        }
        // Set after the views so the flag matches the label now shown.
        isRemoveState = isRemove;
    }
}
