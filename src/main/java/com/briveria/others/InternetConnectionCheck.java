package com.briveria.others;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Checks the network off the UI thread: beforeCheck runs first on the UI thread, then afterCheck
 * gets true when the active network is connected or connecting, as LocationService.isOnline tests.
 */
public abstract class InternetConnectionCheck extends AsyncTask<Void, Void, Boolean> {
    private Context context;

    public InternetConnectionCheck(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        beforeCheck();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        afterCheck(result);
    }

    public abstract void beforeCheck();

    public abstract void afterCheck(Boolean result);
}
