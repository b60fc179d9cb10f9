package com.briveria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed wrapper over the default SharedPreferences. Every setter uses commit, which writes
 * synchronously before returning.
 */
public class SharedStorage
{

    private static SharedStorage instance;
    SharedPreferences sharedPrefrences;

    // Shared preference keys
    private static final String PREF_LATITUDE = "lastLatitude";
    private static final String PREF_LONGITUDE = "lastLongitude";

    /**
     * Default preferences are tied to the package, so any context of this app reaches the same
     * file.
     */
    private SharedStorage(Context context)
    {
	sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Singelton object for SharedStorege
     * 
     * @param context
     *            the context of the application class
     * @return it returns the SharedStorage object
     */
    public static SharedStorage getInstance(Context context)
    {
	// The first context passed wins, and later calls return the same instance whatever context
	// they pass.
	if (instance == null)
	    instance = new SharedStorage(context);
	return instance;
    }

    /**
     * @desc : get the last known latitude value from the last user data
     * @return : return current saved latitude value
     */
    public String getLastLocationLatitude()
    {
	// Returns the string "0.0" when nothing has been saved.
	return sharedPrefrences.getString(PREF_LATITUDE, "0.0");
    }

    /**
     * @desc : save the latitude value
     * @param latitude
     *            : the latitude value
     */
    public void setLastLocationLatitude(String latitude)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString(PREF_LATITUDE, latitude);
	editor.commit();
    }

    /**
     * @desc : get the last known Longitude value from the last user data
     * @return : return current saved Longitude value
     */
    public String getLastLocationLongitude()
    {
	return sharedPrefrences.getString(PREF_LONGITUDE, "0.0");
    }

