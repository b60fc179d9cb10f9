/*
 * Robolectric tests of the Friends and FriendRequest screens against TestHost's server. They cover
 * adding by PIN, accepting, cancelling and ignoring requests, refused PINs, search on each tab, a
 * failed PIN send, a failed and retried fetch, a resume during the first fetch, and offline
 * messages. The helpers open one screen at a time as a chosen user: they close the previous
 * screen, clear the SharedStorage singleton, store the new user, then wait for the screen's data.
 * Lists and adapters are read from static fragment fields, which hold what the screen loaded most
 * recently put there.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.briveria.adapters.AddFriendsAdapter;
import com.briveria.fragments.AddFriendFragment;
import com.briveria.fragments.FriendListFragment;
import com.briveria.fragments.RequestReceivedFragment;
import com.briveria.fragments.RequestSentFragment;
import com.briveria.others.RowItem;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The one screen that is open now. It is closed before the next screen opens and after each
     * test.
     */
    private ActivityController<?> open;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @After
    public void close() {
        if (open != null) {
            open.pause().stop().destroy();
            // Lets work posted during destroy run before the next screen opens.
            shadowOf(Looper.getMainLooper()).idle();
            open = null;
        }
    }

    private Friends openFriends(String id, String name) throws Exception {
        close();
        // Clears the singleton so that the next getInstance call does not return the previous
        // user's object.
        TestHost.setStatic(SharedStorage.class, "instance", null);
        SharedStorage storage = SharedStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.setFacebookId(id);
        storage.setUsername(name);
        // Registers the user on the server and stores the PIN it returns.
        storage.setPIN(TestHost.register(id, name));
        ActivityController<Friends> controller = TestHost.open(Friends.class, null);
        open = controller;
        final Friends friends = controller.get();
        // Waits for the flag that the screen sets once its friends data has loaded.
        TestHost.waitFor(() -> friends.isFriendsDataFetched);
        return friends;
    }

    private FriendRequest openRequests(String id, String name) throws Exception {
        close();
        TestHost.setStatic(SharedStorage.class, "instance", null);
        SharedStorage storage = SharedStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.setFacebookId(id);
        storage.setUsername(name);
        // Unlike openFriends, this does not register the user, so the tests register everyone
        // first.
        ActivityController<FriendRequest> controller = TestHost.open(FriendRequest.class, null);
        open = controller;
        final FriendRequest requests = controller.get();
        // Waits until the search menu item exists and is visible before the tabs are used.
        TestHost.waitFor(() -> requests.searchItem != null && requests.searchItem.isVisible());
        return requests;
    }

    private static void clickRow(android.widget.ArrayAdapter<RowItem> adapter, int position, int button) throws Exception {
        // Builds a fresh row view from the adapter and clicks one of its buttons, as a tap on that
        // row would.
        adapter.getView(position, null, null).findViewById(button).performClick();
    }

    private static String titles(List<RowItem> rows) {
        StringBuilder text = new StringBuilder();
        for (RowItem row : rows) {
            // Each title is followed by ';', so an empty list gives "" and a list holding only Bob
            // gives "Bob;".
            text.append(row.getTitle()).append(';');
        }
        return text.toString();
    }

    private Friends sendByPin(String id, String name, String pin) throws Exception {
        Friends friends = openFriends(id, name);
        enterPin(friends, pin);
        return friends;
    }

    private static void enterPin(Friends friends, String pin) {
        AddFriendFragment.openPinView();
        ((EditText) friends.findViewById(R.id.addPinEditText)).setText(pin);
        // Opens the PIN entry first, so the text field and the OK button can be found.
        friends.findViewById(R.id.okBtnView).performClick();
    }

    @Test
    public void requestByPinAcceptedMakesBothFriends() throws Exception {
        String pinOfBob = TestHost.register("5002", "Bob");
        // Bob's PIN is sent in lower case, and the test still expects the request to reach him.
        sendByPin("5001", "Ann Lee", pinOfBob.toLowerCase());
        TestHost.waitFor(() -> "Request sent successfully.".equals(ShadowToast.getTextOfLatestToast()));

        openRequests("5002", "Bob");
        // Ann's request is the only one Bob has received.
        assertEquals("Ann Lee;", titles(RequestReceivedFragment.reqReceiveRowItems));
        clickRow(RequestReceivedFragment.reqReceiveAdapter, 0, R.id.acceptBtnView);
        // The row goes away once the server has answered the accept.
        TestHost.waitFor(() -> RequestReceivedFragment.reqReceiveRowItems.isEmpty());

        openFriends("5002", "Bob");
        // Checked from each side: Bob lists Ann, and Ann lists Bob.
        assertEquals("Ann Lee;", titles(FriendListFragment.friendsRowItems));
        openFriends("5001", "Ann Lee");
        assertEquals("Bob;", titles(FriendListFragment.friendsRowItems));
        clickRow(FriendListFragment.friendsAdapter, 0, R.id.profileBtnView);
        // The profile is started through the application, so its intent is read from there.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("5002", profile.getStringExtra("friendId"));
        assertEquals("Bob", profile.getStringExtra("friendName"));
    }

    @Test
    public void cancelledAndIgnoredRequestsLeaveNoFriendship() throws Exception {
        TestHost.register("5002", "Bob");
        TestHost.register("5003", "Cat");
        openFriends("5001", "Ann Lee");
        // Everyone registered except Ann is offered for adding, in the order Bob then Cat.
        assertEquals("Bob;Cat;", titles(AddFriendFragment.addFriendRowItems));
        clickRow(AddFriendFragment.addFriendAdapter, 0, R.id.addBtnView);
        // Adding Bob takes him off the add list, which leaves Cat.
        TestHost.waitFor(() -> "Cat;".equals(titles(AddFriendsAdapter.list)));

        // Cat sends Ann a request straight through the server, so Ann has one sent request and one
        // received.
        TestHost.call("send_request.php?fb_id=5003&fb_name=Cat&frd_id=5001&frd_name=Ann");
        openRequests("5001", "Ann Lee");
        assertEquals("Bob;", titles(RequestSentFragment.reqSentRowItems));
        assertEquals("Cat;", titles(RequestReceivedFragment.reqReceiveRowItems));
        // Cancelling a sent request and ignoring a received one each empty their own list.
        clickRow(RequestSentFragment.requestSentAdapter, 0, R.id.cancelBtnView);
        TestHost.waitFor(() -> RequestSentFragment.reqSentRowItems.isEmpty());
        clickRow(RequestReceivedFragment.reqReceiveAdapter, 0, R.id.cancelBtnView);
        TestHost.waitFor(() -> RequestReceivedFragment.reqReceiveRowItems.isEmpty());

        JSONObject left = TestHost.call("Frs.php?fb_id=5001");
        // Nothing is left pending in either direction, and neither action made a friend.
        assertEquals(0, left.getJSONArray("sent").length() + left.getJSONArray("request").length());
        assertEquals(0, TestHost.call("getFriendsAndro.php?fb_id=5001").getJSONArray("friends").length());
    }

    @Test
    public void pinRequestsAreRefusedForOwnUnknownAndRepeatedPins() throws Exception {
        String pinOfBob = TestHost.register("5002", "Bob");
        String pinOfAnn = TestHost.register("5001", "Ann Lee");
        // Ann's own PIN is refused at once, with no wait, and no request is stored.
        Friends friends = sendByPin("5001", "Ann Lee", pinOfAnn);
        assertEquals("Unable to send request. Please enter different Locate pin to add.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestHost.call("Frs.php?fb_id=5001").getJSONArray("sent").length());

        // A PIN that no user has is refused by the server.
        enterPin(friends, "ZZZZZ9");
        TestHost.waitFor(() -> "Invalid PIN. No such user exists".equals(ShadowToast.getTextOfLatestToast()));

        // A request from Ann to Bob already exists, so entering his PIN is refused as a repeat.
        TestHost.call("send_request.php?fb_id=5001&frd_id=5002");
        enterPin(friends, pinOfBob);
        TestHost.waitFor(() -> "Request already sent to user.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletingSearchTextOnTheFriendsTabRestoresTheList() throws Exception {
        TestHost.register("5001", "Ann Lee");
        TestHost.register("5002", "Bob");
        TestHost.register("5003", "Cat");
        TestHost.call("send_request.php?fb_id=5002&frd_id=5001");
        TestHost.call("send_request.php?fb_id=5003&frd_id=5001");
        TestHost.call("accept.php?fb_id=5001&frd_id=5002");
        TestHost.call("accept.php?fb_id=5001&frd_id=5003");
        Friends friends = openFriends("5001", "Ann Lee");
        // No one is left to add, so the add tab has no adapter.
        assertEquals(null, AddFriendFragment.addFriendAdapter);

        // The text field inside the action bar's SearchView.
        EditText search = (EditText) friends.mSearchView.findViewById(R.id.search_src_text);
        // "C" matches only Cat, and clearing the text brings back both friends.
        search.setText("C");
        TestHost.waitFor(() -> FriendListFragment.friendsAdapter.getCount() == 1);
        search.setText("");
        TestHost.waitFor(() -> FriendListFragment.friendsAdapter.getCount() == 2);
    }

    @Test
    public void searchingRequestsWithNoMatchEmptiesTheTabAndDeletingRestoresIt() throws Exception {
        TestHost.register("5001", "Ann Lee");
        TestHost.register("5002", "Bob");
        TestHost.register("5003", "Cat");
        TestHost.call("send_request.php?fb_id=5001&frd_id=5002");
        TestHost.call("send_request.php?fb_id=5003&frd_id=5001");
        FriendRequest requests = openRequests("5001", "Ann Lee");
        EditText search = (EditText) requests.mSearchView.findViewById(R.id.search_src_text);
        // "Z" matches no one, which empties the received tab, and clearing the text restores its
        // one row.
        search.setText("Z");
        TestHost.waitFor(() -> RequestReceivedFragment.reqReceiveAdapter.getCount() == 0);
        search.setText("");
        TestHost.waitFor(() -> RequestReceivedFragment.reqReceiveAdapter.getCount() == 1);

        ((android.support.v4.view.ViewPager) requests.findViewById(R.id.pager_frnd_req)).setCurrentItem(1);
        // After the pager switches to page 1, the same search filters the sent tab.
        search.setText("Z");
        TestHost.waitFor(() -> RequestSentFragment.requestSentAdapter.getCount() == 0);
        search.setText("");
        TestHost.waitFor(() -> RequestSentFragment.requestSentAdapter.getCount() == 1);
    }

    @Test
    public void aFailedPinRequestClosesItsDialog() throws Exception {
        final Friends friends = openFriends("5001", "Ann Lee");
        // The link is set after the screen has loaded, so only the PIN request fails. Both the
        // toast and the closed loading dialog are awaited.
        SharedData.SERVER_LINK = "http://127.0.0.1:1/"; // nothing listens there
        enterPin(friends, "ZZZZZ9");
        TestHost.waitFor(() -> "Unable to send request. Please try again later.".equals(ShadowToast.getTextOfLatestToast())
                && friends.getSupportFragmentManager().findFragmentByTag("loadingDialog") == null);
    }

    @Test
    public void aRefusedFetchIsShownAndRetriedOnResume() throws Exception {
        SharedStorage storage = SharedStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.setFacebookId("5001"); // not yet known to the server
        storage.setUsername("Ann Lee");
        // Ann is not registered, so the fetch is refused and the list tab shows the network
        // message.
        ActivityController<Friends> controller = TestHost.open(Friends.class, null);
        open = controller;
        final Friends friends = controller.get();
        TestHost.waitFor(() -> FriendListFragment.friendListMessage != null && "Unable to fetch data due to some network error. Please try again later."
                .equals(FriendListFragment.friendListMessage.getText().toString()));
        assertFalse(friends.isFriendsDataFetched);
        // A refresh item is offered while no data has been fetched.
        assertTrue(friends.refresh.isVisible());

        // Registering Ann now and then pausing and resuming makes the screen fetch again, this
        // time with Bob to add.
        TestHost.register("5001", "Ann Lee");
        TestHost.register("5002", "Bob");
        controller.pause().resume();
        TestHost.waitFor(() -> friends.isFriendsDataFetched);
        assertEquals("Bob;", titles(AddFriendFragment.addFriendRowItems));
    }

    @Test
    public void resumingDuringTheFirstFetchListsEachFriendOnce() throws Exception {
        TestHost.signIn("5001", "Ann Lee");
        TestHost.register("5002", "Bob");
        ActivityController<Friends> controller;
        // The test holds TestHost.server's monitor while it opens and resumes the screen, and
        // expects two getFriendsData requests to be queued at the same time.
        synchronized (TestHost.server) {
            controller = Robolectric.buildActivity(Friends.class).setup();
            open = controller;
            controller.pause().resume();
            TestHost.waitFor(() -> inFlight("getFriendsData") == 2);
        }
        final Friends friends = controller.get();
        // Both requests have finished, and Bob must still be listed only once.
        TestHost.waitFor(() -> friends.isFriendsDataFetched && inFlight("getFriendsData") == 0);
        assertEquals("Bob;", titles(AddFriendFragment.addFriendRowItems));
    }

    /** Counts the requests with this tag that the app's queue still holds, cancelling none. */
    private static int inFlight(final String tag) {
        // A one-element array, so the anonymous filter can increase the count.
        final int[] count = {0};
        MyApp.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (tag.equals(request.getTag())) {
                    count[0]++;
                }
                // Returning false keeps every request. cancelAll is used here only to visit the
                // queue.
                return false;
            }
        });
        return count[0];
    }

    @Test
    public void offlineShowsTheNetworkMessageInBothTabs() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both tabs are expected to show the network message.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestHost.signIn("5001", "Ann Lee");
        TestHost.open(Friends.class, null);
        String message = "Unable to fetch data due to some network error. Please try again later.";
        TestHost.waitFor(() -> FriendListFragment.friendListMessage != null
                && message.equals(FriendListFragment.friendListMessage.getText().toString()));
        assertEquals(View.VISIBLE, FriendListFragment.friendListMessageView.getVisibility());
        assertEquals(message, AddFriendFragment.addFriendMessage.getText().toString());
        assertTrue(AddFriendFragment.addFriendMessageView.getVisibility() == View.VISIBLE);
    }
}
