/*
 * Robolectric tests of FindRoute. One test opens it between two fixed points and checks the
 * polyline, distance, duration and step list it shows. The other points the Directions link at a
 * path that gives no route and checks that the error text appears.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briveria.utils.SharedData;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindRouteTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Signs in user 9001, the same id the intent below passes as myId.
        TestHost.signIn("9001", "Ann Lee");
    }

    private FindRoute open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindRoute.class)
                .putExtra("myLat", 12.9716).putExtra("myLng", 77.5946).putExtra("myId", "9001")
                .putExtra("friendLat", 12.9756).putExtra("friendLng", 77.6067).putExtra("friendId", "9002");
        return TestHost.open(FindRoute.class, intent).get();
    }

    @Test
    public void drawsTheRouteWithDistanceDurationAndSteps() throws Exception {
        final FindRoute route = open();
        // The route comes from a background task, so the test waits until a polyline has been
        // drawn before it reads the map.
        TestHost.waitFor(() -> !FindRoute.googleMap.getPolylines().isEmpty());

        // With a one-step route the points are that step's start and end. Here these are exactly
        // the two positions given in the intent.
        assertEquals(Arrays.asList(new LatLng(12.9716, 77.5946), new LatLng(12.9756, 77.6067)),
                FindRoute.googleMap.getPolylines().get(0).getPoints());
        assertEquals("1.4 km", ((TextView) route.findViewById(R.id.distanceTextEdit)).getText().toString());
        assertEquals("2 mins", ((TextView) route.findViewById(R.id.durationTextEdit)).getText().toString());
        ListView steps = (ListView) route.findViewById(R.id.directionList);
        assertEquals(1, steps.getAdapter().getCount());
        assertEquals("Head east", ((TextView) steps.getAdapter().getView(0, null, steps)).getText().toString());
    }

    @Test
    public void routeThatCannotBeHadIsReported() throws Exception {
        // This must be set before open, because the task reads DIRECTIONS_LINK when it builds the
        // URL. The answer from this path is not a route, so doInBackground returns null.
        SharedData.DIRECTIONS_LINK = TestHost.server.backendUrl() + "no-such-service/";
        final FindRoute route = open();
        final TextView error = (TextView) route.findViewById(R.id.errorText);
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Unable to find route.", error.getText().toString());
    }
}
