package app.install.home;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the selected spinner position to {@link PlayerView#selectPort},
 * or 0 when nothing is selected.
 */
public final class SpinnerItemListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final PlayerView playerView;

    public SpinnerItemListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        playerView.selectPort(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        playerView.selectPort(i);
    }
}
