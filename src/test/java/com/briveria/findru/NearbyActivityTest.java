/*
 * Checks NearbyActivity. It takes a centre point and a friend's id and name through intent extras,
 * searches for places around that point, and shows the results both as map markers and as list
 * rows. One test reads a successful search. The other points SharedData.PLACES_LINK at a closed
 * local port so that the search fails with a connection error and the screen shows its network
 * message.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briveria.utils.SharedData;
import com.google.android.gms.maps.model.Marker;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.signIn("8001", "Ann Lee");
    }

    /**
     * The extras give the centre (12.9716, 77.5946) and the friend whose surroundings are shown.
     * The activity is opened through TestHost.
     */
    private NearbyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class)
                .putExtra("myLat", 12.9716).putExtra("myLng", 77.5946)
                .putExtra("myId", "8002").putExtra("myName", "Bob Stone");
        return TestHost.open(NearbyActivity.class, intent).get();
    }

    @Test
    public void showsPlacesWithin500MetresAsMarkersAndRows() throws Exception {
        NearbyActivity nearby = open();
        final ListView list = (ListView) nearby.findViewById(R.id.nearbyList);
        // The list adapter is only set once the search has returned.
        TestHost.waitFor(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Corner Cafe", ((TextView) row.findViewById(R.id.placeText)).getText().toString());
        assertEquals("Type: cafe, food", ((TextView) row.findViewById(R.id.placeType)).getText().toString());
        List<Marker> markers = NearbyActivity.googleMap.getMarkers();
        // There are four markers for three places: one marker apart from the places at index 0,
        // then one per place from index 1, each using the nearbymarker drawable.
        assertEquals(4, markers.size());
        assertEquals("Corner Cafe", markers.get(1).getTitle());
        assertEquals(R.drawable.nearbymarker, markers.get(1).getIcon().getResourceId());
    }

    @Test
    public void failedSearchShowsTheNetworkError() throws Exception {
        // Binding port 0 and closing the socket leaves a port that nothing listens on, so the
        // search's connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        SharedData.PLACES_LINK = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        final NearbyActivity nearby = open();
        final TextView error = (TextView) nearby.findViewById(R.id.errorText);
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Unable to find Nearby places. Network Error.", error.getText().toString());
    }
}
