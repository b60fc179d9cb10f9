/*
 * Shows the friend requests the user has sent as a list, or a message panel when there are none.
 * Static fields hold the views, rows, adapter and a pending message. Other code fills
 * reqSentRowItems and calls setReqSentFriendList, or posts text through reqSentFriendMessage, once
 * onCreateView has inflated the root view. Rows keep their stored order and are not sorted.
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

import com.briveria.adapters.RequestSentAdapter;
import com.briveria.findru.FriendRequest;
import com.briveria.findru.R;
import com.briveria.others.RowItem;

import java.util.ArrayList;
import java.util.List;

public class RequestSentFragment extends Fragment {
    static View reqSentRootView;
    /**
     * Shared rows that survive onDestroy and stay in place until other code replaces them.
     */
    public static List<RowItem> reqSentRowItems = new ArrayList<RowItem>();
    public static RequestSentAdapter requestSentAdapter;
    public static ListView reqSentListView;
    public static String reqSentMessageStr = "";
    public static RelativeLayout reqSentMessageView;
    public static TextView reqSentMessage;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reqSentRootView = inflater.inflate(R.layout.layout_req_sent_fragment, container, false);
        reqSentMessageView = (RelativeLayout) reqSentRootView.findViewById(R.id.reqSentMessageView);
        reqSentMessageView.setVisibility(View.INVISIBLE);
        reqSentMessage = (TextView) reqSentRootView.findViewById(R.id.reqSentMessage);
        // A message held from before this view existed is displayed once, then reset to empty.
        if (!reqSentMessageStr.equals("")) {
            reqSentMessageView.setVisibility(View.VISIBLE);
            reqSentMessage.setText(reqSentMessageStr);
            reqSentMessageStr = "";
        }
        return reqSentRootView;
    }

    /**
     * The list is found from the last inflated root on each call, with text filtering enabled.
     * With no rows, the empty message is shown and also kept pending for a later view.
     */
    public static void setReqSentFriendList() {
        if (reqSentRowItems.size() > 0) {
            reqSentMessageView.setVisibility(View.INVISIBLE);
            reqSentListView = (ListView) reqSentRootView.findViewById(R.id.reqSentList);
            reqSentListView.setTextFilterEnabled(true);
            reqSentListView.setDivider(null);
            reqSentListView.setDividerHeight(0);
            requestSentAdapter = new RequestSentAdapter(FriendRequest.requestActivity, R.layout.customlist_req_sent, reqSentRowItems);
            reqSentListView.setAdapter(requestSentAdapter);
        } else {
            reqSentMessageStr = "No friend request sent by you.";
            reqSentMessageView.setVisibility(View.VISIBLE);
            reqSentMessage.setText(reqSentMessageStr);
        }
    }

    /**
     * Bound views show the text at once and clear the pending copy; otherwise the text waits for
     * onCreateView.
     */
    public static void reqSentFriendMessage(String msg) {
        reqSentMessageStr = msg;
        if (reqSentMessageView != null && reqSentMessage != null) {
            reqSentMessageView.setVisibility(View.VISIBLE);
            reqSentMessage.setText(reqSentMessageStr);
            reqSentMessageStr = "";
        }
    }

    /**
     * Only the message and its views are cleared, so a message posted until the next view exists
     * waits for it. Rows and the adapter remain in the static fields.
     */
    public void onDestroy() {
        reqSentMessageStr = "";
        reqSentMessageView.setVisibility(View.INVISIBLE);
        reqSentMessageView = null;
        reqSentMessage = null;
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
    }
}
