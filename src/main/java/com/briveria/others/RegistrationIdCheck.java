package com.briveria.others;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.briveria.utils.LocationUtils;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import java.io.IOException;

/**
 * Fetches a GCM registration id off the UI thread and hands it to subclasses through
 * pushIdGenerated.
 */
public abstract class RegistrationIdCheck extends AsyncTask<Void, Void, String>
{
    

	private GoogleCloudMessaging gcm;
    private SharedStorage sharedStorage;
    private String regid;
    private Context context;

    

    /**
     * Constructor
     * 
     * @param context
     */
    public RegistrationIdCheck(Context context)
    {
    	this.context = context;
    	
    	gcm = GoogleCloudMessaging.getInstance(context);
    }

    /**
     * Saves the regared id in to shred preferance
     */
    private void storeRegistrationId(Context context, String regId)
    {
        // The id and the version code are saved together, so getRegistrationId accepts the id
        // until the app version changes.
        sharedStorage = SharedStorage.getInstance(context);
        int appVersion = SharedData.getAppVersion(context);

        Log.i(LocationUtils.APPTAG, "Saving regId on app version " + appVersion);

        sharedStorage.setPushRegistrationID(regId);
        sharedStorage.setApplicationVersion(appVersion);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }

    /**
     * fetches the Registration Id from Google in a separate thread
     */
    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            if (gcm == null)
            {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            // This is a blocking network call. On IOException regid keeps its previous value,
            // which is null on a first run.
            regid = gcm.register(SharedData.SENDER_ID);
        } catch (IOException ex)
        {
            System.out.println("Error :" + ex.getMessage());
        }

        return regid;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
    }

    /**
     * called by the call back interface to return the regstor Id
     * 
     * @param regID
     *            registration Id
     */
    public void registrationIdReceived(String regID)
    {
        System.out.println("Receiving Registration Id");
        // The id is stored before the callback, so getRegistrationId already returns the new id
        // inside pushIdGenerated.
        storeRegistrationId(context, regID);
        pushIdGenerated(regID);

    }

    /**
     * Call back to return regstre Id to and the place which call it
     * 
     * @param regId
     *            push registration Id from GCM
     */
    public abstract void pushIdGenerated(String regId);

}
