/*
 * Drives UserTimeLineActivity against TestHost's server: the signed-in user 1101 views the
 * location history that user 1102 reported through DynamicUpdate.php. The tests check row order
 * and formatting, check that the refresh menu item reloads the list, and check that an empty
 * history and a failed load show different alert messages.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTimeLineActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.signIn("1101", "Ann Lee");
    }

    /**
     * Opens through TestHost.open, so the first frame and options menu exist before the server
     * answers; fb_name is Bob for every friend id.
     */
    private UserTimeLineActivity open(String friendId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserTimeLineActivity.class)
                .putExtra("fb_id", friendId).putExtra("fb_name", "Bob");
        return TestHost.open(UserTimeLineActivity.class, intent).get();
    }

    private static void report(String lat, String time) throws Exception {
        // Spaces in the timestamp go out as %20, so "12/17/2026 9:30:00 AM" is sent as
        // 12/17/2026%209:30:00%20AM.
        TestHost.call("DynamicUpdate.php?userId=1102&lat=" + lat + "&lon=77.5946&type=dynamic&t=" + time.replace(" ", "%20"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheHistoryNewestFirstAndRefreshes() throws Exception {
        TestHost.register("1102", "Bob");
        report("12.9716", "12/17/2026 9:00:00 AM");
        report("12.9766", "12/17/2026 9:30:00 AM");
        UserTimeLineActivity timeline = open("1102");
        final ListView list = (ListView) timeline.findViewById(R.id.userTimeLineListView);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Row 0 must be the 9:30 report, the newer of the two, and coordinates show five decimals:
        // 12.9766 becomes 12.97660.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12.97660, 77.59460", text(row, R.id.address));
        assertEquals("12/17/2026", text(row, R.id.date));
        assertEquals(" 9:30:00 AM", text(row, R.id.time));

        report("12.9800", "12/17/2026 10:00:00 AM");
        shadowOf(timeline).clickMenuItem(R.id.action_refresh);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(" 10:00:00 AM", text(list.getAdapter().getView(0, null, list), R.id.time));
    }

    @Test
    public void emptyHistoryAndFailedLoadSayDifferentThings() throws Exception {
        TestHost.register("1102", "Bob");
        final TextView empty = (TextView) open("1102").findViewById(R.id.alertMessage);
        TestHost.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No location data updated yet", empty.getText().toString());

        // Id 1199 was never registered on the server; this screen must show the failure text, not
        // the empty-history one.
        final TextView failed = (TextView) open("1199").findViewById(R.id.alertMessage);
        TestHost.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals("Failed to load. Please try again later", failed.getText().toString());
    }
}
