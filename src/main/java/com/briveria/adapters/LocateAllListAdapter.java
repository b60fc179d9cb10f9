/*
 * Renders each LocateAllItem as a single text row showing its name in the shared typeface,
 * inflating the row layout only when no recycled row is given. The adapter keeps the caller's list
 * itself, so changes to that list appear the next time rows are drawn.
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
import com.briveria.others.LocateAllItem;

import java.util.ArrayList;

/**
 * The friends on the LocateAll map, a name per row. It reads the list it was given, which LocateAll
 * fills after the data arrives.
 */
public class LocateAllListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LocateAllItem> items;
	Typeface tf;

	public LocateAllListAdapter(Context context, ArrayList<LocateAllItem> items) {
		this.context = context;
		this.items = items;
		// Loaded once per adapter so that rows do not re-read the font asset.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/century gothic.ttf");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this layout must be a TextView, because getView casts the whole row to
			// one.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
		}
		TextView name = (TextView) convertView;
		name.setText(items.get(position).getName());
		name.setTypeface(tf);
		return convertView;
	}
}
