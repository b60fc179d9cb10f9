package com.briveria.others;

/**
 * One list row: a user (Facebook id as the image id, and the name as the title), or a timeline
 * entry (an address and its date).
 */
public class RowItem {
    private String imageId;
    private String title;
    private String address;
    private String date;

    public RowItem(String imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }

    public RowItem(String address, String date, boolean unused) {
        this.address = address;
        this.date = date;
    }

    public String getImageId() { return imageId; }
    public String getTitle() { return title; }
    public String getAddress() { return address; }
    public String getDate() { return date; }
}
