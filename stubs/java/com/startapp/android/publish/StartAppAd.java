package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/** Stand-in for StartApp's interstitial, an ad service that is not served: it shows nothing. */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void showAd() {
        Log.i("StartAppAd", "no ad to show");
    }

    public void loadAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
