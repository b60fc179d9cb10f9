/*
 * Runs as a started and bindable background service that receives fused location fixes through
 * Google Play services and reports them to a server. onStartCommand builds and connects the
 * client, onConnected starts periodic updates, and each fix arrives in onLocationChanged, which
 * saves it to SharedStorage and decides whether to send it. sendLocationToServer issues a Volley
 * request gated by isLocationSent, and parseResponse stores the server time or clears endLocation
 * on failure. endLocation is the reference point that later fixes are measured against, and the
 * distance to it is broadcast on the "locationReceiver" intent.
 */
package com.briveria.findru;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.briveria.utils.LocationUtils;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service  implements
        LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    /**
     * Reused for every broadcast, so extras from earlier fixes stay on it until the next put
     * overwrites them.
     */
    Intent newIntent = new Intent("locationReceiver");
    public Location startLocation= null;
    /**
     * Reference point for the 500 m check; null means no reference yet, and the error paths set it
     * back to null so a later fix re-establishes it.
     */
    public Location endLocation=null;
    public Location currentLocation = null;

    double distance = 0;
    /**
     * True when no server request is pending; sendLocationToServer clears it and both Volley
     * listeners set it again, so at most one update is in flight.
     */
    boolean isLocationSent = true;
    SharedStorage sharedStorage;
    String userId;
    String time = null;
    /**
     * Volley queue tag of the last request, "firstTag" or "dynamicTag", also used to cancel queued
     * requests of that kind on failure.
     */
    String updateTag = "";

    
    private final IBinder mBinder = new MyBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedStorage = SharedStorage.getInstance(getApplicationContext());
        // Read on each start and sent as the userId query parameter.
        userId = sharedStorage.getFacebookId();
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setFastestInterval(LocationUtils.FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        // A client from an earlier start is let go, so only one delivers fixes.
        stopPeriodicUpdates();
        // Callbacks go to this service, and onConnected is what starts updates, so location
        // updates are only requested once the client has connected.
        mLocationClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationClient.connect();
        return START_STICKY; // run until explicitly stopped.
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return mBinder;
    }

    public LatLng getCurrentLocation()
    {
        // Before the first fix this returns LatLng(0, 0) rather than null.
        LatLng latLng = null;

        if(currentLocation != null)
        {
            latLng = new LatLng(
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude()
            );
        }
        else
        {
            latLng = new LatLng(0, 0);
        }

        return latLng;
    }

    /**
     * Needs a connected mLocationClient; onConnected calls it.
     */
    public void startPeriodicUpdates()
    {
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
    }

    public void stopPeriodicUpdates()
    {
        // Null before the first onStartCommand.
        if (mLocationClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        stopPeriodicUpdates();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Stored before any checks so getCurrentLocation sees every fix, including ones that are
        // neither sent nor broadcast.
        currentLocation = location;

        newIntent.putExtra("lattitude", location.getLatitude() + "");
        newIntent.putExtra("longitude", location.getLongitude() + "");

        sharedStorage.setLastLocationLatitude(location.getLatitude()+"");
        sharedStorage.setLastLocationLongitude(location.getLongitude()+"");
        // No reference yet: if online with no request pending, the fix becomes the reference, and
        // it is sent as "first" only while SharedData.isStart is set, which is then cleared.
        if(endLocation==null){
            // Need to check if first time

            if(isLocationSent){
                if (isOnline(getApplicationContext())) {
                    if(SharedData.isStart)
                    {
                        SharedData.isStart = false;
                        sendLocationToServer(location,"first");

                    }
                    endLocation=location;
                }
            }

        }
        else if(location!=null && endLocation!=null&&isOnline(getApplicationContext()) && SharedData.isStart && isLocationSent) {

            SharedData.isStart = false;
            sendLocationToServer(location, "first");

            endLocation = location;
        }
        else {

            // Otherwise compare with the reference: a fix 620 m away with no request pending is
            // sent as "dynamic" and becomes the reference, so the broadcast distance is 0; a fix
            // 300 m away is only broadcast with distance 300.
            if(location!=null && endLocation!=null&&isOnline(getApplicationContext())) {
                if(location.distanceTo(endLocation)>=500 && isLocationSent){
                    sendLocationToServer(location, "dynamic");
                    endLocation = location;
                }

                newIntent.putExtra("distance", location.distanceTo(endLocation) + "");

                // Only this branch broadcasts, so fixes handled by the two branches above are not
                // broadcast.
                sendBroadcast(newIntent);
            }

        }

    }

    public void sendLocationToServer(Location loc, String flag){
        // Cleared before the request is queued; onLocationChanged sends nothing more until a
        // listener sets it true.
        isLocationSent = false;

        Calendar c = Calendar.getInstance();
        // Uses the device's default time zone and a 12-hour clock with an AM/PM marker.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
        // time holds the current date/time
        time = df.format(c.getTime());

        String url = "";

        // Both flags build the same query and differ only in the type parameter and the queue tag;
        // onLocationChanged passes only these two.
        if(flag.equals("first")) {

            updateTag = "firstTag";

            url = Uri.parse(SharedData.SERVER_LINK + "DynamicUpdate.php?")
                    .buildUpon()
                    .appendQueryParameter("t", time)
                    .appendQueryParameter("userId", userId)
                    .appendQueryParameter("lat", loc.getLatitude()+"")
                    .appendQueryParameter("lon", loc.getLongitude()+"")
                    .appendQueryParameter("type",flag)
                    .build().toString();

        }

        else if(flag.equals("dynamic"))  {

            updateTag = "dynamicTag";

            url = Uri.parse(SharedData.SERVER_LINK + "DynamicUpdate.php?")
                    .buildUpon()
                    .appendQueryParameter("t", time)
                    .appendQueryParameter("userId", userId)
                    .appendQueryParameter("lat", loc.getLatitude()+"")
                    .appendQueryParameter("lon", loc.getLongitude()+"")
                    .appendQueryParameter("type",flag)
                    .build().toString();

        }

        // Sending to url
        System.out.println("Dynamic URL : "+url);

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("VOLLEY ARRAY", response.toString());
                        // The request has finished its execution.
                        // Now another request can be sent.
                        isLocationSent = true;
                        // parseResponse can still reset endLocation if the server reports an error
                        // code.
                        parseResponse(response, updateTag);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("VOLLEY ARRAY", "Error: " + error.getMessage());

                // Request execution failed.
                // Now another request can be sent.
                isLocationSent = true;
                // With the reference cleared, the next online fix re-establishes it through the
                // first branch of onLocationChanged.
                endLocation=null;
                MyApp.getInstance().getRequestQueue().cancelAll(updateTag);
            }
        });

        // 15 s per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        MyApp.getInstance().addToRequestQueue(req, updateTag);

    }

    public void parseResponse(JSONArray response, String tag){

        try{

            // Only the first element is read; an empty array throws JSONException and is handled
            // like a server error.
            JSONObject object=response.getJSONObject(0);

            // Both OK and user-not-exist store the server's time field.
            if(object.getInt("response")==SharedData.JSON_RESPONSE_OK)
            {
                String t = object.getString("time");

                sharedStorage.setLastUpdatedTime(t);

            }
            else if(object.getInt("response")==SharedData.JSON_RESPONSE_USER_NOT_EXIST)
            {
                String t = object.getString("time");

                sharedStorage.setLastUpdatedTime(t);

            }
            else
            {
                // Any other response code resets the reference and cancels queued requests with
                // this tag.
                System.out.println("Error Encountered");
                endLocation=null;
                MyApp.getInstance().getRequestQueue().cancelAll(tag);
            }
        }catch(JSONException je){
            je.printStackTrace();
            endLocation=null;
            MyApp.getInstance().getRequestQueue().cancelAll(tag);

        }catch(Exception e){
            e.printStackTrace();
            endLocation=null;
            MyApp.getInstance().getRequestQueue().cancelAll(tag);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if (result.hasResolution())
        {
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        startPeriodicUpdates();

    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Lets a bound client get this service instance and call methods such as getCurrentLocation
     * directly.
     */
    public class MyBinder extends Binder
    {
        LocationService getService()
        {
            return LocationService.this;
        }
    }

    /**
     * True when the active network is connected or connecting; false when there is no active
     * network.
     */
    public boolean isOnline(Context con){
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
