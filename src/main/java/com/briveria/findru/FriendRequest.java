/*
 * Shows the user's received and sent friend requests as two action bar tabs kept in step with a
 * ViewPager. onCreate shows a blocking progress dialog and runs a connectivity check; if the
 * network is up, getFriendListData fetches one JSON array from the server through Volley.
 * parseFriends fills the static row lists held by RequestReceivedFragment and RequestSentFragment
 * and then tells each fragment to bind its list. The options menu adds a refresh item that reruns
 * the check and fetch, and a search field that filters the adapter of whichever page is current.
 * The menu items, the dialog and the progress bar are fields shared by these callbacks.
 */
package com.briveria.findru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.briveria.adapters.RequestPagerAdapter;
import com.briveria.fragments.RequestReceivedFragment;
import com.briveria.fragments.RequestSentFragment;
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

/*All received and sent friend request are shown in this activity*/
public class FriendRequest extends ActionBarActivity implements ActionBar.TabListener {


    /**
     * Static handles to the running instance, assigned at the very start of onCreate because the
     * progress dialog and the title inflation later in onCreate read them.
     */
    public static Context requestContext;
    ProgressBar progressBar;

    public static Activity requestActivity;
    //creating tabs
    private String[] tabs = {"Received", "Sent"};
    private ViewPager viewPager;
    private ActionBar actionBar;
    private RequestPagerAdapter mAdapter;
    /**
     * True only when the launching intent carries a "push" extra set to true; onBackPressed then
     * opens ProfileActivity before finishing.
     */
    boolean push = false;
    SearchView mSearchView;
    MenuItem searchItem;
    MenuItem refresh;
    private EditText requestSearch;
    ProgressDialog progressDialog;
    /**
     * One custom label view per entry in tabs; index i is both tab position i and pager page i.
     */
    TextView tv[];

