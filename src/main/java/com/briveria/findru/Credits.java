/*
 * Shows a full-screen credits page whose headings and text labels use the bundled Century Gothic
 * font. When created, it logs a "Settings" analytics event with the stored username and Facebook
 * id. As in AboutUs, the Flurry session begins in onCreate and ends in onStop.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.briveria.utils.SharedStorage;

import java.util.HashMap;
import java.util.Map;

public class Credits extends ActionBarActivity {
	Activity creditsActivity;
	Context creditsContext;
	TextView concept, conceptText, design, designText, develop, developText1, developText2;
	SharedStorage sharedStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_credits);
		// Hiding the action bar together with the fullscreen flag lets the layout cover the whole
		// screen.
		getSupportActionBar().hide();
		FlurryAgent.onStartSession(this);

		creditsActivity = this;
		creditsContext = this;

		sharedStorage = SharedStorage.getInstance(creditsContext);

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());

		// The event is logged under the name "Settings", so it is counted with any other event of
		// that name.
		FlurryAgent.logEvent("Settings", articleParams);

		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

		// Each label is looked up and given the typeface right away. The casts assume these ids
		// name TextViews in activity_credits.
		concept = (TextView) findViewById(R.id.concept);
		concept.setTypeface(tf);
		conceptText = (TextView) findViewById(R.id.conceptText);
		conceptText.setTypeface(tf);

		develop = (TextView) findViewById(R.id.develop);
		develop.setTypeface(tf);
		developText2 = (TextView) findViewById(R.id.developText2);
		developText2.setTypeface(tf);

		design = (TextView) findViewById(R.id.design);
		design.setTypeface(tf);
		designText = (TextView) findViewById(R.id.designText);
		designText.setTypeface(tf);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.credits, menu);
		return true;
	}
}
