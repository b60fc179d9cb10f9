/*
 * Supplies Google Maps with a whole custom info window for markers when all friends are located on
 * the map. One view is styled in the constructor and refilled for each marker with its title and a
 * fixed prompt to view the profile.
 */
package com.briveria.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.briveria.findru.R;

public class LocateAllInfoAdapter implements GoogleMap.InfoWindowAdapter {

	private View view;
	TextView addressTextView, locationTextView;

	public LocateAllInfoAdapter(Activity activity) {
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

		// Returning null leaves getInfoWindow to provide the window, and it always returns the
		// custom view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// The marker's title fills the address slot, and the second line is a fixed prompt. The
		// shared view is overwritten on each call.
		addressTextView.setText(marker.getTitle());
		locationTextView.setText("Tap here to view Profile");
		return view;

	}
}
