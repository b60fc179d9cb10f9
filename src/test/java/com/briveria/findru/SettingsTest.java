/*
 * Checks the Settings screen for user 1201. The visibility box changes a setting on the server,
 * and its checked state and the local visibility flag follow the server's answer. The notification
 * box is stored locally. The second test drives three failure paths in turn: an unknown user, a
 * server answering an empty array, and no active network. Each time it expects the box to stay
 * unchecked along with the matching toast.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedStorage storage;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        storage = TestHost.signIn("1201", "Ann Lee");
    }

    @Test
    public void visibilityFollowsTheServerAndNotificationsAreStoredLocally() throws Exception {
        // Bob (1202) becomes Ann's friend so the profile-detail call below can read Ann's visible
        // flag from his side.
        TestHost.register("1202", "Bob");
        TestHost.call("send_request.php?fb_id=1202&frd_id=1201");
        TestHost.call("accept.php?fb_id=1201&frd_id=1202");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        final CheckBox visibility = (CheckBox) settings.findViewById(R.id.locationVisibility);

        visibility.performClick();
        TestHost.waitFor(() -> "Visibility Changed Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visibility.isChecked());
        assertTrue(storage.getVisibilityCheck());
        // Checking the box hides the user, so the server then reports visible as "0".
        assertEquals("0", TestHost.call("getUserProfileDetail.php?fb_id=1201&user_id=1202")
                .getJSONArray("user").getJSONObject(0).getString("visible"));

        settings.findViewById(R.id.noitfyAlert).performClick();
        assertTrue(storage.getNotificationCheck());
    }

    @Test
    public void visibilityIsPutBackOnAnErrorOrOffline() throws Exception {
        // 1299 was never registered, so the server call fails.
        storage.setFacebookId("1299"); // unknown to the server
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        final CheckBox visibility = (CheckBox) settings.findViewById(R.id.locationVisibility);
        visibility.performClick();
        TestHost.waitFor(() -> "Unable to change visibility. Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visibility.isChecked());
        assertFalse(storage.getVisibilityCheck());

        // Points the app at a server that answers with the body [], which the screen must also
        // treat as a failure.
        SharedData.SERVER_LINK = TestHost.answering("[]");
        ShadowToast.reset();
        visibility.performClick();
        // The loading dialog must be gone as well as the toast shown, so the box state is read
        // only after the request has ended.
        TestHost.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("loadingDialog") == null
                && "Unable to change visibility. Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visibility.isChecked());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen gives its connectivity toast and leaves the box
        // unchecked.
        shadowOf(cm).setActiveNetworkInfo(null);
        visibility.performClick();
        TestHost.waitFor(() -> "Please Check your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visibility.isChecked());
    }
}
