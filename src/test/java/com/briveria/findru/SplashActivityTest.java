/*
 * Checks that the splash screen waits before moving on and then routes by whether a Facebook id is
 * stored: with none it leads to RegisterActivity, with one to ProfileActivity. Each test starts
 * from the fresh static state that TestHost.reset sets up, and launch drives the main looper's
 * clock in two half-second steps.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.briveria.utils.SharedStorage;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * A null id stores nothing, so the SharedStorage that reset made fresh has no Facebook id.
     */
    private Intent launch(String facebookId) {
        if (facebookId != null) {
            SharedStorage.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setFacebookId(facebookId);
        }
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At 500 ms nothing has started yet, so the hand-off must come after half a second; by
        // 1000 ms the splash must be finishing and have started its next screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserGoesToRegistration() {
        assertEquals(RegisterActivity.class.getName(), launch(null).getComponent().getClassName());
    }

    @Test
    public void registeredUserGoesToProfile() {
        assertEquals(ProfileActivity.class.getName(), launch("1001").getComponent().getClassName());
    }
}
