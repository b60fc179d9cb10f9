package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult (see GoogleApiClient): no failure has one. */
public final class ConnectionResult {
    public boolean hasResolution() {
        return false;
    }
}
