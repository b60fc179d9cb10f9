/*
 * Lists received friend requests, each row showing a name, a profile picture and accept and ignore
 * buttons. A click records the row's position and id, shows a loading dialog, logs a Flurry event
 * and hands an accept.php or ignore.php URL to requestAcceptCancel, which queues a Volley request.
 * parseAcceptCancel handles the reply: on the OK status it removes the row from list and the
 * matching entries from RequestReceivedFragment.reqReceiveRowItems, and asks the fragment to show
 * a message once that shared list is empty. A title-prefix filter swaps list for a subset while
 * originalList stays whole, and resetData puts it back.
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
import com.briveria.findru.FriendRequest;
import com.briveria.findru.MyApp;
import com.briveria.findru.R;
import com.briveria.fragments.RequestReceivedFragment;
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

public class RequestReceivedAdapter extends ArrayAdapter<RowItem> implements Filterable {

	Context context;
	List<RowItem> list;
	List<RowItem> originalList;
	/**
	 * Reassigned on every getView call and not read by the click listeners, so it only holds the
	 * views of the last bound row.
	 */
	ViewHolder holder;
	Typeface tf;

	SharedStorage sharedStorage;

	FragmentManager fm;
	/**
	 * Replaced on each click, so the callbacks of requestAcceptCancel dismiss whichever dialog was
	 * shown last.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Set on each click and read back by parseAcceptCancel when the reply arrives, so only the
	 * latest click is remembered.
	 */
	private String idToDelete = "";
	/**
	 * Index into list as it stood at click time, so while a filter is active it refers to the
	 * filtered list.
	 */
	private int positionToDelete = 0;
	
	public RequestReceivedAdapter(Context context, int resourceId,
			List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
		this.list = items;
		// Both fields start as the same list object. While no filter is applied, a removal from
		// list also removes it from originalList.
		this.originalList = items;

		sharedStorage = SharedStorage.getInstance(getContext());
		String fontPath = "fonts/century gothic.ttf";
		tf = Typeface.createFromAsset(context.getAssets(), fontPath);
	}

	/* private view holder class */
	private class ViewHolder {
		ProfilePictureView profilePictureView;
		TextView txtName;

		RelativeLayout cancelBtnView;
		RelativeLayout acceptBtnView;
	}
	
	@Override
	public int getCount() {
		// Counts list rather than ArrayAdapter's own storage, so filter results decide how many
		// rows show.
		return list.size();
	}

	@Override
	public RowItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from RowItem.hashCode, so rows that hash alike share an id.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates only when no recycled row is given; on reuse, the holder stored as the tag
		// saves the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.customlist_req_received, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.name);
			holder.profilePictureView = (ProfilePictureView) convertView
					.findViewById(R.id.profilepic);
			holder.cancelBtnView = (RelativeLayout) convertView.findViewById(R.id.cancelBtnView);
			holder.acceptBtnView = (RelativeLayout) convertView.findViewById(R.id.acceptBtnView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RowItem rowItem = list.get(position);
		holder.txtName.setText(rowItem.getTitle());
		holder.txtName.setTypeface(tf);

		holder.profilePictureView.setProfileId(rowItem.getImageId());
		// The listener is set again on each bind so a recycled row acts on the position it now
		// shows, captured as a final parameter.
		holder.cancelBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionToDelete = position;
				idToDelete = getItem(position).getImageId();
				
				String fb_id = sharedStorage.getFacebookId();
				String fb_UserName = sharedStorage.getUsername();

				// When either stored value is the text "null", the click only records the position
				// and id and sends nothing.
				if (!fb_id.equals("null") && !fb_UserName.equals("null")) {
					// Uri.Builder percent-encodes each value; the "" + prefix turns a null value
					// into the text "null".
					String reqCancelUrl = Uri.parse(SharedData.SERVER_LINK + "ignore.php?")
							.buildUpon()
							.appendQueryParameter("fb_id", "" + fb_id)
							.appendQueryParameter("fb_name", "" + fb_UserName)
							.appendQueryParameter("frd_id",
									"" + getItem(position).getImageId())
							.appendQueryParameter("frd_name",
									"" + getItem(position).getTitle()).build()
							.toString();

					System.out.println("Cancel Req URL : " + reqCancelUrl);
					
					Bundle args = new Bundle();
					args.putBoolean("showLoading", true);
					args.putString("headingText", "Please Wait...");
					args.putString("messageText", "Cancelling the request.");

					// Assumes the adapter was built with a FragmentActivity context; any other
					// context makes this cast throw.
					fm = ((FragmentActivity) context).getSupportFragmentManager();
					loadingDialog = new LoadingDialog();
					loadingDialog.setArguments(args);
					loadingDialog.setCancelable(false);
					// Users cannot cancel the dialog. The error listener and every branch of
					// parseAcceptCancel dismiss it instead.
					loadingDialog.show(fm, "loadingDialog");
					
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("Name", sharedStorage.getUsername());
					articleParams.put("ID", sharedStorage.getFacebookId());
					articleParams.put("Frd_Name", getItem(position).getTitle());
					articleParams.put("Frd_ID", getItem(position).getImageId());
					FlurryAgent.logEvent("Ignore_Request", articleParams);

					// The tag picks the failure toast and also names the request in the app's
					// queue.
					requestAcceptCancel(reqCancelUrl, "ignore");
					
				}
			}
		});

		holder.acceptBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionToDelete = position;
				idToDelete = getItem(position).getImageId();
				
				String fb_id = sharedStorage.getFacebookId();
				String fb_UserName = sharedStorage.getUsername();

				// Same guard as the ignore button; only the target script and the extra text2
				// parameter differ.
				if (!fb_id.equals("null") && !fb_UserName.equals("null")) {
					String reqAcceptUrl = Uri.parse(SharedData.SERVER_LINK + "accept.php?")
							.buildUpon()
							.appendQueryParameter("fb_id", "" + fb_id)
							.appendQueryParameter("fb_name", "" + fb_UserName)
							.appendQueryParameter("frd_id",
									"" + getItem(position).getImageId())
							.appendQueryParameter("frd_name",
									"" + getItem(position).getTitle())
							.appendQueryParameter("text2", "Accepted your Request.").build()
							.toString();					

					System.out.println("Accept Req URL : " + reqAcceptUrl);
					
					Bundle args = new Bundle();
					args.putBoolean("showLoading", true);
					args.putString("headingText", "Please Wait...");
					args.putString("messageText", "Accepting the request.");

					fm = ((FragmentActivity) context).getSupportFragmentManager();
					loadingDialog = new LoadingDialog();
					loadingDialog.setArguments(args);
					loadingDialog.setCancelable(false);
					loadingDialog.show(fm, "loadingDialog");
					
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("Name", sharedStorage.getUsername());
					articleParams.put("ID", sharedStorage.getFacebookId());
					articleParams.put("Frd_Name", getItem(position).getTitle());
					articleParams.put("Frd_ID", getItem(position).getImageId());
					FlurryAgent.logEvent("Accept_Request", articleParams);
					
					requestAcceptCancel(reqAcceptUrl, "accept");					
				}
			}
		});
		
		// Alternates row shading by index: position 4 gives 4 % 2 == 0 and stays transparent,
		// while position 5 gets translucent white.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			convertView.setBackgroundColor(Color.parseColor("#4dffffff"));
		}

		return convertView;
	}

	/**
	 * Sends a GET that expects a JSON array. Success goes to parseAcceptCancel; a network error
	 * shows a toast only for "accept" and always closes the loading dialog.
	 */
	public void requestAcceptCancel(String url, final String tag) {

		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d("VOLLEY ARRAY", response.toString());
						parseAcceptCancel(response, tag);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("VOLLEY ARRAY",
								"Error: " + error.getMessage());
						if(tag.equals("accept")) {
							Toast.makeText(getContext(), "Unable to add. Please Try Again later", Toast.LENGTH_LONG).show();
						}
						loadingDialog.dismiss();						
					}
				});

		// Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
		// multiplier.
		int socketTimeout = 30000;// 30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);

		// Adding the request to the queue along with its string tag
		MyApp.getInstance().addToRequestQueue(req, tag);
	}

	/**
	 * Reads the status from the first array element. An empty array or a missing "response" key
	 * throws JSONException, which is caught and only closes the dialog.
	 */
	public void parseAcceptCancel(JSONArray response, final String req_tag) {
		try {
			JSONObject object = response.getJSONObject(0);

			// Dismissed before the status check so both the success and the failure branch leave
			// it closed.
			loadingDialog.dismiss();
			
			if(object.getInt("response") == SharedData.JSON_RESPONSE_OK) {
				// Removes by object, using the item now at positionToDelete, then drops entries
				// with the clicked id from the fragment's shared list.
				list.remove(getItem(positionToDelete));
				for (int i = 0; i < RequestReceivedFragment.reqReceiveRowItems.size(); i++) {
					if (RequestReceivedFragment.reqReceiveRowItems.get(i).getImageId().equals(idToDelete)) {
						RequestReceivedFragment.reqReceiveRowItems.remove(i);
					}
				}				
				notifyDataSetChanged();
				
				// Once the fragment's shared list is empty, the message is posted to the UI thread
				// of the FriendRequest activity.
				if(RequestReceivedFragment.reqReceiveRowItems.size() == 0) {
					FriendRequest.requestActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String msg = "No pending friend request to accept";
							RequestReceivedFragment.reqReceivedFriendMessage(msg);
						}
					});
				}
			}
			else {
				// A non-OK status leaves the row in place and shows a toast chosen by the request
				// tag.
				System.out.println("Error Encountered");
				if(req_tag.equals("accept")) {
					Toast.makeText(getContext(), "Unable to add. Please Try Again later", Toast.LENGTH_LONG).show();
				}
				else if(req_tag.equals("ignore")) {
					Toast.makeText(getContext(), "Unable to cancel. Please Try Again later", Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
			loadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/**
	 * Points list back at originalList without notifying, so callers must refresh the view
	 * themselves.
	 */
	public void resetData() {
		list = originalList;
	}

	@Override
	public Filter getFilter() {
		// Android's Filter runs performFiltering on a worker thread and publishResults on the UI
		// thread.
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// If there's nothing to filter on, return the original data for your list
				if (constraint == null || constraint.length() == 0) {
					results.values = originalList;
					results.count = originalList.size();
				} else {
					List<RowItem> rowList = new ArrayList<RowItem>();
					for (int i = 0; i < originalList.size(); i++) {
						RowItem r = originalList.get(i);
						// Case-insensitive prefix match: constraint "jo" becomes "JO" and keeps
						// "John" but not "Ajo".
						if (r.getTitle().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
							rowList.add(r);
						}
					}
					results.values = rowList;
					results.count = rowList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// With no match, the list is emptied and the view only invalidated.
				list = (List<RowItem>) results.values;
				if (results.count == 0)
					notifyDataSetInvalidated();
				else {
					notifyDataSetChanged();
				}
			}
		};
		return filter;
	}

}
