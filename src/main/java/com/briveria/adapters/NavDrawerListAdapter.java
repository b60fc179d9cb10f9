/*
 * Builds the drawer menu rows. getView inflates an icon-and-text layout when no recycled row is
 * given, then fills the icon and title from the NavDrawerItem at that position and sets the shared
 * typeface on the title. The list belongs to the owner, so its order decides which position each
 * click reports.
 */
package com.briveria.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveria.findru.R;
import com.briveria.others.NavDrawerItem;

import java.util.ArrayList;

/**
 * Drawer menu rows, each an icon and a title. Clicks are handled by the list's owner by position.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	Typeface tf;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/century gothic.ttf");
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout must contain views with the ids icon and text, since getView looks both
			// up by id.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_icon_text, null);
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(navDrawerItems.get(position).getIcon());
		// Both the icon and the title are set on every call, so a recycled row never keeps content
		// from an earlier position.
		TextView title = (TextView) convertView.findViewById(R.id.text);
		title.setText(navDrawerItems.get(position).getTitle());
		title.setTypeface(tf);
		return convertView;
	}
}
