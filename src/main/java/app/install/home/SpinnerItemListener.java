package app.install.home;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the selected spinner position to {@link PlayerView#selectArea},
 * or 0 when nothing is selected.
 */
public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    public final PlayerView playerView;

    public SpinnerItemListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        playerView.selectArea(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        playerView.selectArea(position);
    }
}
