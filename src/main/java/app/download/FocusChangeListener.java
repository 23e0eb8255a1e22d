/*
 * Keeps focus among the dialog's SMS input boxes on the first empty box: when any box gains focus,
 * this looks up that index and moves focus there, or drops focus when every box is filled.
 */
package app.download;

import android.view.View;
import android.widget.EditText;

public final class FocusChangeListener implements android.view.View.OnFocusChangeListener {
    public final SmsCodeDialog dialog;

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // find the first empty box
            int index = this.dialog.findFirstEmptyIndex();
            if (index >= 0 && index < this.dialog.mSmsInputBox.length) {
                EditText currentEditText = this.dialog.mSmsInputBox[index];
                int editTextId = currentEditText.getId();
                if (v != null) {
                    // Returning when the focused box is already the first empty one stops
                    // requestFocus from firing this listener again in a loop.
                    if (editTextId == v.getId()) {
                        return;
                    }
                    v.clearFocus();
                }
                currentEditText.requestFocus();
            } else {
                if (v != null) {
                    v.clearFocus();
                }
            }
        }
    }

    public FocusChangeListener(SmsCodeDialog dialog) {
        this.dialog = dialog;
    }
}
