/*
 * Lists OurApps entries as rows with an icon and a description, reusing recycled rows, and gives
 * each row a click listener that opens the entry's link through SharedData.openUrl. The context is
 * cast to Activity when a row is tapped, so the adapter must be created with an Activity rather
 * than an application context.
 */
package com.briveria.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveria.findru.OurApps;
import com.briveria.findru.R;
import com.briveria.utils.SharedData;

import java.util.List;

/**
 * Rows of OurApps, each an app's icon and description. A tap opens the app's link.
 */
public class OurAppListAdapter extends BaseAdapter {

	private Context context;
	private List<OurApps.OurAppItems> list;
	Typeface tf;

	public OurAppListAdapter(Context context, List<OurApps.OurAppItems> list) {
		this.context = context;
		this.list = list;
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/century gothic.ttf");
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
		return position;
	}

	/**
	 * position is final so the click listener can read it. Each bind replaces the row's listener,
	 * so a recycled row opens the link for its current position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_icon_text, null);
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(list.get(position).getAppIconResId());
		TextView description = (TextView) convertView.findViewById(R.id.text);
		description.setText(list.get(position).getDescription());
		description.setTypeface(tf);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedData.openUrl((Activity) context, list.get(position).getAppUrl());
			}
		});
		return convertView;
	}
}
