/*
 * Turns a list of route instruction strings into list rows. getView inflates a text row only when
 * no recycled row is passed in, runs the string through Html.fromHtml so its markup shows as
 * formatting, and applies the shared typeface.
 */
package com.briveria.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briveria.findru.R;

import java.util.List;

/**
 * The steps of a route, one instruction per row. Instructions may carry HTML markup.
 */
public class FindRouteAdapter extends BaseAdapter {

	private Context context;
	private List<String> steps;
	Typeface tf;

	public FindRouteAdapter(Context context, List<String> steps) {
		this.context = context;
		this.steps = steps;
		// Loaded once per adapter so that getView does not re-read the font asset for every row.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/century gothic.ttf");
	}

	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		return steps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids only stay stable while the list itself is
		// unchanged.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
		}
		TextView step = (TextView) convertView;
		step.setText(Html.fromHtml(steps.get(position)));
		step.setTypeface(tf);
		return convertView;
	}
}
