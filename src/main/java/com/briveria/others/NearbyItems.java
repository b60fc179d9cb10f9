package com.briveria.others;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place found near a position: its name, its types joined with ", ", and where it is.
 */
public class NearbyItems {
    private String placeName;
    private String placeType;
    private LatLng position;

    public NearbyItems(String placeName, String placeType, LatLng position) {
        this.placeName = placeName;
        this.placeType = placeType;
        this.position = position;
    }

    public String getPlaceName() { return placeName; }
    public String getPlaceType() { return placeType; }
    public LatLng getPosition() { return position; }
}
