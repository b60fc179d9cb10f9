/*
 * Runs the Directions fetch and parse off the UI thread. It reads origin, destination and travel
 * mode from the map passed to execute, and reports back on the UI thread to the FindRoute that
 * created it. Any exception, from the network or from the JSON, becomes a null result and so leads
 * to errorFindingRoute.
 */
package com.briveria.others;

import android.os.AsyncTask;

import com.briveria.findru.FindRoute;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the route FindRoute asks for in the background, then hands it the points on the UI
 * thread, or reports that no route could be had.
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {
    private FindRoute activity;

    public GetDirectionsAsyncTask(FindRoute activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
        // Only the first map is read. A missing key gives null, which string concatenation writes
        // into the request URL as "null".
        Map<String, String> paramMap = params[0];
        try {
            GMapV2Direction direction = new GMapV2Direction();
            String document = direction.getDocument(paramMap.get("user_current_lat"),
                    paramMap.get("user_current_long"), paramMap.get("destination_lat"),
                    paramMap.get("destination_long"), paramMap.get("directions_mode"));
            // getDirection also replaces GMapV2Direction's static distance, duration and step
            // texts here, on the background thread, before onPostExecute runs.
            return direction.getDirection(document);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result is the only sign of failure that onPostExecute gets.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> result) {
        if (result != null) {
            activity.handleGetDirectionsResult(result);
        } else {
            activity.errorFindingRoute();
        }
    }
}
