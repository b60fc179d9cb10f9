/*
 * Supplies ListView rows from a list of TimelineItem objects, showing each item's address and its
 * date value after a "Type: " label. Each row is inflated once and then recycled through a
 * ViewHolder kept in the row's tag, so a reused row only has its text and font set again.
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
import com.briveria.others.TimelineItem;

import java.util.List;

public class TimelineAdapter extends BaseAdapter {

	private Context context;
	public List<TimelineItem> list;
	ViewHolder holder;

	public TimelineAdapter(Context context, List<TimelineItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The item's hashCode serves as its id, so equal items share an id.
		return list.get(i).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.customlist_nearbytext, null);
			holder.placeText = (TextView) convertView.findViewById(R.id.placeText);
			holder.placeType = (TextView) convertView.findViewById(R.id.placeType);
			// Storing the holder in the tag lets the else branch skip the findViewById lookups
			// when a row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The font asset is loaded again on every getView call, for new and recycled rows alike.
		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);

		holder.placeText.setText(list.get(position).getAddress() );
		holder.placeText.setTypeface(tf);

		holder.placeType.setText("Type: " + list.get(position).getDate());
		holder.placeType.setTypeface(tf);
		return convertView;
	}

	private class ViewHolder {
		TextView placeText;
		TextView placeType;
	}
}
