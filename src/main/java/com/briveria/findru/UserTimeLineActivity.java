/*
 * Shows one person's past location entries as a list, using an id and name passed in the launching
 * intent. On creation it sizes the status text and list from the screen size, sets a custom action
 * bar title and runs a connectivity check. When connected, the inner background task downloads the
 * entries into the shared timeLineItems list and attaches a fresh adapter when it finishes. When
 * offline, or when the server returns nothing usable, alertMessage shows the reason. The refresh
 * menu item repeats the same check-and-fetch path, and analytics sessions open in onCreate and
 * close in onStop.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.briveria.adapters.UserTimeLineAdapter;
import com.briveria.others.InternetConnectionCheck;
import com.briveria.others.InternetDialog;
import com.briveria.others.RowItem;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.briveria.utils.StartAppAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTimeLineActivity extends ActionBarActivity {

    ListView userTimeLineListView;
    /**
     * Spinner for an active fetch: shown before the first check and by the refresh check, then
     * hidden by the offline branch or after the task posts its result.
     */
    public static ProgressBar progressBar;
    /**
     * Single row list filled by the background task and handed to each new adapter; it is emptied
     * before each fetch and when the activity is destroyed.
     */
    ArrayList<RowItem> timeLineItems = new ArrayList<RowItem>();
    Context context;
    /**
     * One status line for the offline, empty-history and failure messages; it starts hidden.
     */
    static TextView alertMessage;
    public static Activity activity;
    /**
     * Assigned when the options menu is built; the refresh path and onPostExecute toggle its
     * visibility.
     */
    MenuItem refresh;
    ActionBar actionBar;
    private StartAppAdData startAppAdData;
    SharedStorage sharedStorage;

    UserTimeLineAdapter userTimeLineAdapter;
    /**
     * Stay empty strings when the intent carries no extras, so the analytics event then logs empty
     * friend values.
     */
    String fb_name = "", fb_id = "";
    /**
     * Set by the first connectivity result and read only when the options menu is built.
     */
    boolean isNetwork = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_time_line);
        activity = this;
        context = this;

        sharedStorage = SharedStorage.getInstance(context);
        startAppAdData = StartAppAdData.getInstance(context);

        // Asset font applied only to the status text.
        String fontPath = "fonts/century gothic.ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), fontPath);

        actionBar = getSupportActionBar();
        // The default title is hidden in favour of the custom title view, which is installed only
        // when extras are present.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View customv= LayoutInflater.from(context).inflate(R.layout.titleview,null);


        FlurryAgent.onStartSession(this);

        progressBar = (ProgressBar) findViewById(R.id.locateAllProgressBar);
        userTimeLineListView = (ListView) findViewById(R.id.userTimeLineListView);
        alertMessage = (TextView) findViewById(R.id.alertMessage);
        alertMessage.setTypeface(typeface);
        alertMessage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams alertMessageParams = (RelativeLayout.LayoutParams) alertMessage.getLayoutParams();
        // Integer math multiplies before dividing to keep precision: on a 1080 x 1920 screen the
        // width is 1080*90/100 = 972 px and the top margin is 1920*5/100 = 96 px.
        alertMessageParams.width = SharedData.getScreenWidth(activity) * 90 / 100;
        alertMessageParams.topMargin = SharedData.getScreenHeight(activity) * 5 / 100;
        alertMessage.setLayoutParams(alertMessageParams);

        RelativeLayout.LayoutParams userTimeLineListViewParams = (RelativeLayout.LayoutParams)
                userTimeLineListView.getLayoutParams();
        // On the same 1080 x 1920 screen the list becomes 1080*95/100 = 1026 px wide and
        // 1920*85/100 = 1632 px tall.
        userTimeLineListViewParams.width = SharedData.getScreenWidth(activity) * 95 / 100;
        userTimeLineListViewParams.height = SharedData.getScreenHeight(activity) * 85 / 100;
        userTimeLineListView.setLayoutParams(userTimeLineListViewParams);

        Toast.makeText(this, "Please Wait...Fetching data.", Toast.LENGTH_LONG).show();

        progressBar.setVisibility(View.VISIBLE);

        // Without extras, no title is set and no connectivity check or fetch starts.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fb_id = extras.getString("fb_id");
            fb_name = extras.getString("fb_name");
            TextView titleTextView=(TextView)customv.findViewById(R.id.title);
            titleTextView.setText(fb_name + "'s Timeline");

            actionBar.setCustomView(customv);


            // beforeCheck is empty here because the progress bar is already visible.
            InternetConnectionCheck icc = new InternetConnectionCheck(getApplicationContext()) {
                @Override
                public void beforeCheck() {

                }

                @Override
                public void afterCheck(Boolean connected) {
                    if (connected) {
                        isNetwork = true;
                        // THREAD_POOL_EXECUTOR lets this task run in parallel with other
                        // AsyncTasks instead of queueing on the default serial executor.
                        new GetUserTimeLineData(fb_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {

                        // View changes are posted through runOnUiThread so they run on the UI
                        // thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                String errorText = "Unable to connect due to slow or no internet connection. Please try again later.";
                                alertMessage.setText(errorText);
                                alertMessage.setVisibility(View.VISIBLE);

                            }
                        });
                        isNetwork = false;
                        FragmentManager fm = getSupportFragmentManager();
                        InternetDialog internetDialog = new InternetDialog();
                        internetDialog.show(fm, "internetDialog");
                    }
                }
            };
            icc.execute();
        }

        // Logged whether or not the check succeeds, combining the stored user with the viewed
        // person's id and name.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Name", sharedStorage.getUsername());
        articleParams.put("ID", sharedStorage.getFacebookId());
        articleParams.put("frd_Name", fb_name);
        articleParams.put("frd_ID", fb_id);
        FlurryAgent.logEvent("USER_TIMELINE", articleParams);

        SharedData.interstitalAd(activity, context);
    }

    @Override
    protected void onDestroy() {
        // Drops the rows and the adapter reference when the activity goes away.
        timeLineItems.clear();
        userTimeLineAdapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_members, menu);
        refresh = menu.findItem(R.id.action_refresh);
        // The item is visible only while isNetwork is false, which includes the time before the
        // first check reports, since the flag starts false.
        if (!isNetwork) {
            refresh.setVisible(true);
        } else {
            refresh.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                Toast.makeText(getApplicationContext(), "Refreshing...", Toast.LENGTH_LONG).show();
                InternetConnectionCheck icc = new InternetConnectionCheck(getApplicationContext()) {
                    @Override
                    public void beforeCheck() {
                        // Hiding refresh during the check blocks repeated taps; it reappears after
                        // the fetch completes or when the check finds no connection.
                        progressBar.setVisibility(View.VISIBLE);
                        refresh.setVisible(false);
                    }

                    @Override
                    public void afterCheck(Boolean connected) {

                        if (connected) {
                            // Clears any earlier offline message before the new fetch.
                            alertMessage.setVisibility(View.GONE);
                            new GetUserTimeLineData(fb_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    refresh.setVisible(true);
                                    String errorText =
                                            "Unable to connect due to slow or no internet connection. Please try again later.";
                                    alertMessage.setText(errorText);
                                    alertMessage.setVisibility(View.VISIBLE);

                                    Toast.makeText(getApplicationContext(), "Unable to refresh. " +
                                            "Please Check your internet connection.", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                };
                icc.execute();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the analytics session opened in onCreate.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Captures the id at construction, fills timeLineItems from the server in doInBackground, then
     * builds the adapter on the UI thread in onPostExecute. As a non-static inner class, it
     * reaches the activity's fields directly.
     */
    public class GetUserTimeLineData extends AsyncTask<Void, Void, Void> {
        String fb_id = "";

        public GetUserTimeLineData(String fb_id) {
            this.fb_id = fb_id;
        }


        @Override
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Clearing the list and notifying the previous adapter removes the old rows
                    // while the new fetch is in progress. The adapter is then detached, because
                    // the fetch fills the list off the UI thread.
                    timeLineItems.clear();
                    if (userTimeLineAdapter != null) {
                        userTimeLineAdapter.notifyDataSetChanged();
                        userTimeLineListView.setAdapter(null);
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter is built over the same list on every completion, including failures.
            // Hiding the spinner and showing refresh lets the user retry after any outcome.
            userTimeLineAdapter = new UserTimeLineAdapter(getApplicationContext(),
                    R.layout.custom_user_timeline_listview, timeLineItems);
            userTimeLineListView.setAdapter(userTimeLineAdapter);
            progressBar.setVisibility(View.INVISIBLE);
            refresh.setVisible(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            GetUserTimeLineDataMethod();
            return null;
        }

        /**
         * The id is added with appendQueryParameter, so the Uri builder percent-encodes it.
         */
        public void GetUserTimeLineDataMethod() {

            // Fetch the location history of the given user from the server

            String URL = Uri.parse(SharedData.SERVER_LINK + "getUserLocation.php?").buildUpon()
                    .appendQueryParameter("fb_id", fb_id).build().toString();
            // A new client is created for each fetch, and its connection manager is shut down at
            // the end of this method.
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(URL);
            HttpResponse responsePost;

            try {
                responsePost = httpClient.execute(httpGet);
                HttpEntity responseEntity = responsePost.getEntity();
                String response = EntityUtils.toString(responseEntity);
                // The literal text "null" and an empty body are both treated as a failed load.
                if (!response.equals("null") && !response.equals("") && response != null) {
                    try {
                        // The expected shape is an array whose first object has an integer
                        // "response" and, on success, an array "data" of objects with "address"
                        // and "date" strings.
                        JSONArray array = new JSONArray(response);
                        JSONObject object = array.getJSONObject(0);
                        int res = object.getInt("response");
                        if (res == SharedData.JSON_RESPONSE_OK) {
                            JSONArray locateArray = object.getJSONArray("data");
                            if (locateArray.length() > 0) {
                                for (int i = 0; i < locateArray.length(); i++) {
                                    JSONObject locateObject = locateArray.getJSONObject(i);
                                    String address = locateObject.getString("address");
                                    String date = locateObject.getString("date");
                                    // Entries whose address is the literal string "false" are
                                    // skipped. A non-empty data array can therefore still leave
                                    // the list empty without any message.
                                    if (!(address.equals("false"))) {
                                        timeLineItems.add(new RowItem(address, date, false));
                                    }
                                }
                            } else {
                                // An empty data array only sets the status text, without a toast,
                                // since nothing went wrong.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        String errorText = "No location data updated yet";
                                        alertMessage.setText(errorText);
                                        alertMessage.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } else {
                            // Any response code other than the OK constant is reported as a load
                            // failure.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    String errorText = "Failed to load. Please try again later";
                                    alertMessage.setText(errorText);
                                    alertMessage.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    } catch (JSONException e1) {
                        // Catches a malformed body, a missing key, or an empty outer array,
                        // because getJSONObject(0) throws on an empty array.
                        e1.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String errorText = "Failed to load. Please try again later";
                                alertMessage.setText(errorText);
                                alertMessage.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e1) {
                        // Catches any other error raised while parsing or adding rows.
                        e1.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String errorText = "Failed to load. Please try again later";
                                alertMessage.setText(errorText);
                                alertMessage.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // Reached when the body is the string "null" or empty.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String errorText = "Failed to load. Please try again later";
                            alertMessage.setText(errorText);
                            alertMessage.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // Catches failures from the request itself or from reading the body.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        String errorText = "Failed to load. Please try again later";
                        alertMessage.setText(errorText);
                        alertMessage.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Every exception is caught above, so this shutdown runs after each branch and
            // releases the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