    /**
     * @desc : save the Longitude value
     * @param longitude
     *            : the Longitude value
     */
    public void setLastLocationLongitude(String longitude)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString(PREF_LONGITUDE, longitude);
	editor.commit();
    }

    /**
     * @desc : get the last saved user's email Id
     * @return : return the email Id of the current logged user
     */
    public String getEmail()
    {
	// The default is the four-letter string "null", not a null reference, so a missing value still
	// comes back as a non-null String. The other account and time getters use the same default.
	return sharedPrefrences.getString("email", "null");
    }

    /**
     * @desc : save the email Id of the current logged user
     * @param emailID
     *            : current logged user Email Id
     */
    public void setEmailID(String emailID)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString("email", emailID);
	editor.commit();
    }

    /**
     * @desc : get the last saved user's facebook Id
     * @return : return the facebook Id of the current logged user
     */
    public String getFacebookId()
    {
	return sharedPrefrences.getString("fb_ID", "null");
    }

    /**
     * @desc : save the facebook Id of the current logged user
     * @param id
     *            : current logged user facebook Id
     */
    public void setFacebookId(String id)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString("fb_ID", id);
	editor.commit();
    }

    /**
     * @desc : get the last saved user's facebook Name
     * @return : return the facebook Name of the current logged user
     */
    public String getUsername()
    {
	return sharedPrefrences.getString("fb_Name", "null");
    }

    /**
     * @desc : save the facebook Name of the current logged user
     * @param name
     *            : current logged facebook Name
     */
    public void setUsername(String name)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString("fb_Name", name);
	editor.commit();
    }

    /**
     * @desc : get the last facebook login access token
     * @return : return the facebook access token of the current logged user
     */
    public String getAccessToken()
    {
	return sharedPrefrences.getString("accessToken", "null");
    }

    /**
     * @desc : save the facebook access token of the current logged user
     * @param accessToken
     *            : current logged facebook access token
     */
    public void setAccessToken(String accessToken)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString("accessToken", accessToken);
	editor.commit();
    }

    /**
     * @desc : get the last GCM registration Id
     * @return : return the GCM registration id of the current logged user
     */
    public String getPushRegistrationID()
    {
	// The empty-string default is what SharedData.getRegistrationId tests with isEmpty() to detect
	// that no registration exists.
	return sharedPrefrences.getString("push_id", "");
    }

    /**
     * @desc : save the GCM registration Id of the current logged user
     * @param regID
     *            : current logged GCM registration Id
     */
    public void setPushRegistrationID(String regID)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString("push_id", regID);
	editor.commit();
    }

    /**
     * @desc : get the saved app version of the app
     * @return : return the saved version code of the app
     */
    public int getApplicationVersion()
    {
	// The Integer.MIN_VALUE default makes a missing version differ from the current version code,
	// so getRegistrationId returns "" and registration runs again.
	return sharedPrefrences.getInt("appVersion", Integer.MIN_VALUE);
    }

    /**
     * @desc : save the current app version of the app
     * @param versionNo
     *            : the version code of the app
     */
    public void setApplicationVersion(int versionNo)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putInt("appVersion", versionNo);
	editor.commit();
    }

    /**
     * @desc : get the last user's PIN value from the last user data
     * @return : return current saved PIN value
     */
    public String getPIN()
    {
	// Defaults to the text "null", like the other account fields.
	return sharedPrefrences.getString("pin", "null");
    }

    /**
     * @desc : save the PIN value entered by the user
     * @param pin
     *            : the PIN value
     */
    public void setPIN(String pin)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString("pin", pin);
	editor.commit();
    }

    /**
     * Returns the last successful(either by changing location or manually ) location update time
     * 
     * @return last location upstiate
     */
    public String getLastUpdatedTime()
    {
	// Stored as free text with no parsing, so the format is whatever the caller passed to
	// setLastUpdatedTime.
	return sharedPrefrences.getString("lastUpdateTime", "null");
    }

    public void setLastUpdatedTime(String time)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putString("lastUpdateTime", time);
	editor.commit();
    }

    /**
     * To check whether the AdMob ad was the last one shown
     * 
     * @return getIsAdMobShown value
     */
    public boolean getIsAdMobShown()
    {
	// SharedData.interstitalAd reads and flips this to alternate between AdMob and StartApp ads.
	// It is false at first, so AdMob comes first.
	return sharedPrefrences.getBoolean("getIsAdMobShown", false);
    }

    /**
     * set whether the AdMob ad was the last one shown
     * 
     * @param check
     *            the value to save
     */
    public void setIsAdMobShown(boolean check)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putBoolean("getIsAdMobShown", check);
	editor.commit();
    }

    /**
     * To check whether background location tracking services is set by the user or not
     * 
     * @return backgroundTrackingCheck value
     */
    public boolean getBackgroundTrackingCheck()
    {
	return sharedPrefrences.getBoolean("backgroundTrackingCheck", false);
    }

    /**
     * set the background tracking check value
     * 
     * @param check
     *            the check value to save
     */
    public void setBackgroundTrackingCheck(boolean check)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putBoolean("backgroundTrackingCheck", check);
	editor.commit();
    }

    /**
     * To check whether user Visibility (ON/OFF)is set by the user or not
     * 
     * @return visibilityCheck value
     */
    public boolean getVisibilityCheck()
    {
	return sharedPrefrences.getBoolean("visibilityCheck", false);
    }

    /**
     * set the user visibility check value
     * 
     * @param check
     *            the check value to save
     */
    public void setVisibilityCheck(boolean check)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putBoolean("visibilityCheck", check);
	editor.commit();
    }

    /**
     * To check whether user wants to notification Status (ON/OFF)is set by the user or not
     * 
     * @return notificationCheck value
     */
    public boolean getNotificationCheck()
    {
	return sharedPrefrences.getBoolean("notificationCheck", false);
    }

    /**
     * set the user noticiation check value
     * 
     * @param check
     *            the check value to save
     */
    public void setNotificationCheck(boolean check)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putBoolean("notificationCheck", check);
	editor.commit();
    }

    /**
     * To check whether GCM/Push Id is send to server or not
     * 
     * @return PushId status
     */
    public boolean isPushIDSent()
    {
	return sharedPrefrences.getBoolean("pushIDSent", false);
    }

    /**
     * set the push Id status
     * 
     * @param check
     *            boolean value to confirm push Id is sent to server or not
     */
    public void setPushIDSent(boolean check)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putBoolean("pushIDSent", check);
	editor.commit();
    }

    /**
     * To check AppCount
     * 
     * @return appCount
     */
    public int getCount()
    {
	// Defaults to 1, not 0, when no count has ever been saved.
	return sharedPrefrences.getInt("appCount", 1);
    }

    /**
     * Set appCount
     * 
     * @param count
     *            count of number of time of app launch
     */
    public void setCount(int count)
    {
	SharedPreferences.Editor editor = sharedPrefrences.edit();
	editor.putInt("appCount", count);
	editor.commit();
    }

}
