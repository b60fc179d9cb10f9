package com.briveria.findru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in its host, Robolectric, as a phone would. It starts the stand-in server
 * and points the app's settings at it (TestHost.reset), signs a stand-in Facebook account in,
 * launches SplashActivity and follows the app through registration to ProfileActivity, printing
 * what each screen shows. README gives the command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.reset();
        System.out.println("Stand-in server: " + TestHost.server.backendUrl());
        AccessToken.setCurrentAccessToken(new AccessToken("example-token", "1000001"));
        Profile.setCurrentProfile(new Profile("1000001", "Alex Example"));
        Application app = RuntimeEnvironment.getApplication();

        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final Activity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        show(register);
        register.findViewById(R.id.loginButton).performClick();
        // The device hands GCM's registration to GCMIntentService.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        TestHost.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        show(Robolectric.buildActivity(ProfileActivity.class, shadowOf(register).getNextStartedActivity()).setup().get());
        TestHost.server.stop();
        TestHost.server = null;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
