/*
 * Settings screen that lets the user toggle location visibility on the server and a notification
 * flag kept only in local storage, and that also logs a Flurry event and loads banner and
 * interstitial ads. A click on the visibility checkbox first runs a connectivity check behind a
 * non-cancelable loading dialog. When the device is online, changeVisibility sends the user's id
 * to the server and parseVisibility sets the checkbox and stored flag from the reply. Each failure
 * path it handles dismisses that dialog and sets the checkbox back to the value held in
 * SharedStorage, undoing the flip the click already made. The dialog is shared through the
 * loadingDialog field, so changeVisibility relies on beforeCheck having created it.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.briveria.others.InternetConnectionCheck;
import com.briveria.others.LoadingDialog;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.briveria.utils.StartAppAdData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends ActionBarActivity {
    /**
     * Single SharedStorage instance fetched in onCreate; its stored visibility flag is the value
     * the checkbox is reset to whenever a change does not succeed.
     */
    SharedStorage sharedStorage;
    public FragmentManager fm;
    /**
     * locationVisibility is set from network callbacks as well as by the user, while noitfyAlert
     * only ever touches local storage.
     */
    CheckBox locationVisibility,noitfyAlert;
    TextView locationVisibilityText,locVisDetailText,notifyAlertText,noitfyDetailText;
    Context settingsContext;
    Activity settingsActivity;
    /**
     * Created fresh in beforeCheck on each visibility click and dismissed by whichever result path
     * ends that attempt; kept in a field so the connectivity callback, the Volley listeners and
     * parseVisibility all reach the same dialog.
     */
    public LoadingDialog loadingDialog;

    Button save,exit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               //Hide Status Bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);
        //Hide Actionbar
        getSupportActionBar().hide();
        /**
         * Flurry starts tracking information from this point
         */
        FlurryAgent.onStartSession(this);
        settingsActivity = this;
        settingsContext = this;
        // Kept in a field because the LoadingDialog is shown from inside the anonymous
        // connectivity check rather than from onCreate itself.
        fm = getSupportFragmentManager();
        sharedStorage = SharedStorage.getInstance(this);
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Name", sharedStorage.getUsername());
        articleParams.put("ID", sharedStorage.getFacebookId());
        // Tags the Settings event with the stored name and Facebook id; the session it belongs to
        // was opened above and is closed in onStop.
        FlurryAgent.logEvent("Settings", articleParams);


        startAppAdData = StartAppAdData.getInstance(getApplicationContext());
        // All four labels share one typeface loaded once from the assets folder.
        String  fontPath = "fonts/century gothic.ttf";
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        locationVisibilityText=(TextView)findViewById(R.id.locationVisibilityText);
        locationVisibilityText.setTypeface(tf);
        locVisDetailText=(TextView)findViewById(R.id.locVisDetailText);
        locVisDetailText.setTypeface(tf);
        notifyAlertText=(TextView)findViewById(R.id.notifyAlertText);
        notifyAlertText.setTypeface(tf);
        noitfyDetailText=(TextView)findViewById(R.id.noitfyDetailText);
        noitfyDetailText.setTypeface(tf);


        locationVisibility = (CheckBox) findViewById(R.id.locationVisibility);
        // Starts from the stored flag rather than a server value, so the box shows whatever the
        // last successful change or revert left in storage.
        locationVisibility.setChecked(sharedStorage.getVisibilityCheck());
        // By the time onClick runs the box has already flipped; that flip is provisional, since a
        // success reply or any handled failure sets the box again.
        locationVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                check internet Connection
                * */
                InternetConnectionCheck icc=new InternetConnectionCheck(settingsContext){
                    @Override
                    public void beforeCheck(){
                        Bundle args = new Bundle();
                        args.putBoolean("showLoading", true);
                        args.putString("headingText","Please Wait...");
                        args.putString("messageText","Changing Visibility");

                        loadingDialog = new LoadingDialog();
                        loadingDialog.setArguments(args);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show(fm, "loadingDialog");
                    }
                    @Override
                    public void afterCheck(Boolean result){
                        // Online: the dialog stays up and changeVisibility becomes responsible for
                        // dismissing it through its reply or error path.
                        if(result){
                            changeVisibility();
                        }else{
                            loadingDialog.dismiss();
                            // Offline: the stored flag keeps its old value and the box is set back
                            // to it, undoing the click's flip before the toast.
                            sharedStorage.setVisibilityCheck(sharedStorage.getVisibilityCheck());
                            locationVisibility.setChecked(sharedStorage.getVisibilityCheck());
                            Toast.makeText(settingsContext, "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                };icc.execute();
            }
        });
        noitfyAlert = (CheckBox) findViewById(R.id.noitfyAlert);
                noitfyAlert.setChecked(sharedStorage.getNotificationCheck());
                // The notification choice is written to local storage on every change, with no
                // network call and no dialog.
                noitfyAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        sharedStorage.setNotificationCheck(isChecked);

                    }
                });
        AdView adView = (AdView) this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();// Build the ad request object

        // start loading the ad in the background
        adView.loadAd(adRequest);
        //Interstitial Ad
        SharedData.interstitalAd(settingsActivity, settingsContext);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the Flurry session opened in onCreate.
        FlurryAgent.onEndSession(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /*----change Visibility------*/
    public void changeVisibility() {
        String tag_json_arry = "changeVisibility";
        // Only the user id is sent, with no wanted state, so the server decides the new value and
        // parseVisibility reads it from the reply; appendQueryParameter URL-encodes the id.
        String url = Uri.parse("" + SharedData.SERVER_LINK + "updateVisibility.php?").buildUpon()
                .appendQueryParameter("id", sharedStorage.getFacebookId())
                .build().toString();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("VOLLEY ARRAY", response.toString());
                        parseVisibility(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP failures land here once the retry policy gives up; the box is
                // reset to the stored flag just as in the offline case.
                VolleyLog.d("VOLLEY ARRAY", "Error: " + error.getMessage());
                loadingDialog.dismiss();
                sharedStorage.setVisibilityCheck(sharedStorage.getVisibilityCheck());
                locationVisibility.setChecked(sharedStorage.getVisibilityCheck());
                Toast.makeText(settingsContext, "Unable to change visibility. Network error", Toast.LENGTH_LONG).show();


            }
        });
        // 30000 ms per attempt in place of Volley's default, with the default retry count and
        // backoff multiplier, by which each retry's timeout grows.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
