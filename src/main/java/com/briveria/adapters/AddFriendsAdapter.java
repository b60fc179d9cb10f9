/*
 * Shows a searchable list of people, each with an add button that sends them a friend request. A
 * tap records the row in positionToDelete and idToDelete, shows a blocking loading dialog, and
 * passes a GET request to the app's Volley queue through SendFriendRequest. parseSendRequest then
 * closes the dialog and reads the server's result code. On success it removes the person from this
 * adapter's list and from AddFriendFragment.addFriendRowItems. The filter swaps the static list
 * between originalList and new lists of case-insensitive prefix matches.
 */
package com.briveria.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.login.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;
import com.briveria.findru.Friends;
import com.briveria.findru.MyApp;
import com.briveria.findru.R;
import com.briveria.fragments.AddFriendFragment;
import com.briveria.others.LoadingDialog;
import com.briveria.others.RowItem;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsAdapter extends ArrayAdapter<RowItem> implements
		Filterable {

	Context context;
	/**
	 * Static, so it is shared by every instance of this class, and the latest constructor call
	 * sets it. getCount, getItem and getView read this list rather than ArrayAdapter's own
	 * storage.
	 */
	public static List<RowItem> list;
	List<RowItem> originalList;
	ViewHolder holder;
	/**
	 * Set on each tap and read later by parseSendRequest to remove the matching entry from
	 * AddFriendFragment.addFriendRowItems.
	 */
	String idToDelete = "";
	/**
	 * Index into list of the tapped row, kept until the server answers.
	 */
	int positionToDelete = 0;
	SharedStorage sharedStorage;
	boolean isButtonClicked = false;
	FragmentManager fm;
	LoadingDialog loadingDialog;
	/**
	 * Loaded once per adapter from the app's assets and applied to each row's name.
	 */
	Typeface tf;

	public AddFriendsAdapter(Context context, int resourceId,
			List<RowItem> items) {

		super(context, resourceId, items);

		this.context = context;
		this.list = items;
		// This is the same list object as list and items, not a copy. Removing from list while no
		// filter is active also removes from originalList.
		this.originalList = items;
		sharedStorage = SharedStorage.getInstance(getContext());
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
		// The id comes from RowItem.hashCode, not from the position, so it follows the item when
		// the filter reorders rows.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means there is no recycled row, so one is inflated and its views are
		// cached in a ViewHolder tag. Otherwise the cached views are reused.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.customlist_addfriends,
					null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.name);
			holder.profilePictureView = (ProfilePictureView) convertView
					.findViewById(R.id.profilepic);
			holder.addBtnView = (RelativeLayout) convertView
					.findViewById(R.id.addBtnView);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read from list, the filtered view, so position matches the row on screen.
		RowItem rowItem = list.get(position);

		
		holder.txtName.setText(rowItem.getTitle());
		holder.txtName.setTypeface(tf);
		holder.profilePictureView
				.setProfileId(rowItem.getImageId());

		// The listener is set again on every bind so the captured position belongs to the row now
		// shown in a recycled view.
		holder.addBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These record the tapped row for parseSendRequest. A second tap before the response
				// arrives overwrites them.
				positionToDelete = position;

				idToDelete = getItem(position).getImageId();
				String fb_id = sharedStorage.getFacebookId();
				String fb_UserName = sharedStorage.getUsername();

				// When either stored value is the text "null", the tap does nothing: no dialog and
				// no request.
				if (fb_id.equals("null") || fb_UserName.equals("null")) {
					// User unauthenticated.

				}

				else {

					// appendQueryParameter encodes each value, giving a URL of the form
					// send_request.php?fb_id=..&fb_name=..&frd_id=..&frd_name=..&text2=Send+Request.
					String frndReqUrl = Uri
							.parse(SharedData.SERVER_LINK + "send_request.php?")
							.buildUpon()
							.appendQueryParameter("fb_id", fb_id)
							.appendQueryParameter("fb_name", fb_UserName)
							.appendQueryParameter("frd_id",
									getItem(position).getImageId())
							.appendQueryParameter("frd_name",
									getItem(position).getTitle())
							.appendQueryParameter("text2", "Send Request")
							.build().toString();

					Bundle args = new Bundle();
					args.putBoolean("showLoading", true);
					args.putString("headingText", "Please Wait...");
					args.putString("messageText", "Sending Friend Request");

					// The cast throws unless the adapter was built with a FragmentActivity as its
					// context.
					fm = ((FragmentActivity) context)
							.getSupportFragmentManager();
					loadingDialog = new LoadingDialog();
					loadingDialog.setArguments(args);
					loadingDialog.setCancelable(false);
					// The dialog is not cancelable, so it stays until the error listener or
					// parseSendRequest dismisses it. It must be shown before SendFriendRequest,
					// because both callbacks use loadingDialog.
					loadingDialog.show(fm, "loadingDialog");
					
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("Name", sharedStorage.getUsername());
					articleParams.put("ID", sharedStorage.getFacebookId());
					articleParams.put("Frd_Name", getItem(position).getTitle());
					articleParams.put("Frd_ID", getItem(position).getImageId());
					FlurryAgent.logEvent("Send_REQUESTS",
							articleParams);

					SendFriendRequest(frndReqUrl);

				}
			}
		});

		// Rows alternate: even positions are transparent and odd positions are translucent white.
		// Example: rows 0 and 2 are clear, row 1 is tinted.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		} else {
			convertView.setBackgroundColor(Color.parseColor("#4dffffff"));
		}

		return convertView;
	}

	/**
	 * Points list back at the full list without notifying the view, so a redraw is still needed.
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

				// A null or empty constraint returns the whole originalList object itself, not a
				// copy.
				if (constraint != null && constraint.length() != 0) {
					List<RowItem> rowList = new ArrayList<RowItem>();
					// Each query scans originalList from the start, so typing more letters does
					// not narrow the previous result.
					for (int i = 0; i < originalList.size(); i++) {

						RowItem r = originalList.get(i);
						// Upper-cases both sides and matches only at the start of the title.
						// Example: "sa" matches "Sam Lee" but not "Ann Sam".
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
	 * Method to send friend request.
	 * 
	 * @param url
	 *            , url on which request is to be made.
	 */
	public void SendFriendRequest(String url) {

		String requestTag = "sendRequest";

		// The response body must be a JSON array, or the error listener runs.
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d("VOLLEY ARRAY", response.toString());

						parseSendRequest(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Closes the dialog shown on tap before reporting failure with a toast.
						loadingDialog.dismiss();
						VolleyLog.d("VOLLEY ARRAY",
								"Error: " + error.getMessage());

						Toast.makeText(getContext(),
								"Unable to send request. Please try again later.",
								Toast.LENGTH_LONG).show();
					}

				});
		// A 30,000 ms socket timeout, with Volley's default retry count and backoff multiplier.
		int socketTimeout = 30000;// 30 seconds.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);
		// Adding request to request queue.
		MyApp.getInstance().addToRequestQueue(req, requestTag);

	}

	/**
	 * Parsing method for send-friend-request.
	 * 
	 * @param response
	 *            A JSONArray containing multiple JSONObjects.
	 */
	public void parseSendRequest(JSONArray response) {

		// Dismissed first, so the dialog closes whichever branch follows, including the exception
		// paths.
		loadingDialog.dismiss();
		try {
			// Only the first object in the array is read, and its integer "response" selects one
			// of the outcomes below.
			JSONObject object = response.getJSONObject(0);
			if (object.getInt("response") == SharedData.JSON_RESPONSE_OK) {

				// Removes the row from list, which is the filtered copy when a filter is active
				// and otherwise the same object as originalList.
				list.remove(getItem(positionToDelete));
				for (int i = 0; i < AddFriendFragment.addFriendRowItems.size(); i++) {
					if (AddFriendFragment.addFriendRowItems.get(i)
							.getImageId().equals(idToDelete)) {

						AddFriendFragment.addFriendRowItems.remove(i);
					}
				}

				Toast.makeText(getContext(), "Request Sent Successfully",
						Toast.LENGTH_LONG).show();
				notifyDataSetChanged();
				// When no candidates remain, the fragment's empty-state message is posted through
				// Friends.friendsActivity on the UI thread.
				if (AddFriendFragment.addFriendRowItems.size() == 0) {
					Friends.friendsActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String msg = "It seems no one in your friends circle is using findru. Invite them to join.";
							AddFriendFragment
									.showAddFriendMessage(msg);

						}
					});
				}
			} else if (object.getInt("response") == SharedData.JSON_RESPONSE_USER_EXIST_IN_FRIEND_LIST) {
				Toast.makeText(getContext(), "User already exists in your list.",
						Toast.LENGTH_LONG).show();
			} else if (object.getInt("response") == SharedData.JSON_RESPONSE_SENT_EXIST) {
				Toast.makeText(getContext(), "Request already sent to user.",
						Toast.LENGTH_LONG).show();
			} else if (object.getInt("response") == SharedData.JSON_RESPONSE_REQ_EXIST) {
				Toast.makeText(getContext(),
						"There is already a pending request from this user.",
						Toast.LENGTH_LONG).show();
			} else {
				System.out.println("Error Encountered");
				Toast.makeText(getContext(),
						"Unable to send request. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
			Toast.makeText(getContext(),
					"Unable to send request. Please try again later.",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Caches the three child views of a row so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView txtName;

		ProfilePictureView profilePictureView;

		RelativeLayout addBtnView;
	}

}
