/*
 * Shows the friend requests the user has received as a list, or a message panel when none are
 * pending. Views, rows, adapter and a pending message are kept in static fields. Other code fills
 * reqReceiveRowItems and calls setReqReceiveFriendList, or posts text through
 * reqReceivedFriendMessage, after onCreateView has inflated the root view. Unlike the friend list,
 * rows here keep their stored order and are not sorted.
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

import com.briveria.adapters.RequestReceivedAdapter;
import com.briveria.findru.FriendRequest;
import com.briveria.findru.R;
import com.briveria.others.RowItem;

import java.util.ArrayList;
import java.util.List;

public class RequestReceivedFragment extends Fragment {
    static View reqReceivedRootView;
    /**
     * Shared rows. onDestroy leaves them in place, so they stay across instances until other code
     * replaces them.
     */
    public static List<RowItem> reqReceiveRowItems = new ArrayList<RowItem>();
    public static RequestReceivedAdapter reqReceiveAdapter;
    public static ListView reqReceiveListView;
    public static String reqReceivedMessageStr = "";
    public static RelativeLayout reqReceivedMessageView;
    public static TextView reqReceivedMessage;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reqReceivedRootView = inflater.inflate(R.layout.layout_req_receive_fragment, container, false);
        reqReceivedMessageView = (RelativeLayout) reqReceivedRootView.findViewById(R.id.reqReceiveMessageView);
        reqReceivedMessageView.setVisibility(View.INVISIBLE);
        reqReceivedMessage = (TextView) reqReceivedRootView.findViewById(R.id.reqReceiveMessage);
        // A message held from before the view existed is shown once, then cleared.
        if (!reqReceivedMessageStr.equals("")) {
            reqReceivedMessageView.setVisibility(View.VISIBLE);
            reqReceivedMessage.setText(reqReceivedMessageStr);
            reqReceivedMessageStr = "";
        }
        return reqReceivedRootView;
    }

    /**
     * Looks the list up from the last inflated root on each call and enables text filtering on it.
     * With no rows, the empty message is shown and kept pending for a later view.
     */
    public static void setReqReceiveFriendList() {
        if (reqReceiveRowItems.size() > 0) {
            reqReceivedMessageView.setVisibility(View.INVISIBLE);
            reqReceiveListView = (ListView) reqReceivedRootView.findViewById(R.id.reqReceiveList);
            reqReceiveListView.setTextFilterEnabled(true);
            reqReceiveListView.setDivider(null);
            reqReceiveListView.setDividerHeight(0);
            reqReceiveAdapter = new RequestReceivedAdapter(FriendRequest.requestActivity, R.layout.customlist_req_received, reqReceiveRowItems);
            reqReceiveListView.setAdapter(reqReceiveAdapter);
        } else {
            reqReceivedMessageStr = "No pending friend request to accept.";
            reqReceivedMessageView.setVisibility(View.VISIBLE);
            reqReceivedMessage.setText(reqReceivedMessageStr);
        }
    }

    /**
     * When both message views are bound, the text is shown now and the pending copy is cleared;
     * otherwise it waits for onCreateView.
     */
    public static void reqReceivedFriendMessage(String msg) {
        reqReceivedMessageStr = msg;
        if (reqReceivedMessageView != null && reqReceivedMessage != null) {
            reqReceivedMessageView.setVisibility(View.VISIBLE);
            reqReceivedMessage.setText(reqReceivedMessageStr);
            reqReceivedMessageStr = "";
        }
    }

    /**
     * Only the message and its views are cleared here, so a message posted until the next view
     * exists waits for it. Rows and the adapter stay in the static fields.
     */
    public void onDestroy() {
        reqReceivedMessageStr = "";
        reqReceivedMessageView.setVisibility(View.INVISIBLE);
        reqReceivedMessageView = null;
        reqReceivedMessage = null;
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
    }
}
