package app.install.home;

/**
 * Callback that calls {@link PlayerView#reloadPlayer} on the player view.
 */
public final class RefreshCallback implements PlayerView.PlayerCallback {
    public final PlayerView playerView;

    public RefreshCallback(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onResult(Object result) {
        PlayerView.reloadPlayer(playerView);
    }
}