    SharedStorage sharedStorage;
    private StartAppAdData startAppAdData;
    /**
     * Starts false and is set by the first connectivity check; onCreateOptionsMenu shows the
     * refresh item only while it is false.
     */
    boolean isNetwork = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestActivity = this;
        requestContext = this;
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); //inderterminate progressbar in action bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // full screen
        setContentView(R.layout.activity_friend_request);

        FlurryAgent.onStartSession(this);

        //setting Textview font
        String fontPath = "fonts/century gothic.ttf";
        // Loading Font Face
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        // Loading start app ads
        startAppAdData = StartAppAdData.getInstance(getApplicationContext());

        //initialising progressdialog
        progressDialog = new ProgressDialog(requestActivity);
        // The dialog cannot be cancelled by the user; it is dismissed by the no-network branch,
        // the Volley error listener or parseFriends, so each of those paths must keep its dismiss
        // call.
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        //setup the progressbar
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);

        // The progressBar field is later shown or hidden by the refresh, error and parse paths.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(progressBar);

        //initialising textview tabs
        tv = new TextView[tabs.length];

        //getting sharedstorage values
        sharedStorage = SharedStorage.getInstance(
                getApplicationContext());

        //flurry logevent
        Map<String, String> articleParams = new HashMap<String, String>();
        // Logs the Flurry event with the stored user name and id from SharedStorage.
        articleParams.put("Name", sharedStorage.getUsername());
        articleParams.put("ID", sharedStorage.getFacebookId());
        FlurryAgent.logEvent("Friend_Requests", articleParams);

        viewPager = (ViewPager) findViewById(R.id.pager_frnd_req);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View v = LayoutInflater.from(requestContext).inflate(R.layout.titleview, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(R.string.title_activity_friend_request);
        actionBar.setCustomView(v);
        mAdapter = new RequestPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Keeps both pages alive so both fragments and their adapters exist when parseFriends
        // binds the two lists at once.
        viewPager.setOffscreenPageLimit(2); // two page need to be in memory
        actionBar.setHomeButtonEnabled(false);
        // Tab navigation mode must be set before the tabs are added in the loop below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            push = extras.getBoolean("push");
        }

        // Checking network connectivity
        InternetConnectionCheck internetConnectionCheck = new InternetConnectionCheck(requestContext) {
            @Override
            public void beforeCheck() {

            }

            // On success getFriendListData is called directly; the failure path posts its dialog,
            // message and toast work to the UI thread.
            @Override
            public void afterCheck(Boolean result) {
                if (result) {
                    isNetwork = true;
                    getFriendListData();
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isNetwork = false;
                            progressDialog.dismiss();
                            String msg = "Unable to fetch data due to some network error. Please try again later.";
                            // Both fragments get the same message because neither list can be
                            // loaded.
                            RequestReceivedFragment.reqReceivedFriendMessage(msg);
                            RequestSentFragment.reqSentFriendMessage(msg);
                            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };
        // The check runs asynchronously, so the rest of onCreate, including adding the tabs, goes
        // on before afterCheck is reached.
        internetConnectionCheck.execute();
        //tab labels
        for (int i = 0; i < tabs.length; i++) {
            // Each label gets the green color, the loaded font and 16sp text; the tab's listener
            // is this activity, so selecting tab 1 ("Sent") shows page 1.
            tv[i] = new TextView(this);
            tv[i].setText(tabs[i]);
            tv[i].setTextColor(Color.parseColor("#8bb616"));
            tv[i].setTypeface(tf);
            tv[i].setGravity(Gravity.CENTER);
            tv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            actionBar.addTab(actionBar.newTab().setCustomView(tv[i]).setTabListener(this));
        }


        /**
         * on swiping the viewpager make respective tab selected
         * */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Swiping to page 1 selects tab 1, whose onTabSelected sets page 1 again; that page is
            // already current, so the two listeners stay in step.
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

        // Display Interstitial Ads
        SharedData.interstitalAd(requestActivity, requestContext);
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friend_request, menu);
        // Because isNetwork starts false, the refresh item is shown if the menu is built before
        // the first check finishes.
        refresh = menu.findItem(R.id.action_refresh);
        if (!isNetwork) {
            refresh.setVisible(true);
        } else {
            refresh.setVisible(false);
        }
        searchItem = menu.findItem(R.id.action_search);
        // Search stays hidden until parseFriends reads a successful response.
        searchItem.setVisible(false);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Looks up the SearchView's inner text field and buttons by id so their icons can be
        // replaced and the text can drive the list filters.
        requestSearch = (EditText) mSearchView.findViewById(R.id.search_src_text);
        ImageView submitBtn = (ImageView) mSearchView.findViewById(R.id.search_button);
        submitBtn.setImageResource(R.drawable.search);
        ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.cancel2);

        //updating search filter on changing search text
        requestSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the list on the visible page is filtered: page 0 is received requests, page
                // 1 sent ones.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        // update filter value accroding to entered text
                        if (RequestReceivedFragment.reqReceiveAdapter != null && RequestReceivedFragment.reqReceiveRowItems.size() > 0) {
                            // When text is removed, for example deleting one character gives
                            // before 1 and count 0, the adapter's resetData runs before the new
                            // filter is applied.
                            if (count < before) {
                                RequestReceivedFragment.reqReceiveAdapter.resetData();
                            }
                            RequestReceivedFragment.reqReceiveAdapter.getFilter().filter(s.toString());
                        }
                        break;
                    case 1:
                        // update filter value accroding to entered text
                        if (RequestSentFragment.requestSentAdapter != null && RequestSentFragment.reqSentRowItems.size() > 0) {
                            if (count < before) {
                                RequestSentFragment.requestSentAdapter.resetData();
                            }
                            RequestSentFragment.requestSentAdapter.getFilter().filter(s.toString());
                        }
                        break;
                    default:

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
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
        boolean result;
        switch (item.getItemId()) {
            // Refresh repeats the startup flow: show progress, check connectivity, then fetch
            // again or report the failure.
            case R.id.action_refresh:
                Toast.makeText(getApplicationContext(), "Refreshing List...", Toast.LENGTH_LONG).show();
                InternetConnectionCheck icc = new InternetConnectionCheck(getApplicationContext()) {
                    @Override
                    public void beforeCheck() {
                        // The progress bar is shown directly here while the dialog's show is
                        // posted to the UI thread.
                        progressBar.setVisibility(View.VISIBLE);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.show();
                            }
                        });
                    }

                    @Override
                    public void afterCheck(Boolean result) {
                        if (result) {
                            // getFriendListData clears both lists first, so a refresh always
                            // rebuilds them from the new response.
                            getFriendListData();
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Unable to refresh. Please Check your internet connection.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };
                icc.execute();
                result = true;
                break;

            default:
                // Any other item falls back to the default handling.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Moves the pager to the page matching the tab position, the inverse of onPageSelected.
     */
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
     * Downloading sent & request friend list of a user
     */
    public void getFriendListData() {
        // Empties both shared lists and notifies any adapter that exists, so stale rows disappear
        // while the request is pending; the adapters are null until their fragments create them.
        RequestReceivedFragment.reqReceiveRowItems.clear();
        RequestSentFragment.reqSentRowItems.clear();
        if (RequestReceivedFragment.reqReceiveAdapter != null) {
            RequestReceivedFragment.reqReceiveAdapter.notifyDataSetChanged();
        }
        if (RequestSentFragment.requestSentAdapter != null) {
            RequestSentFragment.requestSentAdapter.notifyDataSetChanged();
        }
        // onBackPressed cancels requests by this same tag, so the two strings must match.
        String requestTag = "getReqSentdata";
        // The user's Facebook id from SharedStorage is appended as the fb_id query parameter.
        String url = SharedData.SERVER_LINK + "Frs.php?fb_id=" + sharedStorage.getFacebookId();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("VOLLEY ARRAY", response.toString());
                        // All success handling, including dismissing the dialog, happens in
                        // parseFriends.
                        parseFriends(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VOLLEY ARRAY", "Error: " + error.getMessage());
                // On a network failure search is hidden and refresh shown, so the user can only
                // retry.
                progressBar.setVisibility(View.GONE);
                searchItem.setVisible(false);
                refresh.setVisible(true);
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        String msg = "Unable to fetch data due to some network error. Please try again later.";
                        RequestSentFragment.reqSentFriendMessage(msg);
                        RequestReceivedFragment.reqReceivedFriendMessage(msg);
                    }
                });
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
            }
        });
        // Volley's DefaultRetryPolicy with a 30000 ms timeout, one retry and multiplier 1.0 grows
        // the timeout by 30000 × 1.0, so the retry waits up to 60 seconds.
        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                1.0f);
        req.setRetryPolicy(policy);
        // Adding request to request queue
        MyApp.getInstance().addToRequestQueue(req, requestTag);

    }

    /**
     * Parsing friend list
     */
    public void parseFriends(JSONArray response) {

        // The dialog is dismissed before parsing, so it closes whether parsing succeeds or throws.
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
        try {
            // Only element 0 is read; it must be an object with an int "response" and arrays
            // "sent" and "request".
            JSONObject object = response.getJSONObject(0);
            if (object.getInt("response") == SharedData.JSON_RESPONSE_OK) {
                // Parsing sent friend request's list
                JSONArray sentfriendsArray = object.getJSONArray("sent");
                // A non-empty array replaces the list's contents; an empty one leaves the list as
                // getFriendListData cleared it and passes an empty message to the fragment.
                if (sentfriendsArray.length() > 0) {
                    RequestSentFragment.reqSentRowItems.clear();
                    for (int i = 0; i < sentfriendsArray.length(); i++) {
                        JSONObject friendObject = sentfriendsArray.getJSONObject(i);
                        String sentid = friendObject.getString("id");
                        String sentname = friendObject.getString("name");
                        RequestSentFragment.reqSentRowItems.add(new RowItem(sentid, sentname));
                    }
                } else {
                    String msg = "";
                    RequestSentFragment.reqSentFriendMessage(msg);
                }
                // Parsing received friend request's list
                JSONArray requestfriendsArray = object.getJSONArray("request");
                if (requestfriendsArray.length() > 0) {
                    RequestReceivedFragment.reqReceiveRowItems.clear();
                    for (int i = 0; i < requestfriendsArray.length(); i++) {
                        JSONObject friendObject = requestfriendsArray.getJSONObject(i);
                        String recieveid = friendObject.getString("id");
                        String recievename = friendObject.getString("name");
                        RequestReceivedFragment.reqReceiveRowItems.add(new RowItem(recieveid, recievename));
                    }
                } else {
                    String msg = "";
                    RequestReceivedFragment.reqReceivedFriendMessage(msg);
                }

                // Setting data in Listview
                RequestSentFragment.setReqSentFriendList();
                RequestReceivedFragment.setReqReceiveFriendList();
                searchItem.setVisible(true);
                // Refresh stays visible after a successful load so the list can be reloaded.
                refresh.setVisible(true);
            } else {
                System.out.println("Error Encountered");
                String msg = "Unable to fetch data due to some network error. Please try again later.";
                RequestSentFragment.reqSentFriendMessage(msg);
                RequestReceivedFragment.reqReceivedFriendMessage(msg);
                searchItem.setVisible(false);
                refresh.setVisible(true);
            }
            // Reached only when no exception was thrown; the catch branches leave the progress bar
            // as it was.
            progressBar.setVisibility(View.GONE);
        } catch (JSONException je) {
            // A missing key or wrong type in the response lands here; rows already added to either
            // list stay, but the fragments are not told to bind them.
            je.printStackTrace();
            searchItem.setVisible(false);
            refresh.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
            searchItem.setVisible(false);
            refresh.setVisible(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // When opened with the push extra, ProfileActivity is started before this activity
        // finishes.
        if (push){
            Intent i = new Intent(FriendRequest.this,ProfileActivity.class);
            startActivity(i);
        }
        // Cancels the pending fetch so its listeners are not delivered after the user leaves.
        MyApp.getInstance().getRequestQueue().cancelAll("getReqSentdata");
        super.onBackPressed();

    }
}
