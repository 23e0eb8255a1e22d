/*
 * One instance is made per tab layout, each with that tab's position. A tap only forwards the
 * stored position to MainActivity.selectTab.
 */
package app.player;

import android.view.View;

import com.briratro.quickplay.MainActivity;

/**
 * Selects the tab at index when its layout is tapped.
 */
public final class TabClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int index;

    public TabClickListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(index);
    }
}
