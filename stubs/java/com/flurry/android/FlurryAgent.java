/*
 * Writes one logcat line per call; no session or event reaches Flurry.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for Flurry analytics, which is not served: it only logs. */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, event + " " + parameters);
    }
}
