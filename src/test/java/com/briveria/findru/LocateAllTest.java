/*
 * Checks LocateAll, the map of all friends' positions, against the server reached through
 * TestHost. Friends are registered, befriended and given a first location through the same PHP
 * calls the app uses; the activity is then opened and the test waits for its background load. The
 * controller field keeps the opened activity so tearDown can pause, stop and destroy it after each
 * test. Results are read through the static googleMap, progressBar and myLocationButtonView fields
 * on LocateAll.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocateAllTest {
    /**
     * Set by open. Every test must call open so that tearDown has a controller to shut down.
     */
    private ActivityController<LocateAll> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.signIn("7001", "Ann Lee");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Makes the new user a friend of the signed-in user 7001: the new user sends a request and
     * 7001 accepts it. A null lat leaves the friend with no reported location; otherwise the
     * update is posted with type=first and a fixed timestamp.
     */
    private static void friendAt(String id, String name, String lat, String lon) throws Exception {
        TestHost.register(id, name);
        TestHost.call("send_request.php?fb_id=" + id + "&frd_id=7001");
        TestHost.call("accept.php?fb_id=7001&frd_id=" + id);
        if (lat != null) {
            TestHost.call("DynamicUpdate.php?userId=" + id + "&lat=" + lat + "&lon=" + lon + "&type=first&t=12/17/2026%209:00:00%20AM");
        }
    }

    private LocateAll open() {
        controller = TestHost.open(LocateAll.class, null);
        return controller.get();
    }

    @Test
    public void showsVisibleFriendsWithInitialsAndOpensTheirProfiles() throws Exception {
        // Bob has a location. Cat has one but turns visibility off below, and Dan has none, so
        // only Bob should reach the drawer.
        friendAt("7002", "Bob Stone", "12.9716", "77.5946");
        friendAt("7003", "Cat", "12.9800", "77.6000");
        friendAt("7004", "Dan", null, null);
        TestHost.call("updateVisibility.php?id=7003");
        final LocateAll locateAll = open();
        final ListView drawer = (ListView) locateAll.findViewById(R.id.list_slidermenu);
        // The drawer fills asynchronously, and one row means the load has finished.
        TestHost.waitFor(() -> drawer.getAdapter().getCount() == 1);

        List<Marker> markers = LocateAll.googleMap.getMarkers();
        // There are two markers, with Bob second. The first is the marker that remains even when
        // the user has no friends, as userWithoutFriendsIsToldSo shows, so Cat and Dan add none.
        assertEquals(2, markers.size());
        Marker bob = markers.get(1);
        assertEquals("Bob Stone", bob.getTitle());
        assertEquals(12.9716, bob.getPosition().latitude, 1e-9);
        assertNotNull(bob.getIcon().getBitmap());
        assertEquals("Bob Stone", ((TextView) drawer.getAdapter().getView(0, null, drawer)).getText().toString());

        // Tapping the drawer row centres the camera on Bob and opens his info window. Clicking
        // that window must start FriendProfile with his id and name.
        drawer.performItemClick(null, 0, 0);
        assertEquals(bob.getPosition(), LocateAll.googleMap.getCameraPosition().target);
        assertEquals(bob, LocateAll.googleMap.getInfoWindowMarker());
        assertEquals("Bob Stone",
                ((TextView) LocateAll.googleMap.getInfoWindow().findViewById(R.id.address)).getText().toString());

        LocateAll.googleMap.clickInfoWindow();
        Intent profile = shadowOf(locateAll).getNextStartedActivity();
        assertEquals(FriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("7002", profile.getStringExtra("friendId"));
        assertEquals("Bob Stone", profile.getStringExtra("friendName"));
    }

    @Test
    public void userWithoutFriendsIsToldSo() throws Exception {
        final LocateAll locateAll = open();
        TestHost.waitFor(() -> locateAll.sliderText.getVisibility() == View.VISIBLE);
        assertEquals("Currently you don't have any friends to view their location. Invite your friends to use this application.",
                locateAll.sliderText.getText().toString());
        assertEquals(1, LocateAll.googleMap.getMarkers().size());
    }

    @Test
    public void theLoadCompletesAfterTheServiceDisconnects() throws Exception {
        final LocateAll locateAll;
        // The disconnects happen while this thread holds the TestHost.server monitor. Any code
        // that synchronizes on that monitor therefore waits until every bound connection has been
        // told LocationService is gone.
        synchronized (TestHost.server) {
            locateAll = open();
            for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
                connection.onServiceDisconnected(new ComponentName(locateAll, LocationService.class));
            }
        }
        // The load counts as finished once the progress bar is gone. The my-location button must
        // still show, even with the service disconnected.
        TestHost.waitFor(() -> LocateAll.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, LocateAll.myLocationButtonView.getVisibility());
    }
}
