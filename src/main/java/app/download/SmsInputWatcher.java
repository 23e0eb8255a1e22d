/*
 * Passes each finished edit of a code box to the owning SmsCodeDialog by calling submitSmsCode;
 * the before and during callbacks do nothing.
 */
package app.download;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A code box changed: move on to the first empty box, or submit when all are filled.
 */
public final class SmsInputWatcher implements TextWatcher {
    public final SmsCodeDialog dialog;

    public SmsInputWatcher(SmsCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including deletions, so submitSmsCode is called on every change
        // to the box.
        dialog.submitSmsCode();
    }
}
