/*
 * Holds only the main activity it was built with; it defines no behaviour of its own.
 */
package app.player;

import com.briratro.quickplay.MainActivity;

/**
 * The listener object MainActivity hands to its tab navigator after each tab switch.
 */
public final class TabChangeListener {
    public final MainActivity activity;

    public TabChangeListener(MainActivity activity) {
        this.activity = activity;
    }
}
