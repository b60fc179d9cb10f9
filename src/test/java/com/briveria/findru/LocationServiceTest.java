/*
 * Checks LocationService and the boot receiver. Fixes go to the server on the first fix and then
 * only after a move of more than 500 metres. The service listens once however often it is started
 * and stops after destroy. Boot starts it only once a user is signed in. The fix and simulate
 * helpers from ProfileActivityTest feed fake locations through the shadow LocationManager, and the
 * server's getUserLocation history counts the reports.
 */
package com.briveria.findru;

import static com.briveria.findru.ProfileActivityTest.fix;
import static com.briveria.findru.ProfileActivityTest.simulate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Location history for user 4001. The first test expects the newest report at index 0.
     */
    private JSONArray history() throws Exception {
        return TestHost.call("getUserLocation.php?fb_id=4001").getJSONArray("data");
    }

    @Test
    public void reportsTheFirstFixThenOnlyMovesPast500Metres() throws Exception {
        final SharedStorage storage = TestHost.signIn("4001", "Ann Lee");
        // isStart marks a fresh start, and the first reported fix must clear it.
        SharedData.isStart = true;
        TestHost.locationService.startCommand(0, 1);
        // Runs posted main-thread work so the service's listener is registered before the first
        // fix arrives.
        shadowOf(Looper.getMainLooper()).idle();

        simulate(fix(12.9716, 77.5946));
        TestHost.waitFor(() -> !storage.getLastUpdatedTime().equals("null"));
        assertFalse(SharedData.isStart);
        assertEquals(1, history().length());
        // The stored last-update time must be exactly the date the server recorded for this
        // report.
        assertEquals(history().getJSONObject(0).getString("date"), storage.getLastUpdatedTime());

        // 0.002 degrees of latitude is about 0.002 × 111 km ≈ 222 m, which is under 500 m, so
        // nothing new may be reported.
        simulate(fix(12.9736, 77.5946)); // about 220 m away
        // The pause and idle give a report that should not happen time to land before the count is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history().length());

        // The new fix is 0.005 degrees (≈ 556 m) from the reported fix but only ≈ 333 m from the
        // ignored one. A second report therefore shows that distance is measured from the last
        // reported fix.
        simulate(fix(12.9766, 77.5946)); // about 560 m from the first report
        TestHost.waitFor(() -> history().length() == 2);
        // The address is the coordinates with five decimals each, separated by a comma.
        assertEquals("12.97660, 77.59460", history().getJSONObject(0).getString("address"));
    }

    @Test
    public void aRestartedOrStoppedServiceListensOnce() throws Exception {
        TestHost.signIn("4003", "Cat");
        // The service is started twice, with start ids 1 and 2. Even so, the two fixes together
        // must produce a single locationReceiver broadcast.
        TestHost.locationService.startCommand(0, 1);
        TestHost.locationService.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        simulate(fix(12.9716, 77.5946));
        simulate(fix(12.9717, 77.5946));
        assertEquals(1, broadcasts());

        // After destroy, a further fix must add no broadcast.
        TestHost.locationService.destroy();
        simulate(fix(12.9718, 77.5946));
        assertEquals(1, broadcasts());
    }

    private int broadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("locationReceiver".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void bootStartsTheServiceForARegisteredUserOnly() throws Exception {
        // With no one signed in, the boot broadcast must start no service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        TestHost.signIn("4002", "Bob");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
