package com.google.android.gms.ads;

/** Stand-in for Google's AdMob AdListener (see InterstitialAd). */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
