/*
 * Supplies a custom info window for map markers by inflating one layout once and giving its two
 * text views a font from the app's assets. getInfoWindow writes each marker's title and snippet
 * into those views and returns that same view for every marker.
 */
package com.briveria.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.briveria.findru.R;

public class NearbyInfoAdapter implements GoogleMap.InfoWindowAdapter{

	private View view;
	TextView addressTextView, locationTextView;

	public NearbyInfoAdapter(Activity activity) {
		view = activity.getLayoutInflater().inflate(R.layout.layout_custom_infowindow, null);

		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontPath);
		
		addressTextView = ((TextView) view.findViewById(R.id.address));
		addressTextView.setTypeface(tf);
		
		locationTextView = ((TextView) view.findViewById(R.id.location));
		locationTextView.setTypeface(tf);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		addressTextView.setText(marker.getTitle());
		locationTextView.setText(marker.getSnippet());
		return view;
	}

	/**
	 * The map asks for contents only when getInfoWindow returns null, so this null is not reached
	 * while that method returns its view.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

}
