/*
 * Lists the user's friends with a searchable, filterable view, where tapping a row's profile area
 * logs an analytics event and opens FriendProfile for that friend. getView binds rows from the
 * static list. The filter replaces that list with case-insensitive prefix matches taken from
 * originalList, or restores originalList itself when the query is empty.
 */
package com.briveria.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;
import com.briveria.findru.FriendProfile;
import com.briveria.findru.R;
import com.briveria.others.RowItem;
import com.briveria.utils.SharedStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListAdapter extends ArrayAdapter<RowItem> implements
		Filterable {

	Context context;

	/**
	 * Static, so every instance shares it, and the latest constructor call sets it. getCount,
	 * getItem and getView all read it.
	 */
	public static List<RowItem> list;

	List<RowItem> originalList;

	ViewHolder holder;

	String idToDelete = "";

	SharedStorage sharedStorage;

	Typeface tf;

	public FriendListAdapter(Context context, int resourceId,
			List<RowItem> items) {

		super(context, resourceId, items);

		this.context = context;
		this.list = items;
		// The same object as list and items, not a copy, so it stays the full source for
		// filtering.
		this.originalList = items;
		sharedStorage = SharedStorage.getInstance(context);
		String fontPath = "fonts/century gothic.ttf";
		tf = Typeface.createFromAsset(context.getAssets(), fontPath);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RowItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from RowItem.hashCode rather than from the row position.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates and caches views only when no recycled row is given, and otherwise reuses the
		// holder stored in the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.customlist_friends, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.name);
			holder.profilePictureView = (ProfilePictureView) convertView
					.findViewById(R.id.profilepic);
			holder.profileBtnView = (RelativeLayout) convertView
					.findViewById(R.id.profileBtnView);

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		RowItem rowItem = list.get(position);

		holder.txtName.setText(rowItem.getTitle());
		holder.txtName.setTypeface(tf);
		holder.profilePictureView.setProfileId(rowItem.getImageId());

		// The listener is replaced on each bind, so the captured position is the row now
		// displayed. That position indexes the filtered list through getItem.
		holder.profileBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Name", sharedStorage.getUsername());
				articleParams.put("ID", sharedStorage.getFacebookId());
				articleParams.put("Frd_Name", getItem(position).getTitle());
				articleParams.put("Frd_ID", getItem(position).getImageId());
				FlurryAgent.logEvent("Profile_View",
						articleParams);

				// FriendProfile receives the friend's id and name as the extras "friendId" and
				// "friendName".
				Intent in = new Intent(context, FriendProfile.class);
				in.putExtra("friendId", getItem(position).getImageId());
				in.putExtra("friendName", getItem(position).getTitle());
				context.startActivity(in);
			}
		});

		// Even rows are transparent and odd rows translucent white, giving alternating stripes.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		} else {
			convertView.setBackgroundColor(Color.parseColor("#4dffffff"));
		}

		return convertView;
	}

	/**
	 * Restores the full list without notifying, so the caller must trigger a redraw.
	 */
	public void resetData() {
		list = originalList;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// An empty or null query hands back originalList itself, so clearing the search
				// shows every friend.
				if (constraint != null && constraint.length() != 0) {
					List<RowItem> rowList = new ArrayList<RowItem>();
					for (int i = 0; i < originalList.size(); i++) {

						RowItem r = originalList.get(i);
						// Case-insensitive prefix test on the title. Example: "an" keeps "Ann Lee"
						// and drops "Lee Ann".
						if (r.getTitle()
								.toUpperCase()
								.startsWith(

								constraint.toString().toUpperCase())) {

							rowList.add(r);
						}
					}
					results.values = rowList;
					results.count = rowList.size();
				} else {

					results.values = originalList;
					results.count = originalList.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// With no match, the list is emptied and the view only invalidated.
				list = (List<RowItem>) results.values;
				if (results.count == 0) {
					notifyDataSetInvalidated();
				} else {
					notifyDataSetChanged();
				}
			}
		};
		return filter;
	}

	/**
	 * Holds a row's name, picture and profile tap area, kept on the row view as its tag.
	 */
	private class ViewHolder {
		TextView txtName;

		ProfilePictureView profilePictureView;

		RelativeLayout profileBtnView;
	}

}
