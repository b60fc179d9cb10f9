/*
 * Shows nearby places as rows of name and type on top of a plain BaseAdapter. getView recycles
 * rows through a ViewHolder and reads each row from the public list field. That field is the list
 * passed to the constructor, so changes to it appear only after the adapter is notified.
 */
package com.briveria.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveria.findru.R;
import com.briveria.others.NearbyItems;

import java.util.List;

public class NearbyAdapter extends BaseAdapter {

	/**
	 * Public, so callers can read the list or swap it. getCount and getItem follow whatever list
	 * it holds.
	 */
	public List<NearbyItems> list;
	private Context context;
	ViewHolder holder;

	public NearbyAdapter(Context c, List<NearbyItems> nearbyItems) {

		context = c;
		list = nearbyItems;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the item's hashCode, not its position.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		// Inflates and caches the two text views only when no recycled row is given.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.customlist_nearbytext, null);

			holder.placeText = (TextView) convertView
					.findViewById(R.id.placeText);
			holder.placeType = (TextView) convertView
					.findViewById(R.id.placeType);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The font is loaded from assets again on every getView call rather than once per adapter.
		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);

		holder.placeText.setText(list.get(position).getPlaceName());
		holder.placeText.setTypeface(tf);
		// The type is prefixed with a label. Example: a type of cafe shows "Type: cafe".
		holder.placeType.setText("Type: " + list.get(position).getPlaceType());
		holder.placeType.setTypeface(tf);
		return convertView;

	}

	private class ViewHolder {
		TextView placeText;
		TextView placeType;
	}

}
