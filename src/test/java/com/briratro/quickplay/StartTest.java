/*
 * Checks the launch path: the splash screen leads to the privacy screen until consent has been
 * stored, and after that to MainActivity, which builds its three tab pages with the first one
 * selected.
 */
package com.briratro.quickplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    private Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second covers the splash's wait before it finishes and starts the next screen.
        idle(1000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutConsentSplashOpensPrivacy() {
        assertEquals(PrivacyActivity.class.getName(), splashNext().getComponent().getClassName());
    }

    @Test
    public void withConsentSplashOpensMainWithItsThreePages() {
        // Stores consent under the preference file and key that the splash reads, with 1 as the
        // agreed value.
        RuntimeEnvironment.getApplication().getSharedPreferences("selectPrivacyAgree", Context.MODE_PRIVATE)
                .edit().putInt("selectPrivacyAgree", 1).commit();
        Intent next = splashNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Started with the splash's own intent, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(100);
        assertNotNull(main.homePage);
        assertNotNull(main.secondPage);
        assertNotNull(main.thirdPage);
        assertEquals(3, main.tabs.size());
        assertTrue(main.homePage.isAdded());
        assertEquals(0, main.currentTab);
    }
}
