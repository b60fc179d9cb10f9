package com.briveria.others;

import com.briveria.utils.SharedData;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches a route from the Directions service (SharedData.DIRECTIONS_LINK) and reads its first
 * leg. The texts of the last route read stay in the static fields for FindRoute to show.
 */
public class GMapV2Direction {
    public static ArrayList<String> listDirectionText = new ArrayList<String>();
    public static String distance = "";
    public static String duration = "";

    /**
     * Returns the Directions answer for a route from origin to destination, as text.
     */
    public String getDocument(String originLat, String originLng, String destinationLat,
            String destinationLng, String mode) throws IOException {
        String url = SharedData.DIRECTIONS_LINK + "json?origin=" + originLat + "," + originLng
                + "&destination=" + destinationLat + "," + destinationLng + "&mode=" + mode;
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(new HttpGet(url));
        return EntityUtils.toString(response.getEntity());
    }

    /**
     * Reads routes[0].legs[0]: fills the static texts and returns each step's start and the last
     * step's end. A document without a route throws.
     */
    public ArrayList<LatLng> getDirection(String document) throws JSONException {
        JSONObject leg = new JSONObject(document).getJSONArray("routes").getJSONObject(0)
                .getJSONArray("legs").getJSONObject(0);
        JSONArray steps = leg.getJSONArray("steps");
        ArrayList<String> texts = new ArrayList<String>();
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            texts.add(step.getString("html_instructions"));
            points.add(toLatLng(step.getJSONObject("start_location")));
            if (i == steps.length() - 1) {
                points.add(toLatLng(step.getJSONObject("end_location")));
            }
        }
        listDirectionText = texts;
        distance = leg.getJSONObject("distance").getString("text");
        duration = leg.getJSONObject("duration").getString("text");
        return points;
    }

    private LatLng toLatLng(JSONObject location) throws JSONException {
        return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
    }
}
