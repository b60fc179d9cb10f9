/*
 * Binds RowItem objects to rows of a custom timeline list, showing each item's address and
 * splitting its date string into separate date and time labels. Row sizes are percentages of the
 * screen size that SharedData reports for UserTimeLineActivity.activity. They are set once, when a
 * row is first inflated, and recycled rows keep them through the ViewHolder stored in the tag. The
 * typeface is loaded once in the constructor and shared by every row.
 */
package com.briveria.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveria.findru.R;
import com.briveria.findru.UserTimeLineActivity;
import com.briveria.others.RowItem;
import com.briveria.utils.SharedData;

import java.util.List;

public class UserTimeLineAdapter extends ArrayAdapter<RowItem> {

	/**
	 * Static, so each new adapter's constructor replaces the list that getCount and getItem read
	 * in every instance.
	 */
	public static List<RowItem> list;
	Context context;
	ViewHolder holder;
	Typeface tf;
	RelativeLayout.LayoutParams addressParams;
	RelativeLayout bottomInfoHeading;
	RelativeLayout.LayoutParams dateParams;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RowItem getItem(int i) {
		return list.get(i);
	}

	public UserTimeLineAdapter(Context context, int resourceId, List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
		list = items;

		String fontPath = "fonts/century gothic.ttf";
		tf = Typeface.createFromAsset(context.getAssets(), fontPath);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		holder = null;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RowItem rowItem;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_user_timeline_listview, null);
			holder = new ViewHolder();
			holder.address = (TextView) convertView.findViewById(R.id.address);
			RelativeLayout.LayoutParams addressParams = (RelativeLayout.LayoutParams) holder.address.getLayoutParams();
			// These are integer percentages of the screen. On a 1080 by 1920 screen the address is
			// 972 wide, with 57 above and below, since 1920*3/100 rounds 57.6 down.
			addressParams.width=SharedData.getScreenWidth(UserTimeLineActivity.activity)*90/100;
			addressParams.topMargin = SharedData.getScreenHeight(UserTimeLineActivity.activity)*3/100;
			addressParams.bottomMargin = SharedData.getScreenHeight(UserTimeLineActivity.activity)*3/100;
			holder.address.setLayoutParams(addressParams);

			bottomInfoHeading = (RelativeLayout)convertView.findViewById(R.id.bottomInfoHeading);
			RelativeLayout.LayoutParams bottomInfoHeadingLayoutParams = (RelativeLayout.LayoutParams) bottomInfoHeading.getLayoutParams();
			// Seven percent of the height, which is 134 on a 1920-high screen.
			bottomInfoHeadingLayoutParams.height = SharedData.getScreenHeight(UserTimeLineActivity.activity)*7/100;
			bottomInfoHeading.setLayoutParams(bottomInfoHeadingLayoutParams);

			holder.date = (TextView)convertView.findViewById(R.id.date);
			RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) holder.date.getLayoutParams();
			dateParams.rightMargin=SharedData.getScreenWidth(UserTimeLineActivity.activity)*2/100;
			holder.date.setLayoutParams(dateParams);

			holder.time = (TextView)convertView.findViewById(R.id.time);
			RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) holder.time.getLayoutParams();
			timeParams.leftMargin =SharedData.getScreenWidth(UserTimeLineActivity.activity)*2/100;
			holder.time.setLayoutParams(timeParams);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		rowItem = list.get(position);

		holder.address.setText(rowItem.getAddress());
		holder.address.setTypeface(tf);
		String dateTime = rowItem.getDate();
		// Text before the first space becomes the date, and everything from that space on,
		// including the space, becomes the time, so "d1 t1" gives "d1" and " t1". The string must
		// contain a space, or indexOf returns -1 and substring throws.
		holder.date.setText(dateTime.substring(0, dateTime.indexOf(" ")));
		holder.date.setTypeface(tf);
		holder.time.setText(dateTime.substring(dateTime.indexOf(" "), dateTime.length()));
		holder.time.setTypeface(tf);

		return convertView;
	}

	private class ViewHolder {
		TextView address;
		TextView time;
		TextView date;
	}
}
