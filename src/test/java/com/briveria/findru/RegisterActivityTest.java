/*
 * Checks sign-in from SplashActivity through RegisterActivity to ProfileActivity. openFromSplash
 * advances the main looper by one second so the splash's delayed start fires, then builds
 * RegisterActivity from the intent it started. The successful case sets a Facebook token and
 * profile first and hands the GCM registration intent to GCMIntentService. It expects the PIN,
 * Facebook id and registration id to be stored before the profile opens. The second test sets no
 * token and expects a cancellation.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private RegisterActivity openFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One second of simulated time is enough for the splash's timed hand-off to
        // RegisterActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void registrationLeadsFromSplashToProfileWithTheServersPin() throws Exception {
        // Sets the current Facebook token and profile for user 2001, which the login reads.
        AccessToken.setCurrentAccessToken(new AccessToken("token-2001", "2001"));
        Profile.setCurrentProfile(new Profile("2001", "Ann Lee"));
        final RegisterActivity register = openFromSplash();

        register.findViewById(R.id.loginButton).performClick();
        // GCM's REGISTRATION intent reaches GCMIntentService as the device would deliver it.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        // Registration is treated as complete once RegisterActivity starts the next screen.
        TestHost.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        SharedStorage storage = SharedStorage.getInstance(app);
        // Registering the same id again is expected to return the PIN the server already issued,
        // and the stored PIN must match it.
        String pin = TestHost.register("2001", "Ann Lee");
        assertEquals(pin, storage.getPIN());
        assertEquals("2001", storage.getFacebookId());
        assertEquals(registration.getStringExtra("registration_id"), SharedData.getRegistrationId(app));
        assertTrue(storage.isPushIDSent());
        assertTrue(register.isFinishing());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        assertEquals("Findru PIN: " + pin, ((TextView) profile.findViewById(R.id.profilePin)).getText().toString());
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.mainViewProfileName)).getText().toString());
    }

    @Test
    public void cancelledSignInStaysOnRegistration() {
        RegisterActivity register = openFromSplash();

        register.findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled sign-in shows a toast, starts nothing, re-enables the button and leaves the
        // stored Facebook id as the string "null".
        assertEquals("Sign in was cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertTrue(register.findViewById(R.id.loginButton).isEnabled());
        assertEquals("null", SharedStorage.getInstance(app).getFacebookId());
    }
}
