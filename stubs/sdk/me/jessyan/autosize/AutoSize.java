// Stand-in for the screen-size adaptation library (not the real library): layouts keep their
// own density.
package me.jessyan.autosize;

import android.content.Context;

public final class AutoSize {
    public static void initCompatMultiProcess(Context context) {
    }
}
