/*
 * Shows a two-tab screen, with a friend list and an add-friend list, in a ViewPager tied to
 * action-bar tabs, and filters whichever tab is showing from a search field in the action bar.
 * onResume runs a connectivity check, and on success calls getFriendListData unless a load has
 * already succeeded. That method clears the static row lists held by FriendListFragment and
 * AddFriendFragment and sends one tagged Volley request, whose answer goes to parseFriends to
 * refill both lists and reveal the search and refresh items. The refresh menu item repeats the
 * check and fetch on demand. The activity publishes itself through static fields and shares list
 * state with the fragments through their static members.
 */
package com.briveria.findru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.flurry.android.FlurryAgent;
import com.briveria.adapters.TabsPagerAdapter;
import com.briveria.fragments.AddFriendFragment;
import com.briveria.fragments.FriendListFragment;
import com.briveria.others.InternetConnectionCheck;
import com.briveria.others.RowItem;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.briveria.utils.StartAppAdData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends extends ActionBarActivity implements
        ActionBar.TabListener {


    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    private ActionBar actionBar;
    // Tab titles
    private String[] tabs = {"Friends","Add Friends"};
    /**
     * Read from the launching intent's "push" extra; when true, backing out of the first tab
     * starts ProfileActivity before this screen finishes.
     */
    boolean push = false;
    private EditText myActionEditText;
    ProgressDialog progressDialog;
    /**
     * Set by the connectivity check in onResume; onCreateOptionsMenu shows the refresh item only
     * while this is false.
     */
    boolean isNetwork=false;
    /**
     * Becomes true only at the end of a successful parseFriends, so later resumes skip the fetch
     * and keep the loaded lists.
     */
    boolean isFriendsDataFetched=false;
    private StartAppAdData startAppAdData;

    /**
     * Assigned in onCreate and used as the owner of the progress dialog, the target for
     * runOnUiThread in the refresh path, and the source of the ProfileActivity intent.
     */
    public static Activity friendsActivity;
    public static Context friendsContext;
    //SearchView
    SearchView mSearchView;
    SharedStorage sharedStorage;
    /**
     * Holds one custom title view per entry in tabs, built in onCreate.
     */
    TextView[] tabViews;
    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why
     * getFriendListData checks them before use.
     */
    MenuItem searchItem, refresh;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come ahead
        // of the layout being set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The bar is kept in a field so the connectivity and parse callbacks can show it while
        // loading and hide it when done.
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(progressBar);

        setContentView(R.layout.activity_friends);
        final String fontPath = "fonts/century gothic.ttf";
        Typeface tf = Typeface.createFromAsset(getAssets(),fontPath);
        tabViews = new TextView[tabs.length];

        //shared storage
        sharedStorage = SharedStorage.getInstance(getApplicationContext());

        //Flurry Analytics
        Map<String, String> articleParams = new HashMap<String, String>();
        // The analytics event carries the stored username and Facebook id as its parameters.
        articleParams.put("Name", sharedStorage.getUsername());
        articleParams.put("ID", sharedStorage.getFacebookId());
        FlurryAgent.logEvent("Friends", articleParams);

        //start app ad params
        startAppAdData=StartAppAdData.getInstance(getApplicationContext());

        //getting activity and context
        friendsActivity = this;
        friendsContext = this;

        //progressDialog
        progressDialog = new ProgressDialog(friendsActivity);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // The dialog is shown at once and cannot be cancelled by the user. It is dismissed by
        // parseFriends, by the fetch error listener, or by a failed connectivity check.
        progressDialog.show();

        //extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the extra is absent, so a normal launch leaves push
            // false.
            push = extras.getBoolean("push");
        }

        // Initilization
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutInflater =  LayoutInflater.from(friendsContext);
        View customView = layoutInflater.inflate(R.layout.titleview, null);
        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText(R.string.title_activity_friends);
        actionBar.setCustomView(customView);

        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Adding Tabs
        for (int i = 0; i < tabs.length; i++)
        {

            // Each tab gets a TextView in the bundled font, green and centred at 16sp. This
            // activity is the tab listener, so selecting a tab moves the pager.
            tabViews[i] = new TextView(this);
            tabViews[i].setText(tabs[i]);
            tabViews[i].setTextColor(Color.parseColor("#8bb616"));
            tabViews[i].setTypeface(tf);
            tabViews[i].setGravity(Gravity.CENTER);
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            actionBar.addTab(actionBar.newTab().setCustomView(tabViews[i]).setTabListener(this));

        }

        // Swiping the pager selects the matching tab, and onTabSelected does the reverse, so tabs
        // and pages stay in step.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


        SharedData.interstitalAd(friendsActivity,friendsContext);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            getMenuInflater().inflate(R.menu.friends, menu);
            searchItem = menu.findItem(R.id.action_search);
            // Search stays hidden until parseFriends has filled the lists.
            searchItem.setVisible(false);

            refresh = menu.findItem(R.id.action_refresh);
            // Refresh is offered only when the last connectivity check did not set isNetwork.
            // parseFriends and the error paths show it again later.
            if(!isNetwork)
            {
                refresh.setVisible(true);
            }
            else{
                refresh.setVisible(false);
            }

            // The SearchView's inner text field, close button and search icon are looked up by id
            // so that their colour and images can be replaced.
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            myActionEditText = (EditText)mSearchView.findViewById(R.id.search_src_text);
            myActionEditText.setTextColor(Color.argb(255,255,255,255));
            ImageView closeButton = (ImageView)mSearchView.findViewById(R.id.search_close_btn);
            closeButton.setImageResource(R.drawable.cancel2);
            ImageView magnifyingGlass = (ImageView)mSearchView.findViewById(R.id.search_button);
            magnifyingGlass.setImageResource(R.drawable.search);

            myActionEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The query filters only the adapter of the tab currently shown: page 0 is the
                    // friend list and page 1 the add-friend list.
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            // Filtering is skipped while the adapter is null or has no rows
                            // unfiltered, that is, before the first successful load.
                            if (FriendListFragment.friendsAdapter != null && FriendListFragment.friendsRowItems.size() > 0) {

                                // count < before means characters were removed. For example, "ann"
                                // to "an" gives before=1 and count=0. The adapter is then reset to
                                // its full data before refiltering, so the shorter query can match
                                // rows the longer one had removed.
                                if (count < before) {
                                    FriendListFragment.friendsAdapter.resetData();
                                }
                                FriendListFragment.friendsAdapter.getFilter().filter(s.toString());
                            }
                            break;
                        case 1:
                            // Same rule as the friend tab, applied to the add-friend adapter and
                            // its row list.
                            if (AddFriendFragment.addFriendAdapter != null && AddFriendFragment.addFriendRowItems.size() > 0) {


                                if (count < before) {
                                    AddFriendFragment.addFriendAdapter.resetData();
                                }
                                AddFriendFragment.addFriendAdapter.getFilter().filter(s.toString());
                            }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
            });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.action_refresh:

                Toast.makeText(getApplicationContext(), "Refreshing Friend List...", Toast.LENGTH_LONG).show();
                // The check calls beforeCheck first, which shows the bar and the dialog. It then
                // calls afterCheck with the result: true starts a new fetch, false hides the
                // progress and shows a toast.
                InternetConnectionCheck icc =new InternetConnectionCheck(getApplicationContext()) {
                    @Override
                    public void beforeCheck() {
                        progressBar.setVisibility(View.VISIBLE);
                        runOnUiThread(new Runnable() {
                            public void run() {

                                progressDialog.show();

                            }
                        });
                    }
                    @Override
                    public void afterCheck(Boolean result) {
                        if(result){
                            getFriendListData();
                        }
                        else{
                            friendsActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressDialog.dismiss();
                                    Toast.makeText(Friends.this.getApplicationContext(), "Unable to refresh. Please Check your internet connection.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };
                icc.execute();
                break;

            default:
                result =  super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Empties both shared row lists and notifies any existing adapters, so the tabs show nothing
     * while loading. It then builds a URL with fb_id and token query parameters and queues a JSON
     * array request. A response goes to parseFriends; an error shows a message in both fragments
     * and offers refresh again.
     */
    public void getFriendListData()
    {
        if(searchItem != null) {
            searchItem.setVisible(false);
        }
        if(refresh != null) {
            refresh.setVisible(false);
        }

        FriendListFragment.friendsRowItems.clear();
        AddFriendFragment.addFriendRowItems.clear();

        if(FriendListFragment.friendsAdapter!=null) {
            FriendListFragment.friendsAdapter.notifyDataSetChanged();
        }
        if(AddFriendFragment.addFriendAdapter!=null) {
            AddFriendFragment.addFriendAdapter.notifyDataSetChanged();
        }
        String fb_id =sharedStorage.getFacebookId();

        String requestTag = "getFriendsData";
        // appendQueryParameter encodes the id and token values, so characters in them do not break
        // the query string.
        String url = Uri.parse(SharedData.SERVER_LINK + "getFriendsAndro.php?")
                .buildUpon()
                .appendQueryParameter("fb_id", fb_id)
                .appendQueryParameter("token", sharedStorage.getAccessToken())
                .build().toString();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("VOLLEY ARRAY", response.toString());
                        parseFriends(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VOLLEY ARRAY", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                String msg = "Unable to fetch data due to some network error. Please try again later.";
                // Both fragments get the same message, since one failed request means neither list
                // was loaded.
                FriendListFragment.showFriendListMessage(msg);
                AddFriendFragment.showAddFriendMessage(msg);
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                searchItem.setVisible(false);
                refresh.setVisible(true);

                // The dialog is dismissed through runOnUiThread, as the other callbacks here also
                // do.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
        // Adding request to request queue
        int socketTimeout = 30000;//30 seconds
        // The request first waits 30000 ms and may be retried once. Volley adds the timeout times
        // the multiplier on a retry, so 30000 + 30000*1.0 gives 60000 ms for the second attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        req.setRetryPolicy(policy);
        // The tag must match the string passed to cancelAll in onBackPressed. A fetch still in
        // flight is dropped first, so only one answer fills the lists.
        MyApp.getInstance().getRequestQueue().cancelAll(requestTag);
        MyApp.getInstance().addToRequestQueue(req,requestTag);
    }

    /**
     * Expects an array whose first element is an object with an integer "response". When that
     * equals SharedData.JSON_RESPONSE_OK, "friends" and "addfriends" arrays of {id, name} objects
     * are appended as RowItems to the two shared lists. The fragments are then told to show them,
     * search and refresh are revealed, and the fetched flag is set.
     */
    public void parseFriends(JSONArray response)
    {
                // The dialog is closed before parsing, so it goes away whether the answer is good,
                // rejected or malformed.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });

                try
                {
                    // An empty array makes this throw JSONException. The UI updates after the try
                    // are then skipped, refresh is shown and the fetched flag stays false.
                    JSONObject object = response.getJSONObject(0);

                    String id,name;
                    // Any other status shows the network message in both tabs and returns early,
                    // leaving search hidden and the fetched flag false so the next resume fetches
                    // again.
                    if(object.getInt("response")==SharedData.JSON_RESPONSE_OK)
                    {
                        JSONArray friendsArray;
                        friendsArray = object.getJSONArray("friends");
                        if(friendsArray.length()>0) {
                            for (int i = 0; i < friendsArray.length(); i++) {
                                JSONObject friendObject = friendsArray.getJSONObject(i);
                                id = friendObject.getString("id");
                                name = friendObject.getString("name");
                                FriendListFragment.friendsRowItems.add(new RowItem(id, name));
                            }
                        }

                        friendsArray = object.getJSONArray("addfriends");
                        if(friendsArray.length()>0) {
                            for (int i = 0; i < friendsArray.length(); i++) {
                                JSONObject friendObject = friendsArray.getJSONObject(i);
                                id = friendObject.getString("id");
                                name = friendObject.getString("name");
                                AddFriendFragment.addFriendRowItems.add(new RowItem(id, name));
                            }
                        }
                    }
                    else
                    {
                        System.out.println("Error Encountered");
                        String msg = "Unable to fetch data due to some network error. Please try again later.";
                        FriendListFragment.showFriendListMessage(msg);
                        AddFriendFragment.showAddFriendMessage(msg);
                        progressBar.setVisibility(View.GONE);
                        refresh.setVisible(true);
                        return;
                    }

                    // The lists are handed to the fragments only after both arrays are read, so a
                    // missing key or field aborts before either tab is updated.
                    FriendListFragment.setFriendsList();
                    AddFriendFragment.setaddFriendList();

                    progressBar.setVisibility(View.GONE);
                    searchItem.setVisible(true);
                    refresh.setVisible(true);

                    isFriendsDataFetched=true;
                }catch (JSONException je) {
                    je.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    refresh.setVisible(true);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity is checked on every resume. A fetch starts only if no earlier load
        // succeeded, while a failed check reports the error in both tabs.
        InternetConnectionCheck icc =new InternetConnectionCheck(getApplicationContext()) {
            @Override
            public void beforeCheck() {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void afterCheck(Boolean result) {
                if(result){
                    // isNetwork is recorded here for the refresh item's visibility the next time
                    // the menu is built.
                    isNetwork=true;
                    if(!isFriendsDataFetched) {
                        getFriendListData();
                    }
                }
                else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isNetwork=false;
                            progressBar.setVisibility(View.GONE);
                            progressDialog.dismiss();
                            String msg = "Unable to fetch data due to some network error. Please try again later.";
                            FriendListFragment.showFriendListMessage(msg);
                            AddFriendFragment.showAddFriendMessage(msg);
                            Toast.makeText(Friends.this.getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        icc.execute();
    }

    /**
     * Back presses are handled in order: first an expanded search is collapsed. On the add-friend
     * tab, an open pin view is closed and the press is consumed; otherwise the pin view is closed
     * and the screen finishes. On the friend tab, ProfileActivity is started if the screen was
     * opened from a notification, the pending fetch is cancelled, and the screen finishes.
     */
    @Override
    public void onBackPressed() {
        // mSearchView is assigned in onCreateOptionsMenu, so this relies on the menu having been
        // created.
        if (!mSearchView.isIconified()) {
            mSearchView.setIconified(true);
        } else {
            if(viewPager.getCurrentItem()==1 && AddFriendFragment.isAddPinViewOpen())
            {
                AddFriendFragment.closePinView();
            }
            else if(viewPager.getCurrentItem()==1) {
                AddFriendFragment.closePinView();
                super.onBackPressed();
            }
            else {
                if (push) {
                    Intent i = new Intent(friendsActivity, ProfileActivity.class);
                    startActivity(i);
                }
                // The tag matches the requestTag used in getFriendListData, so an unfinished fetch
                // is dropped and its callbacks do not touch this finishing screen.
                MyApp.getInstance().getRequestQueue().cancelAll("getFriendsData");
                super.onBackPressed();
            }
        }
    }

    //ActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    }
