/*
 * Runs a chain of asynchronous steps. The button starts Facebook login, onSuccess stores the
 * account and calls registerForPush, the push id callback calls registerUser, and the Volley
 * response goes to parseResponse, which saves the PIN and opens ProfileActivity. Every failing
 * step ends in registrationFailed, which shows a toast and re-enables the button so the user can
 * retry.
 */
package com.briveria.findru;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.briveria.others.RegistrationIdCheck;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen. The user signs in with Facebook, the app registers for push messages, and the
 * server registers the user and answers the user's PIN. Then the profile opens.
 */
public class RegisterActivity extends ActionBarActivity {

    /**
     * It must receive onActivityResult, or the Facebook login result never reaches the registered
     * callback.
     */
    private CallbackManager callbackManager;
    SharedStorage sharedStorage;
    /**
     * Disabled while a registration runs; only registrationFailed enables it again.
     */
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        getSupportActionBar().hide();
        FlurryAgent.onStartSession(this);
        sharedStorage = SharedStorage.getInstance(getApplicationContext());

        String fontPath = "fonts/century gothic.ttf";
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        ((TextView) findViewById(R.id.appName)).setTypeface(tf);
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setTypeface(tf);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                sharedStorage.setFacebookId(accessToken.getUserId());
                // The name comes from the current Facebook profile, and the id and token come from
                // the login's access token. registerUser later sends all three.
                sharedStorage.setUsername(Profile.getCurrentProfile().getName());
                sharedStorage.setAccessToken(accessToken.getToken());
                registerForPush();
            }

            @Override
            public void onCancel() {
                registrationFailed("Sign in was cancelled.");
            }

            @Override
            public void onError(FacebookException error) {
                registrationFailed("Unable to sign in. Please try again.");
            }
        });

        // A second tap after a failure starts again from the sign-in.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second login while one is already running.
                loginButton.setEnabled(false);
                LoginManager.getInstance().logInWithReadPermissions(RegisterActivity.this,
                        Arrays.asList("public_profile"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so that the registered FacebookCallback fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * GCMIntentService.onRegistered hands the id to SharedData.ric, which stores it and calls
     * pushIdGenerated.
     */
    public void registerForPush() {
        // Kept in the static SharedData.ric so it can be reached outside this activity. It is
        // cleared on both the success path and the failure path, so a retry starts with a new
        // check.
        SharedData.ric = new RegistrationIdCheck(getApplicationContext()) {
            @Override
            public void pushIdGenerated(String regId) {
                SharedData.ric = null;
                // Registration with the server starts from the push id callback, not from
                // onPostExecute.
                registerUser(regId);
            }

            @Override
            protected void onPostExecute(String result) {
                // No id means GCM refused the registration, so onRegistered will not come.
                if (result == null) {
                    SharedData.ric = null;
                    registrationFailed("Unable to register for notifications. Please try again.");
                }
            }
        };
        SharedData.ric.execute();
    }

    public void registerUser(String pushId) {
        // Uri.Builder encodes each query value, so a name containing a space is sent with %20 in
        // its place.
        String url = Uri.parse(SharedData.SERVER_LINK + "register.php?").buildUpon()
                .appendQueryParameter("fb_id", sharedStorage.getFacebookId())
                .appendQueryParameter("fb_name", sharedStorage.getUsername())
                .appendQueryParameter("token", sharedStorage.getAccessToken())
                .appendQueryParameter("push_id", pushId)
                .build().toString();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("VOLLEY ARRAY", response.toString());
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VOLLEY ARRAY", "Error: " + error.getMessage());
                registrationFailed("Unable to register. Please check your internet connection and try again.");
            }
        });
        // Allows 30000 ms per attempt with Volley's default retry count and backoff before
        // onErrorResponse runs.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged register so the queue can cancel the request by that tag.
        MyApp.getInstance().addToRequestQueue(req, "register");
    }

    /**
     * A 200 answer carries the user's PIN in element 0.
     */
    public void parseResponse(JSONArray response) {
        try {
            // Only element 0 is read. An empty array or a missing key throws JSONException and
            // ends in registrationFailed.
            JSONObject object = response.getJSONObject(0);
            // Any response code other than SharedData.JSON_RESPONSE_OK counts as a failure.
            if (object.getInt("response") == SharedData.JSON_RESPONSE_OK) {
                sharedStorage.setPIN(object.getString("pin"));
                // Records that the push id has reached the server, along with the PIN.
                sharedStorage.setPushIDSent(true);
                startActivity(new Intent(RegisterActivity.this, ProfileActivity.class));
                // finish removes the sign-up screen, so pressing back in the profile does not
                // return to it.
                finish();
            } else {
                registrationFailed("Unable to register. Please try again later.");
            }
        } catch (JSONException je) {
            je.printStackTrace();
            registrationFailed("Unable to register. Please try again later.");
        }
    }

    void registrationFailed(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        // Re-enabling the button is what lets the user retry from the sign-in.
        loginButton.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the Flurry session begun in onCreate.
        FlurryAgent.onEndSession(this);
    }
}
