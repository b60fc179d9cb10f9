/*
 * Supplies Google Maps with a whole custom info window for a marker. One view is inflated and
 * styled with the asset font in the constructor, and then refilled for each marker: the marker's
 * snippet as the address and its position as latitude and longitude lines.
 */
package com.briveria.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.briveria.findru.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private View view;
	TextView addressTextView, locationTextView;

	public CustomInfoWindowAdapter(Activity activity) {
		view = activity.getLayoutInflater().inflate(
				R.layout.layout_custom_infowindow, null);
		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontPath);
		addressTextView = (TextView) view.findViewById(R.id.address);
		addressTextView.setTypeface(tf);
		locationTextView = (TextView) view.findViewById(R.id.location);
		locationTextView.setTypeface(tf);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the choice to getInfoWindow, which always returns the custom
		// view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// The same view object serves every marker, so each call overwrites the previous marker's
		// text.
		addressTextView.setText(marker.getSnippet());
		// Example: a marker at 12.5, 77.6 shows "Lat: 12.5" and "Lng: 77.6" on two lines.
		locationTextView.setText("Lat: " + marker.getPosition().latitude
				+ "\nLng: " + marker.getPosition().longitude);
		return view;
	}
}
