/*
 * Test helper that reaches the screens of the mine tab the way a user does: open starts the main
 * screen, waits for login and for the logging-in tip to close, switches to the third tab, taps a
 * row by its text and returns the intent that tap started. tap is also used on its own inside
 * screens that are already open.
 */
package com.briratro.quickplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.ArrayList;

import app.download.UiState;
import app.main.player.UserSession;

/** The way a user reaches a screen of the mine tab, for the tests of those screens. */
final class MineRow {
    private MineRow() {
    }

    /** Taps the view showing the given text, or its nearest clickable parent (a row). */
    static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; the
        // first match is taken, and get(0) throws when nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Climbs until a clickable view is reached or the parent is no longer a View, which
        // happens at the root of the window.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Starts the main screen, which logs in through the server, waits for the login, opens the mine
     * tab and taps the row with the given text: the intent the app starts.
     */
    static Intent open(int rowText) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap must wait for the logging-in tip to close as well as for the token.
        AppTestBase.waitFor(() -> !UserSession.getInstance().token.isEmpty() && UiState.currentDialog == null);
        main.findViewById(R.id.third_layout).performClick();
        AppTestBase.idle(100);
        tap(main, rowText);
        // the main screen's permission request and this start are kept in the list of starts for a result too
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
        }
        return shadowOf(main).getNextStartedActivity();
    }
}
