package app.install.home;

import android.os.Handler;
import android.view.View;

/**
 * Stop playback button click listener. While running, sets the player to
 * CLOSE state, releases the player, and after 2 seconds refreshes the status
 * and sets the STOP state.
 */
public final class StopPlaybackClickListener implements View.OnClickListener {
    public final PlayerView playerView;

    public StopPlaybackClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void onClick(View view) {
        if (playerView.state == PlayerView.PlayerState.RUNNING) {
            playerView.setState(PlayerView.PlayerState.CLOSE);
            playerView.releasePlayer();
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PlayerView.refreshStatus(playerView, 0, 1);
                    playerView.setState(PlayerView.PlayerState.STOP);
                }
            }, 2000);
        }
    }
}
