/*
 * Robolectric tests of FriendProfile, run against TestHost's server with Ann (6001) signed in and
 * Bob (6002) registered, befriended and given one location update. They check the marker, PIN and
 * last-update text for a visible friend. They also check the messages shown when Bob hides his
 * location or drops Ann, and what each drawer entry does. The map and marker are read through
 * FriendProfile's static fields after each open.
 */
package com.briveria.findru;

import static com.briveria.findru.ProfileActivityTest.fix;
import static com.briveria.findru.ProfileActivityTest.simulate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.briveria.utils.SharedStorage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {
    private ActivityController<FriendProfile> controller;
    private SharedStorage storage;
    private String pinOfBob;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        storage = TestHost.signIn("6001", "Ann Lee");
        pinOfBob = TestHost.register("6002", "Bob Stone");
        // Bob asks Ann and Ann accepts, so the two are friends before any test opens the profile.
        TestHost.call("send_request.php?fb_id=6002&frd_id=6001");
        TestHost.call("accept.php?fb_id=6001&frd_id=6002");
        // Gives Bob a known position and time. The first test expects both back unchanged, with
        // %20 shown as spaces.
        TestHost.call("DynamicUpdate.php?userId=6002&lat=12.9716&lon=77.5946&type=first&t=12/17/2026%209:15:00%20AM");
    }

    @After
    public void tearDown() {
        // The guard covers tests that fail before open. hidesAFriendWhoTurnedSharingOffOrLeft also
        // calls this partway through, to close its first profile before it opens a second.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private FriendProfile open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendProfile.class)
                .putExtra("friendId", "6002").putExtra("friendName", "Bob Stone");
        // Kept so tearDown can take the activity through pause, stop and destroy.
        controller = TestHost.open(FriendProfile.class, intent);
        return controller.get();
    }

    private static String text(FriendProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static void accept(FriendProfile profile) {
        // The permission dialog is added by a fragment transaction, which is committed only when
        // the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("permissionDialog");
        // Pressing accept confirms the drawer action that asked for permission.
        dialog.getView().findViewById(R.id.accept).performClick();
    }

    /** The device's geocoder, which knows one address. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Static, so the test can set the address that every shadow instance returns.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            // Reports that a geocoder is present, so the app can use address lookup in this test.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the one address whatever the position or limit, and null until a test sets
            // it.
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void showsTheFriendOnTheMapWithPinAndLastUpdate() throws Exception {
        final FriendProfile profile = open();
        // Waits for the text that the profile fills in once the location answer arrives.
        TestHost.waitFor(() -> text(profile, R.id.lastUpdate).startsWith("Last Updated"));

        assertEquals("Last Updated on: 12/17/2026 9:15:00 AM", text(profile, R.id.lastUpdate));
        assertEquals("Findru PIN: " + pinOfBob, text(profile, R.id.profilePin));
        Marker friend = FriendProfile.friendPosition;
        assertTrue(friend.isVisible());
        assertEquals(12.9716, friend.getPosition().latitude, 1e-9);
        assertEquals(77.5946, friend.getPosition().longitude, 1e-9);
        // The map is expected to be at zoom 16.
        assertEquals(16f, FriendProfile.googleMap.getCameraPosition().zoom, 0f);

        // The address feeds the lookup that the marker click starts, so it is set just before the
        // click.
        OneAddressGeocoder.address = new Address(Locale.US);
        OneAddressGeocoder.address.setAddressLine(0, "1 Park Road");
        OneAddressGeocoder.address.setLocality("Bengaluru");
        FriendProfile.googleMap.clickMarker(friend);
        // The snippet is written by the lookup, so it is awaited before the info window is
        // checked.
        TestHost.waitFor(() -> friend.getSnippet().startsWith("1 Park Road"));
        assertEquals(friend, FriendProfile.googleMap.getInfoWindowMarker());
        // The info window shows the first address line, then the locality on a line of its own.
        assertEquals("1 Park Road\nLocality: Bengaluru",
                ((TextView) FriendProfile.googleMap.getInfoWindow().findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void hidesAFriendWhoTurnedSharingOffOrLeft() throws Exception {
        // Turns Bob's sharing off on the server before the profile asks for his location.
        TestHost.call("updateVisibility.php?id=6002");
        final FriendProfile profile = open();
        TestHost.waitFor(() -> text(profile, R.id.lastUpdate).startsWith("This user"));
        assertEquals("This user has turned OFF his Location Sharing. Unable to fetch location", text(profile, R.id.lastUpdate));
        assertFalse(FriendProfile.friendPosition.isVisible());
        // Closes the first profile so that the second open below gets its own controller.
        tearDown();

        // Bob removes Ann, so the second profile finds she is no longer in his list.
        TestHost.call("unfriend.php?fb_id=6002&frd_id=6001");
        final FriendProfile again = open();
        TestHost.waitFor(() -> text(again, R.id.lastUpdate).startsWith("Unable to fetch"));
        assertEquals("Unable to fetch location. You no longer exists in his friend list.", text(again, R.id.lastUpdate));
        assertFalse(FriendProfile.friendPosition.isVisible());
    }

    @Test
    public void drawerSharesLocationSwitchesMapAndOpensScreens() throws Exception {
        // Starts the test location service, so the fix below becomes Ann's own position.
        TestHost.locationService.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Ann's own position, 12.98 and 77.60, differs from Bob's, so each extra below shows whose
        // position it came from.
        simulate(fix(12.9800, 77.6000));
        final FriendProfile profile = open();
        TestHost.waitFor(() -> text(profile, R.id.lastUpdate).startsWith("Last Updated"));
        ListView drawer = (ListView) profile.findViewById(R.id.list_slidermenu);

        // Drawer rows by position are: 0 nearby, 1 route, 2 send location, 3 map view, 4 timeline,
        // 5 remove friend.
        drawer.performItemClick(null, 0, 0);
        Intent nearby = shadowOf(profile).getNextStartedActivity();
        assertEquals(NearbyActivity.class.getName(), nearby.getComponent().getClassName());
        // Nearby is opened with Bob's position and id, not Ann's.
        assertEquals(12.9716, nearby.getDoubleExtra("myLat", 0), 1e-9);
        assertEquals("6002", nearby.getStringExtra("myId"));

        drawer.performItemClick(null, 1, 1);
        Intent route = shadowOf(profile).getNextStartedActivity();
        assertEquals(FindRoute.class.getName(), route.getComponent().getClassName());
        // The route runs from Ann's fix to Bob's stored position.
        assertEquals(12.98, route.getDoubleExtra("myLat", 0), 1e-9);
        assertEquals(77.5946, route.getDoubleExtra("friendLng", 0), 1e-9);
        assertEquals("6002", route.getStringExtra("friendId"));

        drawer.performItemClick(null, 4, 4);
        Intent timeline = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserTimeLineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("Bob Stone", timeline.getStringExtra("fb_name"));

        // Map view opens a dialog, not a screen, and running the looper commits it.
        drawer.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment mapView = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("mapViewDialog");
        mapView.getView().findViewById(R.id.satelliteMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, FriendProfile.googleMap.getMapType());

        // Sending the location asks for permission first, and accept confirms it.
        drawer.performItemClick(null, 2, 2);
        accept(profile);
        TestHost.waitFor(() -> "Your location sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The server stored Ann's fix as her address, written with five decimals.
        assertEquals("12.98000, 77.60000",
                TestHost.call("getUserLocation.php?fb_id=6001").getJSONArray("data").getJSONObject(0).getString("address"));

        // Removing the friend also asks first. Once it is done the profile closes and Ann has no
        // friends left.
        drawer.performItemClick(null, 5, 5);
        accept(profile);
        TestHost.waitFor(() -> profile.isFinishing());
        assertEquals(0, TestHost.call("getFriendsAndro.php?fb_id=6001").getJSONArray("friends").length());
    }
}
