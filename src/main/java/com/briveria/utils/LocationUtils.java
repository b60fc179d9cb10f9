package com.briveria.utils;

import android.content.Context;
import android.location.Location;

import com.briveria.findru.R;

/**
 * Update intervals are built from seconds: 5 s gives 5000 ms between updates, and 1 s caps the
 * fastest rate at 1000 ms.
 */
public final class LocationUtils
{
    /*
     * Constants for location update parameters
     */
    // Milliseconds per second
    public static final int MILLISECONDS_PER_SECOND = 1000;

    // The update interval
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    // A fast interval ceiling
    public static final int FAST_CEILING_IN_SECONDS = 1;

    // Update interval in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
	    * UPDATE_INTERVAL_IN_SECONDS;

    // A fast ceiling of update intervals, used when the app is
    // visible
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
	    * FAST_CEILING_IN_SECONDS;

    /*
     * Other constants
     */

    // A string to use with logging
    public static final String APPTAG = "LOCATE-ME";

    /**
     * Request code for the resolution activity. It must differ from the other request codes
     * handled by the same activity result callback.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    public static final String SHARED_PREFERENCES =
	    "com.example.android.location.SHARED_PREFERENCES";

    public static final String KEY_UPDATES_REQUESTED =
	    "com.example.android.location.KEY_UPDATES_REQUESTED";

    /**
     * Rather than use null for an empty string, uses the constant. When sending an Intent that fails,
     * it's safer to send the constant than to send null.
     */
    public static final String EMPTY_STRING = new String();

    /**
     * Get the latitude and longitude from the Location object returned by Location Services.
     * @param currentLocation A Location object containing the current location.
     * @return The latitude and longitude of the current location, or an empty string if no location is available.
     */
    public static String getLatLng(Context context, Location currentLocation) {
        // If the location is valid
        if (currentLocation != null) {
            // Return the latitude and longitude as strings
            return context.getString(
                    R.string.latitude_longitude,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude());
            // Otherwise, return the empty string
        } else {
            // EMPTY_STRING is its own new String() instance, so test the result with isEmpty() or
            // equals(), never ==.
            return EMPTY_STRING;
        }
    }
}
