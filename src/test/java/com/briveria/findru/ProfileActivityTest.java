/*
 * Checks ProfileActivity, the signed-in user's home screen. It starts LocationService and moves
 * its own marker with each fix. It shows the server's last-update time and opens the friend
 * screens from its drawer. It also raises dialogs when there is no position, on the first launch
 * and when a provider is off. setUp signs in user 3001 and sets the launch count to 2 so the
 * first-launch instructions stay hidden unless a test lowers it. The static fix and simulate
 * helpers are shared with LocationServiceTest.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private Application app;
    private SharedStorage storage;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        storage = TestHost.signIn("3001", "Ann Lee");
        // A count of 2 counts as a later launch. instructionsShowOnTheFirstLaunchOnly sets 1 to
        // take the first-launch path.
        storage.setCount(2);
    }

    /**
     * A network-provider fix stamped with the current time, so it is never stale when it arrives.
     */
    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Delivers the fix to the listeners on the shadow LocationManager. It then runs main-looper
     * work so that callbacks posted from there complete before simulate returns.
     */
    static void simulate(Location location) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownProfileFollowsFixesAndShowsTheServersTime() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile starts LocationService; the device runs it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        assertTrue(SharedData.isStart);
        // Robolectric only records the service start. This runs onStartCommand with the recorded
        // intent through TestHost's service controller.
        TestHost.locationService.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        simulate(fix(12.9716, 77.5946));
        // The first fix is reported to the server, and the stored time changing from "null" means
        // that round trip is done.
        TestHost.waitFor(() -> !storage.getLastUpdatedTime().equals("null"));
        // The second fix is about 0.0004 degrees off on each axis, roughly 44 m + 43 m in vector,
        // so about 60 m. That is too close to report, yet the marker must still follow it.
        simulate(fix(12.9720, 77.5950));

        LatLng position = ProfileActivity.myPosition.getPosition();
        assertEquals(12.9720, position.latitude, 1e-9);
        assertEquals(77.5950, position.longitude, 1e-9);
        // The camera follows at zoom 16. The label still shows the time stored from the first
        // report.
        assertEquals(16f, ProfileActivity.googleMap.getCameraPosition().zoom, 0f);
        assertEquals("Last Updated on: " + storage.getLastUpdatedTime(),
                ((TextView) profile.findViewById(R.id.lastUpdate)).getText().toString());
    }

    @Test
    public void drawerOpensTheFriendScreens() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView drawer = (ListView) profile.findViewById(R.id.list_slidermenu);
        // Drawer rows 0 to 2 open Friends, FriendRequest and LocateAll, in that order.
        Class<?>[] screens = { Friends.class, FriendRequest.class, LocateAll.class };
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myLocationWithoutAnyPositionShowsTheLocationDialog() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.myLocationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(profile.getSupportFragmentManager().findFragmentByTag("locationNullDialog"));
    }

    @Test
    public void instructionsShowOnTheFirstLaunchOnly() {
        // Count 1 means the first launch. The second activity, built after the first is destroyed,
        // must not show the instructions, so the first launch is expected to move the count past
        // 1.
        storage.setCount(1);
        ActivityController<ProfileActivity> first = Robolectric.buildActivity(ProfileActivity.class).setup();
        assertNotNull(first.get().getSupportFragmentManager().findFragmentByTag("instructionScreen"));
        first.pause().stop().destroy();

        ProfileActivity second = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("instructionScreen"));
    }

    @Test
    public void providerDialogShowsWhenAProviderIsOff() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and network is on. The dialog gets each provider's state, and whether
        // location services are on at all, as arguments.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        android.support.v4.app.Fragment dialog = profile.getSupportFragmentManager().findFragmentByTag("locationProviderDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getArguments().getBoolean("locationServicesEnabled"));
        assertFalse(dialog.getArguments().getBoolean("gps"));
        assertTrue(dialog.getArguments().getBoolean("network"));
    }
}
