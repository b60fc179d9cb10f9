/*
 * Lists people with an invite button and supports searching by name prefix. Tapping invite only
 * removes that person from the list shown, followed by notifyDataSetChanged. No network call is
 * made here. Unlike the other list adapters, list is an instance field, and rows get no custom
 * font or striped background.
 */
package com.briveria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.briveria.findru.R;
import com.briveria.others.RowItem;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsAdapter extends ArrayAdapter<RowItem> implements
		Filterable {

	Context context;
	/**
	 * The rows being displayed. It starts as the same object as originalList, and the filter
	 * reassigns it.
	 */
	List<RowItem> list;
	List<RowItem> originalList;
	ViewHolder holder;
	String idToDelete = "";

	public InviteFriendsAdapter(Context context, int resourceId,
			List<RowItem> items) {

		super(context, resourceId, items);

		this.context = context;
		this.list = items;
		this.originalList = items;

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
		// The id is the item's hashCode rather than its position.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated only when none is recycled, and its views are cached through the
		// tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.customlist_invite, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.name);
			holder.profilePictureView = (ProfilePictureView) convertView
					.findViewById(R.id.profilepic);
			holder.inviteBtn = (Button) convertView.findViewById(R.id.invite);

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		RowItem rowItem = list.get(position);

		holder.txtName.setText(rowItem.getTitle());
		holder.profilePictureView
				.setProfileId(rowItem.getImageId());

		// The listener is reassigned on every bind so the position it captures matches the row now
		// shown.
		holder.inviteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				idToDelete = getItem(position).getImageId();
				// With no filter active, this is the same object as originalList and the list
				// passed to super, so the row leaves all three. With a filter active, only the
				// filtered copy loses it, and the row returns once the filter is cleared.
				list.remove(getItem(position));

				// Redraws so the removed row disappears and the rows below it move up one
				// position.
				notifyDataSetChanged();

			}
		});

		return convertView;
	}

	public void resetData() {
		list = originalList;
	}

	/**
	 * Delegates to ArrayAdapter, which works on the items list given to the constructor rather
	 * than on the list field.
	 */
	@Override
	public void remove(RowItem object) {
		super.remove(object);
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// A non-empty query builds a new list of matches from originalList. A null or
				// empty query returns originalList itself.
				if (constraint != null && constraint.length() != 0) {
					List<RowItem> rowList = new ArrayList<RowItem>();
					for (int i = 0; i < originalList.size(); i++) {

						RowItem r = originalList.get(i);
						// Case-insensitive prefix match. Example: "ja" keeps "Jay K" but not
						// "Raja".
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

	private class ViewHolder {
		TextView txtName;

		ProfilePictureView profilePictureView;

		Button inviteBtn;
	}

}
