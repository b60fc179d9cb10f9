package com.briveria.utils;

import android.content.Context;

import com.startapp.android.publish.StartAppAd;

/**
 * Singleton: the StartAppAd is built once, with the first context passed to getInstance.
 */
public class StartAppAdData
{
	
	
	private static StartAppAdData instance;
	StartAppAd startAppAd;
	
	private StartAppAdData(Context context){
		startAppAd = new StartAppAd(context);
	}
	
	/**
	 * Singelton object for StartAppAdData
	 * 
	 * @param context
	 *            the context used to create the ad
	 * @return it returns the StartAppAdData object
	 */
	public static StartAppAdData getInstance(Context context)
	{
		if (instance == null)
			instance = new StartAppAdData(context);
		return instance;
	}
	
	/**Startapp ad counter here */
	public static int ShowAdCount = 0;
	public static int ShowAdAfter = 5;
		
		
	public void ShowAndLoadNext(){
		try
		{
			// The next ad is loaded right after showing. Any exception is caught and ignored,
			// leaving ShowAdCount unchanged.
			startAppAd.showAd();
			startAppAd.loadAd();
		
			StartAppAdData.ShowAdCount = 0;
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void ShowAdOnResume(){
		
		startAppAd.onResume();
	}
	
	public void ShowAdOnPause(){
		
		startAppAd.onPause();
	}
	
	public void ShowAdOnBackPressed(){
		
		startAppAd.onBackPressed();
	}
}
