/*
 * Shows the add-friend screen: a list of suggested people, a message panel for when that list is
 * empty, an invite-by-share button, and a PIN entry panel whose OK button sends a friend request
 * by PIN. Views, rows, adapter and a pending message live in static fields, so other classes fill
 * the list, post messages or open and close the PIN panel through the static methods, and these
 * work only after onCreateView has bound the views. The OK handler builds the request URL, shows a
 * loading dialog, logs an analytics event and calls AddingByPin. Volley's reply reaches
 * parseSendRequest, which closes the dialog, shows a toast and on success drops the matched user
 * from the rows.
 */
package com.briveria.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.flurry.android.FlurryAgent;
import com.briveria.adapters.AddFriendsAdapter;
import com.briveria.findru.Friends;
import com.briveria.findru.MyApp;
import com.briveria.findru.R;
import com.briveria.others.LoadingDialog;
import com.briveria.others.RowItem;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendFragment extends Fragment {
    RelativeLayout addPinBtnView;
    FragmentManager fm;

    /**
     * Static view and data fields are shared by every instance and outlive it; onCreateView
     * rebinds the views, and the static methods below use whichever views were bound last.
     */
    static View addFriendRootView;
    static RelativeLayout beforeTapView, afterTapView, okBtnView;
    static EditText addPinEditText;
    public static ListView addFriendListView;
    /**
     * Rows for the suggestion list, filled by other code before setaddFriendList is called and
     * cleared in onDestroy.
     */
    public static List<RowItem> addFriendRowItems = new ArrayList<RowItem>();
    public static AddFriendsAdapter addFriendAdapter;
    /**
     * Pending message text: set when a message arrives, shown by onCreateView when non-empty, and
     * reset to empty once displayed.
     */
    public static String addFriendMessageStr = "";
    public static RelativeLayout addFriendMessageView;
    public static TextView addFriendMessage;
    Button okButton;
    LoadingDialog loadingDialog;
    RelativeLayout inviteFriendsLayout;
    ImageView inviteImg;
    SharedStorage sharedStorage;

    /**
     * The framework recreates fragments through this public no-argument constructor, so setup
     * belongs in onCreateView rather than here.
     */
    public AddFriendFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addFriendRootView = inflater.inflate(R.layout.layout_addfriends_fragments, container, false);
        addFriendListView = (ListView) addFriendRootView.findViewById(R.id.addFriendList);
        addFriendListView.setDivider(null);
        addFriendListView.setDividerHeight(0);
        // The list and the message panel both start hidden; setaddFriendList or
        // showAddFriendMessage later reveals one of them.
        addFriendListView.setVisibility(View.GONE);
        addFriendMessageView = (RelativeLayout) addFriendRootView.findViewById(R.id.addFriendMessageView);
        addFriendMessageView.setVisibility(View.GONE);
        addFriendMessage = (TextView) addFriendRootView.findViewById(R.id.addFriendMessage);
        inviteFriendsLayout = (RelativeLayout) addFriendRootView.findViewById(R.id.inviteFriendsLayout);
        inviteImg = (ImageView) addFriendRootView.findViewById(R.id.inviteImg);
        // The invite icon is sized to 9% of screen width by 9% of screen height, with a 6% left
        // margin, in integer math: a 1080 by 1920 screen gives 97 by 172 px and a 64 px margin.
        RelativeLayout.LayoutParams inviteImageParams = new RelativeLayout.LayoutParams((SharedData.getScreenWidth(Friends.friendsActivity) * 9) / 100, (SharedData.getScreenHeight(Friends.friendsActivity) * 9) / 100);
        inviteImageParams.leftMargin = (SharedData.getScreenWidth(Friends.friendsActivity) * 6) / 100;
        inviteImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        inviteImg.setLayoutParams(inviteImageParams);
        sharedStorage = SharedStorage.getInstance(getActivity().getApplicationContext());
        // A message posted before this view existed is shown now and then cleared, so it appears
        // only once.
        if (!addFriendMessageStr.equals("")) {
            addFriendMessageView.setVisibility(View.VISIBLE);
            addFriendMessage.setText(addFriendMessageStr);
            addFriendMessageStr = "";
        }
        afterTapView = (RelativeLayout) addFriendRootView.findViewById(R.id.afterTapView);
        beforeTapView = (RelativeLayout) addFriendRootView.findViewById(R.id.beforeTapView);
        okBtnView = (RelativeLayout) addFriendRootView.findViewById(R.id.okBtnView);
        addPinEditText = (EditText) addFriendRootView.findViewById(R.id.addPinEditText);
        addPinEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is shown only from six characters on: "AB12C" (5) keeps it hidden, while
                // "AB12CD" (6) shows it.
                if (s.toString().length() < 6)
                    okBtnView.setVisibility(View.INVISIBLE);
                else
                    okBtnView.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Spaces and newlines are stripped from the PIN as it is typed or pasted, so a
                // pasted "AB 12CD" becomes "AB12CD".
                String result = s.toString().replaceAll(" ", "");
                result = result.replaceAll("\n", "");
                // setText fires this watcher again, and this equality check ends that second pass
                // because the text is already clean by then. setSelection puts the cursor back at
                // the end.
                if (!s.toString().equals(result)) {
                    addPinEditText.setText(result);
                    addPinEditText.setSelection(result.length());
                }
            }
        });
        inviteFriendsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The share text includes the stored username. ACTION_SEND with type text/plain
                // lets the system offer any app that accepts plain text.
                String msg = "Hey! " + sharedStorage.getUsername() + " wants you to join his findru network. Download Findru now play.google.com/store/apps/details?id=com.briveria.findru";
                System.out.println("Message : " + msg);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                Friends.friendsActivity.startActivity(sendIntent);
            }
        });
        addPinBtnView = (RelativeLayout) addFriendRootView.findViewById(R.id.addPinBtnView);
        addPinBtnView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPinView();
            }
        });
        okBtnView = (RelativeLayout) addFriendRootView.findViewById(R.id.okBtnView);
        okBtnView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both stored account values are compared with the literal text "null", so a
                // missing Facebook id or username blocks the request with a toast.
                String fb_id = sharedStorage.getFacebookId(), fb_UserName = sharedStorage.getUsername(), friendPin = addPinEditText.getText().toString();
                if (!fb_id.equals("null") && !fb_UserName.equals("null")) {
                    // The PIN is upper-cased before the checks and before it is sent, so "ab12cd"
                    // goes out as "AB12CD".
                    friendPin = friendPin.toUpperCase();
                    // A request to the user's own PIN, or to the literal text "null", is refused
                    // here without contacting the server.
                    if (friendPin.equals(sharedStorage.getPIN()) || friendPin.equals("null")) {
                        Toast.makeText(Friends.friendsContext, "Unable to send request. Please enter different Locate pin to add.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Uri.Builder percent-encodes each query value, so a name with spaces or
                        // symbols still forms a valid URL.
                        String addByPinUrl = Uri.parse(SharedData.SERVER_LINK + "send_requestByPin.php?").buildUpon()
                                .appendQueryParameter("fb_id", fb_id)
                                .appendQueryParameter("fb_name", fb_UserName)
                                .appendQueryParameter("pin", friendPin).build().toString();
                        System.out.println("Add By Pin URL : " + addByPinUrl);
                        Bundle args = new Bundle();
                        args.putBoolean("showLoading", true);
                        args.putString("headingText", "Please Wait...");
                        args.putString("messageText", "Sending Friend Request");
                        // The loading dialog cannot be cancelled by the user. parseSendRequest or
                        // the error listener dismisses it.
                        fm = getActivity().getSupportFragmentManager();
                        loadingDialog = new LoadingDialog();
                        loadingDialog.setArguments(args);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show(fm, "loadingDialog");
                        // The analytics event carries the sender's name and id and the target PIN.
                        // It is logged before the request is sent, so it records attempts, not
                        // outcomes.
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("Name", sharedStorage.getUsername());
                        articleParams.put("ID", sharedStorage.getFacebookId());
                        articleParams.put("PIN", "" + friendPin);
                        FlurryAgent.logEvent("ADD_FRIEND_BY_PIN", articleParams);
                        AddingByPin(addByPinUrl);
                    }
                } else {
                    Toast.makeText(Friends.friendsContext, "Unable to send request", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return addFriendRootView;
    }

    /**
     * Static, and depends on the views bound by the last onCreateView. With rows, a new adapter is
     * built and sorted by title ignoring case, so "anna" comes before "Bob". With none, the
     * empty-circle message is shown and also left in addFriendMessageStr, so a view created later
     * shows it too.
     */
    public static void setaddFriendList() {
        if (addFriendRowItems.size() > 0) {
            addFriendListView.setVisibility(View.VISIBLE);
            addFriendMessageView.setVisibility(View.GONE);
            addFriendAdapter = new AddFriendsAdapter(Friends.friendsActivity, R.layout.customlist_addfriends, addFriendRowItems);
            addFriendAdapter.sort(new Comparator<RowItem>() {
                public int compare(RowItem lhs, RowItem rhs) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }
            });
            addFriendListView.setAdapter(addFriendAdapter);
        } else {
            addFriendMessageStr = "It seems no one in your friends circle is using findru. Invite them to join.";
            addFriendMessageView.setVisibility(View.VISIBLE);
            addFriendListView.setVisibility(View.GONE);
            addFriendMessage.setText(addFriendMessageStr);
        }
    }

    /**
     * If the views are not yet bound, the message only waits in addFriendMessageStr for
     * onCreateView. Otherwise it is shown at once, the list is hidden and the pending text is
     * cleared.
     */
    public static void showAddFriendMessage(String msg) {
        addFriendMessageStr = msg;
        if (addFriendMessageView != null && addFriendMessage != null) {
            addFriendMessageView.setVisibility(View.VISIBLE);
            addFriendListView.setVisibility(View.GONE);
            addFriendMessage.setText(addFriendMessageStr);
            addFriendMessageStr = "";
        }
    }

    /**
     * Resets the shared static state, so a later instance starts with no rows, no adapter and no
     * pending message.
     */
    public void onDestroy() {
        addFriendMessageStr = "";
        addFriendMessageView.setVisibility(View.INVISIBLE);
        addFriendRowItems.clear();
        loadingDialog = null;
        addFriendAdapter = null;
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * True only when the PIN panel is shown and the tap prompt is hidden, which is the state
     * openPinView sets.
     */
    public static boolean isAddPinViewOpen() {
        if (afterTapView.getVisibility() == View.VISIBLE && beforeTapView.getVisibility() == View.INVISIBLE)
            return true;
        else
            return false;
    }

    public static void openPinView() {
        afterTapView.setVisibility(View.VISIBLE);
        beforeTapView.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the tap prompt, hides OK and empties the field. The cleared text also triggers the
     * watcher, whose zero length keeps OK hidden.
     */
    public static void closePinView() {
        afterTapView.setVisibility(View.INVISIBLE);
        beforeTapView.setVisibility(View.VISIBLE);
        okBtnView.setVisibility(View.INVISIBLE);
        addPinEditText.setText("");
    }

    /**
     * Sends the by-PIN request through the app's Volley queue under the tag "sendRequest". Volley
     * delivers the result on the main thread, where parseSendRequest updates the UI.
     */
    public void AddingByPin(String url) {
        final String requestTag = "sendRequest";
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("VOLLEY ARRAY", response.toString());
                parseSendRequest(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VOLLEY ARRAY", "Error: " + error.getMessage());
                // The dialog cannot be cancelled by the user, so dismissing it here on a network
                // or timeout failure is what releases the screen.
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), "Unable to send request. Please try again later.", Toast.LENGTH_LONG).show();
            }
        });
        //Retry Setup
        int socketTimeout = 30000;//30 seconds
        // Each attempt waits up to 30 seconds, and Volley retries once (max retries 1) before this
        // error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        req.setRetryPolicy(policy);
        // Adding request to request queue
        MyApp.getInstance().addToRequestQueue(req, requestTag);
    }

    /**
     * Only the first object of the reply array is read. Its "response" code means: 200 sent, 201
     * already a friend, 202 already requested, 203 request pending from that user, 104 no user
     * with that PIN. Any other code, and malformed JSON, shows a generic error.
     */
    public void parseSendRequest(JSONArray response) {
        JSONObject object = null;
        try {
            // An empty array makes getJSONObject(0) throw JSONException, and the catch below then
            // handles it the same way as malformed JSON.
            object = response.getJSONObject(0);
            // The dialog is dismissed before the code is checked, so every parsed reply closes it,
            // whatever its code.
            loadingDialog.dismiss();
            if (object.getInt("response") == SharedData.JSON_RESPONSE_OK) {
                Toast.makeText(getActivity(), "Request sent successfully.", Toast.LENGTH_LONG).show();
                // On success, the server's "id" is matched against each row's getImageId. Matching
                // rows are removed from both this fragment's rows and the adapter's static list
                // before the adapter is told to redraw.
                String idOfUser = object.getString("id");
                if (addFriendAdapter != null) {
                    if (addFriendRowItems.size() > 0) {
                        for (int i = 0; i < addFriendRowItems.size(); i++) {
                            if (addFriendRowItems.get(i).getImageId().equals(idOfUser)) {
                                addFriendRowItems.remove(i);
                            }
                        }
                        for (int i = 0; i < AddFriendsAdapter.list.size(); i++) {
                            if (AddFriendsAdapter.list.get(i).getImageId().equals(idOfUser)) {
                                AddFriendsAdapter.list.remove(i);
                            }
                        }
                        addFriendAdapter.notifyDataSetChanged();
                    }
                }
            } else if (object.getInt("response") == SharedData.JSON_RESPONSE_USER_EXIST_IN_FRIEND_LIST) {
                Toast.makeText(getActivity(), "User already exists in your list.", Toast.LENGTH_LONG).show();
            } else if (object.getInt("response") == SharedData.JSON_RESPONSE_SENT_EXIST) {
                Toast.makeText(getActivity(), "Request already sent to user.", Toast.LENGTH_LONG).show();
            } else if (object.getInt("response") == SharedData.JSON_RESPONSE_REQ_EXIST) {
                Toast.makeText(getActivity(), "There is already a pending request from this user.", Toast.LENGTH_LONG).show();
            } else if (object.getInt("response") == SharedData.JSON_RESPONSE_PIN_NOT_EXISTS) {
                Toast.makeText(getActivity(), "Invalid PIN. No such user exists", Toast.LENGTH_LONG).show();
            } else {
                System.out.println("Error Encountered");
                Toast.makeText(getActivity(), "Unable to send request. Please try again later.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            loadingDialog.dismiss();
            Toast.makeText(getActivity(), "Unable to send request. Please try again later.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
