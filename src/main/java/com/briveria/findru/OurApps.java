/*
 * Shows a fixed list of apps, each with an icon, a description and a link, in a ListView under a
 * custom action-bar title. onCreate combines three parallel arrays by index into OurAppItems and
 * hands the list to OurAppListAdapter. It also logs an analytics event and requests an
 * interstitial through SharedData. The analytics session opened in onCreate ends in onStop.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.briveria.adapters.OurAppListAdapter;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.briveria.utils.StartAppAdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OurApps extends ActionBarActivity {

	/**
	 * appIcons, appDescription and appLink are read at the same index. The loop is bounded by
	 * appIcons.length, so the other two arrays need at least as many entries; all three hold
	 * seven.
	 */
	int[] appIcons = { R.drawable.locate, R.drawable.pixter, R.drawable.secure,R.drawable.jappit, R.drawable.flummox, R.drawable.greedybunny, R.drawable.files};
	String[] appDescription = {
			"Safety and security brought together in the palm of your hand, through your smartphone. Offering SOS calls on the push or touch of a button, near or far, wherever you are with locate, stay safe, always.",
			"Revamp your pictures and download your very own photo studio app and create professional HDR pictures with multiple filter options and stunning effects.",
			"With Secure, your Apps are no more public. Ensures One touch Password Lock for all your Files and apps. Reclaim your safety with Secure.",
			"Secure your private files with Jappit- your private file wallet.Manage, share edit, and upload your resources hassle free through mobile network or Wi-Fi.\n."
			,"New Match-3 Puzzle addiction is on. Move & Match wisely to crush the blocks, any wrong move can turn out to be lethal"
			,"Feeding Frenzy is on! Win the hunger battle and take control of the cannon, launch pink bunnies and feed the Hungry Bunny.Keep calm and shoot 'em up."
			,"Files - Files Explorer and Application manager is a smart files manager which organises your phone data intelligently. Move & manage you media files & documents on the go with files."};
	/**
	 * Each link pairs with the icon and description at the same index. The id parameters run 1 to
	 * 5, then 8, then 7.
	 */
	String[] appLink = 
		{"http://www.appsredirect.example/api/RedirectUrl.php?id=1",
		"http://www.appsredirect.example/api/RedirectUrl.php?id=2",
		"http://www.appsredirect.example/api/RedirectUrl.php?id=3",
		"http://www.appsredirect.example/api/RedirectUrl.php?id=4",
		"http://www.appsredirect.example/api/RedirectUrl.php?id=5",
		"http://www.appsredirect.example/api/RedirectUrl.php?id=8",
		"http://www.appsredirect.example/api/RedirectUrl.php?id=7"};

	
	Context context;
	ActionBar actionBar;
	Activity activity;
	List<OurAppItems> list;
	SharedStorage sharedStorage;
	private StartAppAdData startAppAdData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_our_apps);
		FlurryAgent.onStartSession(this);
		context = this;
		activity = this;
		sharedStorage = SharedStorage.getInstance(context);
		
		// Flurry Params
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());
		FlurryAgent.logEvent("Our_Apps", articleParams);
		
		startAppAdData = StartAppAdData.getInstance(getApplicationContext());
		
		actionBar = getSupportActionBar();

		// Turning off the default title lets the inflated custom view be the only title shown.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		// Inflated with a null parent, so the layout params of the title layout's root are not
		// applied.
		View v = LayoutInflater.from(context).inflate(R.layout.titleview, null);
		((TextView) v.findViewById(R.id.title))
				.setText(R.string.title_activity_more_apps);
		actionBar.setCustomView(v);

		ListView ourAppList=(ListView)findViewById(R.id.ourAppsList);
		
		list=new ArrayList<OurAppItems>();
		
		// For example, i = 0 pairs the first icon with the first description and the link ending
		// id=1.
		for(int i=0;i<appIcons.length;i++)
		{
			list.add(new OurAppItems(appIcons[i], appDescription[i], appLink[i]));
		}
		OurAppListAdapter adapter=new OurAppListAdapter(context,list);
		ourAppList.setAdapter(adapter);
		
		SharedData.interstitalAd(activity,context);
	}

	/**
	 * Holds one row's icon resource ID, description and link, which the adapter reads through the
	 * getters. As a non-static inner class, each instance keeps a reference to the enclosing
	 * activity.
	 */
	public class OurAppItems {

		int appIconResId;
		String description;
		String appUrl;

		public OurAppItems(int appIconResId, String description, String appUrl) {
			super();
			this.appIconResId = appIconResId;
			this.description = description;
			this.appUrl = appUrl;
		}

		public void setAppIconResId(int appIconResId) {
			this.appIconResId = appIconResId;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public int getAppIconResId() {
			return appIconResId;
		}

		public String getDescription() {
			return description;
		}

		public String getAppUrl() {
			return appUrl;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
