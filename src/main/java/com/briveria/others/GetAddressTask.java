/*
 * Looks up a postal address for a map position off the UI thread and shows it on a map marker. The
 * caller builds the task with a Context and a Marker, then executes it with a LatLng.
 * doInBackground asks Geocoder for one match and flattens it into text, and onPostExecute puts
 * that text into the marker's snippet. Every failure path still returns a string, so the marker
 * always gets a snippet.
 */
package com.briveria.others;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetAddressTask extends AsyncTask<LatLng, Void, String> {

    Context localContext;
    Marker currentMarker;

    public GetAddressTask(Context context, Marker marker) {
        this.localContext = context;
        this.currentMarker = marker;
    }

    // Find Address based on latitude and longitude co-ordinates in background
    @Override
    protected String doInBackground(LatLng... params) {
        Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
        // Only the first position is used, and execute must be given at least one LatLng or this
        // index throws.
        LatLng loc = params[0];
        List<Address> addresses = null;
        String addressText = "";
        try {
            // Asks for at most one match. An IOException (network or other I/O problem) and an
            // IllegalArgumentException (latitude or longitude out of range) both end in the same
            // fallback text.
            addresses = geocoder.getFromLocation(loc.latitude, loc.longitude,
                    1);
        } catch (IOException e1) {
            e1.printStackTrace();
            return ("Unable to get address");
        } catch (IllegalArgumentException e2) {
            addressText = "Unable to get address";
            e2.printStackTrace();
            return addressText;
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            // getMaxAddressLineIndex() is the last valid index, -1 when there are no lines
            if (address.getMaxAddressLineIndex() >= 0) {
                // Address lines are joined with ", ", the area names follow after a space, and
                // locality and country go on new lines. Lines "A" and "B" with admin area "C" and
                // country "D" give "A, B C\nCountry: D".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressText += (i == 0) ? "" : ", ";
                    addressText += address.getAddressLine(i);
                }
            } else {
                addressText = "";
            }

            addressText += address.getSubAdminArea() != null ? " "
                    + address.getSubAdminArea() : "";

            addressText += address.getAdminArea() != null ? " "
                    + address.getAdminArea() : "";

            addressText += address.getLocality() != null ? "\nLocality: "+address.getLocality()
                    : "";

            addressText += address.getCountryName() != null ? "\nCountry: "+address.getCountryName()
                    : "";

        } else {
            addressText = "Unable to get address";
        }
        return addressText;
    }

    // Display Address in marker window
    @Override
    protected void onPostExecute(String address) {
        // Runs on the UI thread, which is why the marker is changed here and not in
        // doInBackground.
        currentMarker.setSnippet(address);
        currentMarker.showInfoWindow();
    }
}
