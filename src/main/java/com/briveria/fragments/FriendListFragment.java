/*
 * Shows the user's friends as a list sorted by name, or a message panel when there are none. The
 * view, rows, adapter and pending message are static, so other code fills friendsRowItems and then
 * calls setFriendsList, or posts text through showFriendListMessage. Both calls rely on
 * onCreateView having inflated the root view first. A message posted before the view exists is
 * kept and shown by the next onCreateView.
 */
package com.briveria.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveria.adapters.FriendListAdapter;
import com.briveria.findru.Friends;
import com.briveria.findru.R;
import com.briveria.others.RowItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FriendListFragment extends Fragment {

    static View friendsRootView;
    static ListView friendsListView;
    /**
     * Shared rows, filled by other code before setFriendsList is called; onDestroy clears them.
     */
    public static List<RowItem> friendsRowItems = new ArrayList<RowItem>();
    public static FriendListAdapter friendsAdapter;
    public static String friendListMessageStr = "";
    public static RelativeLayout friendListMessageView;
    public static TextView friendListMessage;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        friendsRootView = inflater.inflate(R.layout.layout_friends_fragments, container, false);
        friendListMessageView = (RelativeLayout) friendsRootView.findViewById(R.id.friendListMessageView);
        friendListMessageView.setVisibility(View.INVISIBLE);
        friendListMessage = (TextView) friendsRootView.findViewById(R.id.friendListmessage);
        // A message that arrived while no view was bound is shown once here, then cleared.
        if (!friendListMessageStr.equals("")) {
            friendListMessageView.setVisibility(View.VISIBLE);
            friendListMessage.setText(friendListMessageStr);
            friendListMessageStr = "";
        }
        return friendsRootView;
    }

    /**
     * The list view is looked up from the stored root on each call and then given a fresh adapter
     * sorted by title, ignoring case. With no rows, the empty message is shown and kept in
     * friendListMessageStr, so a later view shows it too.
     */
    public static void setFriendsList() {
        if (friendsRowItems.size() > 0) {
            friendListMessageView.setVisibility(View.INVISIBLE);
            friendsListView = (ListView) friendsRootView.findViewById(R.id.friendList);
            friendsListView.setDivider(null);
            friendsListView.setDividerHeight(0);
            friendsAdapter = new FriendListAdapter(Friends.friendsActivity, R.layout.customlist_friends, friendsRowItems);
            friendsAdapter.sort(new Comparator<RowItem>() {
                public int compare(RowItem lhs, RowItem rhs) {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                }
            });
            friendsListView.setAdapter(friendsAdapter);
        } else {
            friendListMessageStr = "You dont have any friends in your list.";
            friendListMessageView.setVisibility(View.VISIBLE);
            friendListMessage.setText(friendListMessageStr);
        }
    }

    /**
     * With both views bound, the text shows at once and the pending copy is cleared; otherwise it
     * waits for onCreateView.
     */
    public static void showFriendListMessage(String msg) {
        friendListMessageStr = msg;
        if (friendListMessageView != null && friendListMessage != null) {
            friendListMessageView.setVisibility(View.VISIBLE);
            friendListMessage.setText(friendListMessageStr);
            friendListMessageStr = "";
        }
    }

    /**
     * Empties the shared static rows so a later instance does not show stale friends. The message
     * views are dropped, so a message posted until the next view exists waits for it.
     */
    public void onDestroy() {
        friendListMessageStr = "";
        friendListMessageView.setVisibility(View.INVISIBLE);
        friendListMessageView = null;
        friendListMessage = null;
        friendsRowItems.clear();
        friendsAdapter = null;
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
    }
}
