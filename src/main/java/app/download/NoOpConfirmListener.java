/*
 * Dialog result listener that ignores the answer, for dialogs that only inform the user.
 */
package app.download;

public final class NoOpConfirmListener implements MessageDialog.ResultListener {
    @Override
    public void onResult(boolean confirmed) {
    }
}
