/*
 * A plain mutable holder that pairs an image id and a name with a LatLng position. The constructor
 * sets all three fields, and each setter replaces one field without checks.
 */
package com.briveria.others;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds an image id, a name and a map position.
 */
public class LocateAllItem {
    private String imageId;
    private String name;
    private LatLng latLng;

    public LocateAllItem(String imageId, String name,LatLng latLng) {
        this.imageId = imageId;
        this.name = name;
        this.latLng = latLng;
    }

    public String getImageId() { return imageId; }
    public void setImageId(String id) {this.imageId = id;}
    public String getName() {return name;}
    public void setName(String name) {this.name = name;}
    public LatLng getLatLng() {return latLng;}
    public void setLatLng(LatLng latLng) {this.latLng = latLng;}

}
