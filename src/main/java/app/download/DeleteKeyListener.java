/*
 * Clears one box of the dialog's SMS code entry on each release of the delete key, then calls
 * submitSmsCode so focus moves back to the first empty box.
 */
package app.download;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class DeleteKeyListener implements android.view.View.OnKeyListener {
   public final SmsCodeDialog dialog;

   public DeleteKeyListener(SmsCodeDialog dialog) {
      this.dialog = dialog;
   }

   public boolean onKey(View v, int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_DEL) {
           if (null == event) {
               return true;
           }

           // Acting only on release keeps one press from clearing two boxes.
           if (event.getAction() != KeyEvent.ACTION_UP) {
               return true;
           }

           // Scans right to left, so the last filled box is cleared; if every box is empty nothing
           // is cleared.
           for (int i = this.dialog.mSmsInputBox.length - 1; i >= 0; --i) {
               EditText item = this.dialog.mSmsInputBox[i];
               if (item.getText().length() != 0) {
                   item.getText().clear();
                   break;
               }
           }

           this.dialog.submitSmsCode();
           return true;
       } else {
           return true;
       }
   }

}