// Adding request to volley request queue
        MyApp.getInstance().addToRequestQueue(req, tag_json_arry);
    }
    /**
     * Reads only the first array element, and trusts its visible field only when its response code
     * equals SharedData.JSON_RESPONSE_OK.
     */
    public void parseVisibility(JSONArray response) {
        try {
            // An empty array or a missing key throws JSONException, which is caught below. In that
            // case the stored visibility is not updated and the click's flip is reverted.
            JSONObject object = response.getJSONObject(0);
            if (object.getInt("response") == SharedData.JSON_RESPONSE_OK) {

                // A visible value of "1" leaves the box unchecked and stores false; any other
                // string, for example "0", checks the box and stores true.
                if (object.getString("visible").equals("1")) {
                    locationVisibility.setChecked(false);
                    sharedStorage.setVisibilityCheck(false);
                } else {
                    locationVisibility.setChecked(true);
                    sharedStorage.setVisibilityCheck(true);
                }
                loadingDialog.dismiss();
                locationVisibility.setEnabled(true);
                Toast.makeText(settingsContext, "Visibility Changed Successfully.", Toast.LENGTH_LONG).show();
            } else {
                // A non-OK code is handled like a network error: dialog closed, box back to the
                // stored flag, error toast.
                System.out.println("Error Encountered");
                loadingDialog.dismiss();
                sharedStorage.setVisibilityCheck(sharedStorage.getVisibilityCheck());
                locationVisibility.setChecked(sharedStorage.getVisibilityCheck());
                Toast.makeText(settingsContext, "Unable to change visibility. Network error", Toast.LENGTH_LONG).show();

            }
        } catch (JSONException je) {
            je.printStackTrace();
            loadingDialog.dismiss();
            locationVisibility.setChecked(sharedStorage.getVisibilityCheck());
            Toast.makeText(settingsContext, "Unable to change visibility. Network error", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //Interstitial Ad
    private StartAppAdData startAppAdData;
}
