package app.install.home;

public final class PlaceholderRunnable implements Runnable {
    public static final PlaceholderRunnable INSTANCE = new PlaceholderRunnable();

    @Override
    public final void run() {
    }
}
