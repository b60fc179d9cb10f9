/*
 * Bundles static helpers and app-wide static fields that many screens share. The screen-size
 * readers feed getTextSize and getDeviceResolution, and each reader overwrites the shared display
 * field. getRegistrationId reads back the push id and version code that RegistrationIdCheck saves
 * through SharedStorage. It rejects the id when the saved version differs from getAppVersion.
 * interstitalAd counts its own calls and uses a flag kept in SharedStorage to alternate between
 * the BigAds screen and a StartAppAdData ad.
 */
package com.briveria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

import com.briveria.findru.BigAds;
import com.briveria.findru.R;
import com.briveria.others.RegistrationIdCheck;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SharedData
{
    public static final int JSON_RESPONSE_OK = 200;
    public static final int JSON_RESPONSE_INTERNAL_ERROR = 101;
    public static final int JSON_RESPONSE_USER_NOT_EXIST = 102;
    public static final int JSON_RESPONSE_FRIEND_NOT_EXIST = 103;
    public static final int JSON_RESPONSE_UNABLE_ERROR = 104;
    public static final int JSON_RESPONSE_FRIEND_NOT_EXIST1 = 105;
    public static final int JSON_RESPONSE_USER_EXIST_IN_FRIEND_LIST = 201;
    public static final int JSON_RESPONSE_SENT_EXIST = 202;
    public static final int JSON_RESPONSE_REQ_EXIST = 203;
    /**
     * These two reuse the values of JSON_RESPONSE_UNABLE_ERROR and JSON_RESPONSE_FRIEND_NOT_EXIST,
     * so one switch statement cannot use both names of a pair as case labels.
     */
    public static final int JSON_RESPONSE_PIN_NOT_EXISTS = 104;
    public static final int JSON_RESPONSE_USER_PIN = 103;
    public static final String MY_FACEBOOK_ID = "100000000000000";

    /**
     * These fields are not final, so any code can repoint these base endpoints at run time.
     */
    public static String SERVER_LINK = "http://backend.example/v1.0/location/update/";
    public static String PLACES_LINK = "https://maps.googleapis.com/maps/api/place/";
    public static String DIRECTIONS_LINK = "https://maps.googleapis.com/maps/api/directions/";

    public static String MORE_APPS_LINK = "http://backend.example/location/redirectUrl.php?type=more";
    public static String FACEBOOK_LIKE_LINK ="http://www.redirects.example/api/RedirectUrl.php?id=app_like";
    public static String SHARE_LINK = "http://www.redirects.example/api/RedirectUrl.php?id=share";

    // Global variables
    public static boolean startingActivity = true;
    public static boolean isStart = false;
    public static boolean endingActivity = false;
    public static int ShowAdCount = 0;

    public static int ShowAdAfter = 3;
    public static int ShowAdAfterForAdMob = 5;

    /**
     * RegistrationIdCheck.doInBackground passes this to GoogleCloudMessaging.register.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Shared slot for a registration task; it stays null until some code assigns one.
     */
    public static RegistrationIdCheck ric = null;
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Both getScreenWidth and getScreenHeight overwrite this on every call.
     */
    static Display display;

    private static SharedStorage sharedStorage;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity activty)
    {

	int width;
	display = activty.getWindowManager().getDefaultDisplay();

	// From API level 13 the size comes from Display.getSize; older devices use the deprecated
	// getWidth.
	if (Build.VERSION.SDK_INT > 12)
	{ // May or may not be the best way to detect HC
	    Point size = new Point();
	    // getSize fills the Point in place.
	    display.getSize(size);
	    width = size.x;
	} else
	{
	    width = display.getWidth(); // Deprecated
	}
	return width;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity activty)
    {

	int height;
	display = activty.getWindowManager().getDefaultDisplay();

	if (Build.VERSION.SDK_INT > 12)
	{ // May or may not be the best way to detect HC
	    Point size = new Point();
	    display.getSize(size);
	    height = size.y;
	} else
	{
	    height = display.getHeight(); // Deprecated
	}
	return height;
    }

    // Get the text text size based on screen width
    public static float getTextSize(Activity activity, float percentVelue)
    {
	float TEXTSIZE;
	// Dividing the pixel width by the display density gives the width in dp.
	TEXTSIZE =
		(float) getScreenWidth(activity)
			/ activity.getResources().getDisplayMetrics().density;
	// With a 1080-pixel-wide screen at density 3.0 the width is 360 dp, so percentVelue 5 gives
	// 18.
	return (TEXTSIZE * percentVelue) / 100;
    }

    // Used to get the Registration ID
    public static String getRegistrationId(Context context)
    {
	sharedStorage = SharedStorage.getInstance(context);
	String registrationId = sharedStorage.getPushRegistrationID();
	// getPushRegistrationID defaults to an empty string, so this branch also covers a first run
	// with nothing saved.
	if (registrationId.isEmpty())
	{
	    Log.i(LocationUtils.APPTAG, "Registration not found.");

	    return "";
	}
	// Check if app was updated; if so, it must clear the registration ID
	// since the existing regID is not guaranteed to work with the new
	// app version.
	int registeredVersion = sharedStorage.getApplicationVersion();
	int currentVersion = getAppVersion(context);
	// If no version was ever saved, getApplicationVersion returns Integer.MIN_VALUE, which never
	// equals a real version code, so an empty string is returned.
	if (registeredVersion != currentVersion)
	{
	    Log.i(LocationUtils.APPTAG, "App version changed.");
	    return "";
	}
	return registrationId;
    }

    /**
     * The lookup is for the app's own package, and NameNotFoundException is rethrown unchecked
     * rather than turned into a fallback value.
     */
    public static int getAppVersion(Context context)
    {
	try
	{
	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
		    context.getPackageName(), 0);
	    return packageInfo.versionCode;
	} catch (PackageManager.NameNotFoundException e)
	{

	    throw new RuntimeException("Could not get package name: " + e);
	}
    }

    /**
     * Get current App version
     */
    public static String getAppVersionString(Context context)
    {
	try
	{
	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
		    context.getPackageName(), 0);
	    // This returns the display name, unlike getAppVersion, which returns the integer
	    // versionCode.
	    return packageInfo.versionName;
	} catch (PackageManager.NameNotFoundException e)
	{
	    throw new RuntimeException("Could not get package name: " + e);
	}
    }

    public static String getDeviceResolution(Activity activity)
    {
	// For example, a 1080 by 1920 screen gives "1080x1920".
	String res = getScreenWidth(activity) + "x" + getScreenHeight(activity);
	return res;
    }

    /**
     * Get device OS and model details
     */
    public static String getDeviceOS_Model()
    {
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
	String version = Build.VERSION.RELEASE;

	// The parts are joined as manufacturer-model-release with hyphens.
	String deviceInfo = manufacturer + "-" + model + "-" + version;
	return deviceInfo;
    }

    /**
     * These are scratch positions for parseString and are shared by every caller.
     */
    static int initialLocation = 0;
    static int endLocation = 0;

    /**
     * Returns the text between the first occurrence of marker and the next '#'. For
     * "id:42#name:x#" with marker "name:", the start is 6+5=11 and the '#' sits at 12, so the
     * result is "x". A missing marker makes the search start at marker.length()-1, and a missing
     * '#' makes substring throw.
     */
    public static String parseString(String serverString, String marker)
    {
	initialLocation = serverString.indexOf(marker);
	initialLocation = initialLocation + marker.length();
	endLocation = serverString.indexOf("#", initialLocation);
	return serverString.substring(initialLocation, endLocation);
    }

    public static void openUrl(Activity activity, String url)
    {
	// ACTION_VIEW lets the system choose the handler; startActivity throws
	// ActivityNotFoundException when no app handles the URL.
	Intent i = new Intent(Intent.ACTION_VIEW);
	i.setData(Uri.parse(url));
	activity.startActivity(i);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context currentContext)
    {
	ActivityManager manager =
		(ActivityManager) currentContext
			.getSystemService(Context.ACTIVITY_SERVICE);
	// Integer.MAX_VALUE puts no cap on the list, and a match is found by comparing fully qualified
	// class names.
	for (ActivityManager.RunningServiceInfo service : manager
		.getRunningServices(Integer.MAX_VALUE))
	{
	    if (serviceClass.getName().equals(service.service.getClassName()))
	    {
		return true;
	    }
	}
	return false;
    }

    /** Density independance pixcle */
    public static int dpToPixel(Context context, int dips)
    {

	// The cast truncates the result; for example, 10 dp at density 2.0 gives 20 pixels.
	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context
		.getResources().getDisplayMetrics());
    }

    public static int spToPixel(Context context, int dips)
    {

	// This applies the scaled-density factor, which includes the user's font scale, and then
	// truncates.
	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dips, context
		.getResources().getDisplayMetrics());
    }

    /**
     * The counter lives only in memory and restarts at 0 with a new process.
     */
    private static int interstitalAdCout = 0;

    public static void interstitalAd(Activity activty, Context context)
    {
	// The counter is checked before it is incremented, so an ad fires on the 4th, 7th, 10th call
	// and so on, but never on the first.
	if ((interstitalAdCout % 3 == 0) && interstitalAdCout != 0)
	{
	    SharedStorage sharedStorage = SharedStorage.getInstance(context);
	    // The flag defaults to false, so the first time this branch runs the BigAds screen opens,
	    // and later runs alternate with StartAppAdData.
	    if (!sharedStorage.getIsAdMobShown())
	    {
		sharedStorage.setIsAdMobShown(true);

		Intent i = new Intent(activty.getApplicationContext(), BigAds.class);
		i.putExtra("ad_id", activty.getString(R.string.big_admob_id));

		activty.startActivity(i);
	    } else
	    {
		sharedStorage.setIsAdMobShown(false);

		// ShowAndLoadNext shows the current ad and then preloads the next one.
		StartAppAdData startAppAdData = StartAppAdData.getInstance(context);
		startAppAdData.ShowAndLoadNext();
	    }

	}
	// The increment runs on every call, whether or not an ad was shown.
	interstitalAdCout++;
    }
}
