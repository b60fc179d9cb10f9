/*
 * Shows a full-screen about page with the app version and fixed labels, all in the bundled Century
 * Gothic font, and opens the Credits screen when the credits area is tapped. Each time it is
 * created, it logs an "About_us" analytics event carrying the stored username and Facebook id. The
 * Flurry session starts in onCreate and ends in onStop.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.briveria.others.LoadingDialog;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

import java.util.HashMap;
import java.util.Map;

public class AboutUs extends ActionBarActivity {
	Activity aboutUsActivity;
	Context aboutUsContext;
	TextView titleText, versionText, designedBy, designedByText,
			contact, contactText;

	RelativeLayout credits;

	Button creditsButton;

	public LoadingDialog loadingDialog;
	public FragmentManager fm;
	SharedStorage sharedStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hiding the status bar here and the action bar below gives the page the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_about_us);
		getSupportActionBar().hide();

		FlurryAgent.onStartSession(this);

		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

		aboutUsActivity = this;
		aboutUsContext = this;

		// The stored user details are read before logging, so the event records who opened the
		// page.
		sharedStorage = SharedStorage.getInstance(aboutUsContext);

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());

		FlurryAgent.logEvent("About_us", articleParams);

		fm = getSupportFragmentManager();

		titleText = (TextView) findViewById(R.id.title);
		titleText.setTypeface(tf);

		versionText = (TextView) findViewById(R.id.version);
		versionText.setTypeface(tf);
		versionText.setText("V " + SharedData.getAppVersionString(this));

		designedBy = (TextView) findViewById(R.id.designedBy);
		designedBy.setTypeface(tf);

		designedByText = (TextView) findViewById(R.id.designedByText);
		designedByText.setTypeface(tf);

		contact = (TextView) findViewById(R.id.contact);
		contact.setTypeface(tf);

		contactText = (TextView) findViewById(R.id.contactText);
		contactText.setTypeface(tf);

		credits = (RelativeLayout) findViewById(R.id.credits);

		creditsButton = (Button) findViewById(R.id.creditsButton);
		creditsButton.setTypeface(tf);

		// The listener is on the credits layout, not on creditsButton, so a tap anywhere in that
		// area opens Credits. The intent uses aboutUsActivity as its context because this, inside
		// the anonymous class, refers to the listener.
		credits.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent creditsIntent = new Intent(aboutUsActivity, Credits.class);
				startActivity(creditsIntent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_us, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session begun in onCreate. onStart adds nothing beyond the superclass call.
		FlurryAgent.onEndSession(this);

	}
}
