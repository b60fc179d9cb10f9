/*
 * Shows one friend's last known location on a map and keeps it current while the screen is
 * visible. onResume checks connectivity, binds the location service and starts a timer that polls
 * the friend's profile every 30 seconds; parseLocation reads each reply and either moves the
 * friend marker through receiveFriendLocation or hides it and locks the drawer. The drawer menu
 * opens nearby-places, route, timeline and map-view screens, or sends confirmed share and unfriend
 * requests whose replies parseResponse handles by tag. Static fields expose the map, marker and
 * current activity without an instance. onPause and onDestroy stop the timer, unbind the service
 * and cancel queued requests.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.briveria.adapters.CustomInfoWindowAdapter;
import com.briveria.adapters.FriendListAdapter;
import com.briveria.adapters.NavDrawerListAdapter;
import com.briveria.fragments.FriendListFragment;
import com.briveria.others.AddMarker;
import com.briveria.others.GetAddressTask;
import com.briveria.others.InternetConnectionCheck;
import com.briveria.others.InternetDialog;
import com.briveria.others.LoadingDialog;
import com.briveria.others.MapViewDialog;
import com.briveria.others.NavDrawerItem;
import com.briveria.others.PermissionDialog;
import com.briveria.others.TransparentSupportMapFragment;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.briveria.utils.StartAppAdData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references and layout params in fields because the drawer slide callback, the click
 * listeners and the network callbacks all change the same views long after onCreate returns.
 */
public class FriendProfile extends ActionBarActivity {

	/**
	 * Static, and handed to MapViewDialog by the Map View drawer action; onDestroy sets it to
	 * null, so nothing may use it after this screen is destroyed.
	 */
	public static GoogleMap googleMap;
	/**
	 * The one friend marker: created in setupMap, replaced in onNewIntent, and read by the drawer
	 * actions and the recenter button for the friend's coordinates. Until a poll succeeds it sits
	 * at latitude 0, longitude 0.
	 */
	static Marker friendPosition;
	static TextView lastupdatedTextView;
	/**
	 * receiveFriendLocation zooms the camera only while this is false and then sets it, so later
	 * polls move the marker without pulling the user's view back. onCreate, onNewIntent and
	 * onBackPressed reset it.
	 */
	public static boolean isFriendMapZoomed = false;
	public static CameraPosition cameraPosition;
	static Button myLocation;
	static RelativeLayout myLocationButtonView;
	/**
	 * Supplies the signed-in user's name and ID for request URLs and analytics events.
	 */
	static SharedStorage sharedStorage;
	public FragmentManager fm;

	// Nav Drawer varibles

	public static DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private FriendProfileDrawerToggle mDrawerToggle;
	/**
	 * The index of each title and icon is its drawer position; FriendSliderItemOnClick switches on
	 * those same indexes, so reordering these arrays means changing its constants too.
	 */
	private String[] drawerTitles = { "Nearby Places", "Find Route",
			"Send Location", "Map View", "Timeline", "Unfriend" };
	private int[] icons = { R.drawable.nearbyplaces, R.drawable.route,
			R.drawable.sharelocation, R.drawable.mapview, R.drawable.timeline,
			R.drawable.unfriend };
	private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
	public static RelativeLayout drawerView;
	RelativeLayout semiTransparentLayer;
	RelativeLayout mainView;
	/**
	 * Shade alpha for semiTransparentLayer, from 0 with the drawer closed up to 180 of 255 fully
	 * open, so the content is never fully blacked out.
	 */
	int alphaValue;
	ImageView sliderArrow;
	Bitmap rotateBitmap = null;
	/**
	 * Arrow rotation in degrees, from 0 closed to 180 open.
	 */
	float sliderOffsetRotate = 0;
	DrawerLayout.LayoutParams mainViewParams;
	RelativeLayout slideButton;
	RelativeLayout.LayoutParams slideButtonParams;
	private NavDrawerListAdapter adapter;

	// Variables User Stuff

	RelativeLayout mainProfileView;
	RelativeLayout.LayoutParams mainProfileViewParams;
	RelativeLayout profilePicView;
	RelativeLayout.LayoutParams profilePicParams;
	RelativeLayout sliderProfileView;
	RelativeLayout.LayoutParams sliderProfileViewParams;
	RelativeLayout sliderProfilePicView;
	RelativeLayout.LayoutParams sliderProfilePicViewParams;
	RelativeLayout mapLayoutView;
	DrawerLayout.LayoutParams sliderParams;
	RelativeLayout.LayoutParams mapLayoutParams;
	RelativeLayout moreAppsBtnView, settingsBtnView, abtUsBtnView;

	TextView nameText, pinText;
	ImageView profilePictureView, profilePictureSlider;
	Button fullscreenButton;
	ImageView fullscreenButtonImg;
	/**
	 * Set from the intent's friendId extra and swapped by onNewIntent; the picture URL, each poll
	 * URL, analytics and the share and unfriend requests all read it at the moment they run.
	 */
	String friendID;
	String friendName;
	public LoadingDialog loadingDialog;
	/**
	 * Static fields pointing at the newest instance, overwritten by each onCreate, so listeners
	 * and other classes can reach the screen without holding a reference.
	 */
	public static Context friendProfileContext;
	public static Activity friendProfileActivity;

	// Others
	ProgressBar progressBar;
	/**
	 * Created together in callAsynchronousTask and nulled together in onPause and onDestroy; a
	 * null pair means no polling is running, which onResume checks before starting one.
	 */
	Timer timer;
	TimerTask doAsynchronousTask;
	/**
	 * Read from the push extra in onCreate; when true, onBackPressed opens ProfileActivity before
	 * this screen closes.
	 */
	boolean push = false;
	/**
	 * Extra pixels a picture holder view gets over its picture, set from screen density in
	 * onCreate.
	 */
	int lineSize = 0;
	private StartAppAdData startAppAdData;

	// Tags
	String profileTag = null, unfriendTag = null, shareLocationTag = null;

	// Service Variables
	private LocationService s;
	String FriendUserParseID = null;
	/**
	 * Stops polls from overlapping: FetchFriendLocation clears it when it queues a request and
	 * either Volley listener sets it again, so a tick that finds it false sends nothing. It starts
	 * true so the first tick sends.
	 */
	boolean isDataFetched = true;
	/**
	 * Taken from bindService's return value and also set once the connection arrives; onPause and
	 * onDestroy unbind only while it is true and clear it afterwards, so unbindService is not
	 * called twice for one binding.
	 */
	boolean isFriendActivityBounded = false;
	/**
	 * Fills s when the service connects and clears it on disconnect; the drawer actions that use s
	 * check it for null first.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			LocationService.MyBinder b = (LocationService.MyBinder) binder;
			s = b.getService();
			isFriendActivityBounded = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			s = null;
		}
	};
	/**
	 * Display options shared by both profile picture loads, built near the end of onCreate.
	 */
	DisplayImageOptions options;

	/**
	 * Builds the screen in one pass: full-screen window, views sized from screen height, drawer,
	 * map and marker, ad and profile pictures. Polling does not start here; onResume starts it
	 * once its connectivity check passes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_profile);
		// The action bar stays hidden; the drawer is reached through the slide button and by
		// swiping.
		getSupportActionBar().hide();
		// Starts the analytics session that onStop ends.
		FlurryAgent.onStartSession(this);

		sharedStorage = SharedStorage.getInstance(getApplicationContext());

		// Use this to get custom font

		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

		// Set here current Activity and Context

		friendProfileActivity = this;
		friendProfileContext = this;
		startAppAdData = StartAppAdData.getInstance(getApplicationContext());

		// Density sets lineSize through its integer part: 0.75 truncates to 0 and gives the
		// minimum 5, 1.5 truncates to 1 and also gives 5, and 3.0 gives 5 * 3 = 15 pixels.
		float scale = friendProfileContext.getResources()
				.getDisplayMetrics().density;

		// calculation for line size

		if ((int) scale < 1) {
			lineSize = 5;
		} else {
			lineSize = 5 * (int) scale;
		}

		progressBar = (ProgressBar) findViewById(R.id.locateAllProgressBar);
		// The toast and spinner show before any request goes out, since the first poll only starts
		// after onResume's connectivity check.
		Toast.makeText(friendProfileContext,
				"Please Wait... Fetching friends location.", Toast.LENGTH_LONG)
				.show();
		progressBar.setVisibility(ProgressBar.VISIBLE);

		// Bundle values passed with the intent

		Bundle extrab = getIntent().getExtras();
		if (extrab != null) {
			push = extrab.getBoolean("push");
		}

		// Initialisation of Variables of .xml

		nameText = (TextView) findViewById(R.id.mainViewProfileName);
		nameText.setTypeface(tf);
		lastupdatedTextView = (TextView) findViewById(R.id.lastUpdate);
		lastupdatedTextView.setTypeface(tf);
		lastupdatedTextView.setText("Loading...");
		pinText = (TextView) findViewById(R.id.profilePin);
		pinText.setTypeface(tf);
		pinText.setText("Loading...");
		semiTransparentLayer = (RelativeLayout) findViewById(R.id.semiTransparentLayer);
		drawerView = (RelativeLayout) findViewById(R.id.drawerView);
		mainView = (RelativeLayout) findViewById(R.id.mainView);
		slideButton = (RelativeLayout) findViewById(R.id.slideBtn);
		sliderArrow = (ImageView) findViewById(R.id.slideArrow);
		fullscreenButton = (Button) findViewById(R.id.fullscreenButton);
		fullscreenButtonImg = (ImageView) findViewById(R.id.fullscreenButtonImg);
		myLocation = (Button) findViewById(R.id.myLocationButton);
		myLocationButtonView = (RelativeLayout) findViewById(R.id.myLocationButtonView);
		myLocationButtonView.setVisibility(View.INVISIBLE);
		profilePictureSlider = (ImageView) findViewById(R.id.profilepicSlider);
		// The slider picture is a square 18% of screen height with integer division; a 1280 px
		// tall screen gives 1280 * 18 / 100 = 230 px per side.
		RelativeLayout.LayoutParams profilePictureSliderParams = (RelativeLayout.LayoutParams) profilePictureSlider
				.getLayoutParams();
		profilePictureSliderParams.width = (SharedData
				.getScreenHeight(FriendProfile.this) * 18) / 100;
		profilePictureSliderParams.height = (SharedData
				.getScreenHeight(FriendProfile.this) * 18) / 100;
		profilePictureSlider.setLayoutParams(profilePictureSliderParams);
		// The main picture uses 15% instead, 192 px per side on that same screen.
		profilePictureView = (ImageView) findViewById(R.id.profilepicMain);
		RelativeLayout.LayoutParams profilePictureMainParams = (RelativeLayout.LayoutParams) profilePictureView
				.getLayoutParams();
		profilePictureMainParams.width = (SharedData
				.getScreenHeight(FriendProfile.this) * 15) / 100;
		profilePictureMainParams.height = (SharedData
				.getScreenHeight(FriendProfile.this) * 15) / 100;
		profilePictureView.setLayoutParams(profilePictureMainParams);
		// Kept in fields because onDrawerSlide moves these two views by editing their margins on
		// older API levels.
		mainViewParams = (DrawerLayout.LayoutParams) mainView
				.getLayoutParams();
		slideButtonParams = (RelativeLayout.LayoutParams) slideButton
				.getLayoutParams();

		// Without extras friendID and friendName stay null, and string concatenation then puts the
		// text null into the picture and poll URLs.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			friendID = extras.getString("friendId");
			friendName = extras.getString("friendName");

			nameText.setText(friendName);
		}

		// Flurry Analytics
		Map<String, String> articleParams = new HashMap<String, String>();
		// One analytics event per opening, tagged with both the user's and the friend's name and
		// ID.
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());
		articleParams.put("FRD_ID", friendID);
		articleParams.put("FRD_NAME", friendName);
		FlurryAgent.logEvent("Friend_Profile", articleParams);

		// Slider menu list view items

		navDrawerItems.add(new NavDrawerItem(drawerTitles[0], icons[0]));
		navDrawerItems.add(new NavDrawerItem(drawerTitles[1], icons[1]));
		navDrawerItems.add(new NavDrawerItem(drawerTitles[2], icons[2]));
		navDrawerItems.add(new NavDrawerItem(drawerTitles[3], icons[3]));
		navDrawerItems.add(new NavDrawerItem(drawerTitles[4], icons[4]));
		navDrawerItems.add(new NavDrawerItem(drawerTitles[5], icons[5]));

		// Slider menu adapter methods called

		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);

		// Drawer Layout Initialisation

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// A scrim color of 0 removes the drawer's own darkening; onDrawerSlide shades
		// semiTransparentLayer instead.
		mDrawerLayout.setScrimColor(0);

		// Set the adapter for the list view with listener

		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new FriendSliderItemOnClick());

		// Drawer listener

		mDrawerToggle = new FriendProfileDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_launcher, R.string.app_name, R.string.app_name);
		// The toggle's slide callback drags the main content with the drawer, so it has to be the
		// registered listener for that effect to happen.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Listener for slideButton Opens slider Menu

		slideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slide button opens or closes the drawer; hideMarker hides this button and
				// locks the drawer while no location is shown.
				if (mDrawerLayout.isDrawerOpen(drawerView)) {
					mDrawerLayout.closeDrawer(drawerView);
				} else {
					mDrawerLayout.openDrawer(drawerView);
				}
			}

		});

		// -------------------- User Profile Variable Initialisation

		// The below code is meant for Google AdMob

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Small profile variables initialisation

		mainProfileViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(SharedData.getScreenHeight(FriendProfile.this) * 25) / 100);
		// The profile strip below the ad gets 25% of screen height; the fullscreen button switches
		// it between this height and 0.
		mainProfileView = (RelativeLayout) findViewById(R.id.profileView);
		mainProfileViewParams.addRule(RelativeLayout.BELOW, R.id.adView);
		mainProfileView.setLayoutParams(mainProfileViewParams);

		profilePicView = (RelativeLayout) findViewById(R.id.profilepicMainView);
		// Holder views are the picture size plus lineSize, so each holder is lineSize pixels
		// larger than its picture; e.g. 192 + 10 = 202 px on a 1280 px tall, density-2 screen.
		RelativeLayout.LayoutParams profilePicMainViewParams = (RelativeLayout.LayoutParams) profilePicView
				.getLayoutParams();
		profilePicMainViewParams.width = (SharedData
				.getScreenHeight(friendProfileActivity) * 15) / 100 + lineSize;
		profilePicMainViewParams.height = (SharedData
				.getScreenHeight(friendProfileActivity) * 15) / 100 + lineSize;
		profilePicView.setLayoutParams(profilePicMainViewParams);

		sliderProfileView = (RelativeLayout) findViewById(R.id.sliderProfileView);
		sliderProfileViewParams = (RelativeLayout.LayoutParams) sliderProfileView
				.getLayoutParams();
		sliderProfileViewParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		sliderProfileViewParams.height = (SharedData
				.getScreenHeight(FriendProfile.this) * 30) / 100;
		sliderProfileView.setLayoutParams(sliderProfileViewParams);

		// The slider holder is the 18% picture size plus lineSize, centered in a slider area 30%
		// of screen height tall.
		sliderProfilePicView = (RelativeLayout) findViewById(R.id.profilePicSliderView);
		sliderProfilePicViewParams = (RelativeLayout.LayoutParams) sliderProfilePicView
				.getLayoutParams();
		sliderProfilePicViewParams.width = ((SharedData
				.getScreenHeight(FriendProfile.this) * 18) / 100) + lineSize;
		sliderProfilePicViewParams.height = ((SharedData
				.getScreenHeight(FriendProfile.this) * 18) / 100) + lineSize;
		sliderProfilePicViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		sliderProfilePicView.setLayoutParams(sliderProfilePicViewParams);

		mapLayoutView = (RelativeLayout) findViewById(R.id.mapLayout);
		mapLayoutParams = (RelativeLayout.LayoutParams) mapLayoutView
				.getLayoutParams();

		// Reads back the params object the view now holds, so the fullscreen listener's height
		// changes act on the live layout.
		mainProfileViewParams = (RelativeLayout.LayoutParams) mainProfileView
				.getLayoutParams();

		fullscreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Visibility picks the direction: collapsing sets the strip's height to 0 and
				// hides it, expanding restores 25% of screen height; the button icon flips to
				// match.
				if (mainProfileView.getVisibility() == View.VISIBLE) {
					mainProfileViewParams.height = 0;
					fullscreenButtonImg.setImageResource(R.drawable.exitscreen);
					mainProfileView.setVisibility(View.INVISIBLE);
				} else {
					mainProfileViewParams.height = (SharedData
							.getScreenHeight(friendProfileActivity) * 25) / 100;
					fullscreenButtonImg.setImageResource(R.drawable.fullscreen);
					mainProfileView.setVisibility(View.VISIBLE);
				}
				// Editing the params object alone resizes nothing until a layout pass is
				// requested.
				mapLayoutView.requestLayout();
			}
		});

		// My Location button listener

		myLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Recenters on the friend marker at the current zoom. The button stays invisible
				// until receiveFriendLocation shows it, so by then the marker holds a fetched
				// position rather than 0,0.
				cameraPosition = new CameraPosition.Builder()
						.target(friendPosition.getPosition())
						.zoom(googleMap.getCameraPosition().zoom).build();

				googleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}

		});

		// google Map fragment

		fm = getSupportFragmentManager();
		// setupMap adds the marker and listeners to googleMap, so it has to run after this
		// assignment.
		TransparentSupportMapFragment mapFragment = (TransparentSupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		googleMap = mapFragment.getMap();
		// A newly created screen always zooms in on its first received location.
		isFriendMapZoomed = false;

		// google Setup Map call

		setupMap();

		// Setting button Initialisation Page

		settingsBtnView = (RelativeLayout) findViewById(R.id.settingsBtnView);
		settingsBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent settings = new Intent(friendProfileActivity,
						Settings.class);
				startActivity(settings);
			}
		});

		// About us Initialisation Page

		abtUsBtnView = (RelativeLayout) findViewById(R.id.abtUsBtnView);
		abtUsBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent aboutUs = new Intent(friendProfileActivity,
						AboutUs.class);
				startActivity(aboutUs);
			}
		});

		// More Apps button Listener Redirect to App Page

		moreAppsBtnView = (RelativeLayout) findViewById(R.id.moreAppsBtnView);
		moreAppsBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent moreIntent = new Intent(friendProfileActivity,
						OurApps.class);
				startActivity(moreIntent);
			}
		});

		// Universal Image Loader display options are built here.

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.thumbnail)
				.showImageForEmptyUri(R.drawable.thumbnail)
				.showImageOnFail(R.drawable.thumbnail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.postProcessor(new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bmp) {

						// Each loaded picture is cropped and scaled to a centered 200x200
						// thumbnail and then rounded by AddMarker.getRoundedBitmap; the thumbnail
						// drawable shows while loading, for an empty URI and on failure, and
						// results are cached in memory and on disk.
						return AddMarker
								.getRoundedBitmap(ThumbnailUtils
										.extractThumbnail(bmp, 200, 200));
					}
				}).build();

		// Profile picture loading from server

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Both views get the same picture; onCreate already runs on the UI thread, so
				// runOnUiThread runs this at once.
				UpdateProfilePic(profilePictureSlider);
				UpdateProfilePic(profilePictureView);
			}
		});

		// Load interstitial Ad

		SharedData
				.interstitalAd(friendProfileActivity, friendProfileContext);
	}

	public void UpdateProfilePic(ImageView profilePic) {

		// Requests the friend's picture at 200x200 from the Graph picture endpoint keyed by
		// friendID, using the shared options; the completion listener adds nothing. onNewIntent
		// calls this again after friendID changes.
		SharedData.imageLoader.displayImage("https://graph.facebook.com/"
				+ friendID + "/picture?width=200&height=200", profilePic,
				options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				});
	}

	// Life Cycle Methods when operation is to be performed on Pause of the app

	protected void onPause() {
		// Stops polling and drops the service binding while the screen is hidden; nulling the
		// timer pair lets onResume start a fresh timer, whose first poll then runs at once.
		if (timer != null && doAsynchronousTask != null) {
			timer.cancel();
			doAsynchronousTask.cancel();
			timer = null;
			doAsynchronousTask = null;
		}
		if (isFriendActivityBounded) {
			unbindService(mConnection);
			isFriendActivityBounded = false;
		}
		super.onPause();
	}

	// Life Cycle Methods when operation is to be performed on Resume of the app

	protected void onResume() {
		// Each resume rechecks connectivity before polling and binds the location service again,
		// restoring what onPause released.
		super.onResume();

		// InterNet Check Async Task here

		InternetConnectionCheck icc = new InternetConnectionCheck(
				getApplicationContext()) {

			@Override
			public void beforeCheck() {

			}

			@Override
			public void afterCheck(Boolean result) {
				// Polling starts only if no timer pair exists, so repeated resumes never stack
				// timers.
				if (result) {
					if (timer == null && doAsynchronousTask == null)
						callAsynchronousTask();
				} else {
					// Offline: stop the spinner, hide the marker, which also locks the drawer, and
					// show the internet dialog; polling is not started, so only a later resume
					// retries.
					progressBar.setVisibility(ProgressBar.INVISIBLE);
					lastupdatedTextView
							.setText("No Internet Connection or Slow Internet connection.");
					hideMarker();

					FragmentManager fm = getSupportFragmentManager();
					InternetDialog internetDialog = new InternetDialog();
					internetDialog.show(fm, "internetDialog");
				}
			}
		};
		icc.execute();

		Intent intent = new Intent(this, LocationService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the connection callback then
		// fills s.
		isFriendActivityBounded = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

	}

	// The below Metdod is for AutoLoading of data from server after certain
	// intervals of time

	public void callAsynchronousTask() {
		// The Handler is bound to the looper of the thread calling this method, so each poll
		// posted from the Timer's background thread runs there instead, where the spinner and text
		// views may be touched.
		final Handler handler = new Handler();
		timer = new Timer();
		doAsynchronousTask = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					public void run() {
						// Skips this tick while the previous request is still in flight.
						if (isDataFetched) {

							// Built on every tick, so a friendID swapped by onNewIntent is used
							// from the next tick on.
							String Url = SharedData.SERVER_LINK
									+ "getUserProfileDetail.php?fb_id="
									+ friendID
									+ "&user_id="
									+ sharedStorage.getFacebookId();
							// Recording the tag lets onDestroy cancel pending profile requests.
							profileTag = "profile";
							FetchFriendLocation(Url, "profile");
						}
					}
				});
			}
		};
		// Delay 0 sends the first poll at once, then one every 30 seconds until the timer is
		// cancelled.
		timer.schedule(doAsynchronousTask, 0, 30000);// execute in every 30000
														// ms
	}

	// This method Fetches location of the Friend with respect to FriendID
	// and passes the response to parseLocation() method

	public void FetchFriendLocation(String Url, final String tag) {

		// Queues one GET on the app's Volley queue under the given tag and returns; both listeners
		// set isDataFetched again so the next tick can send. Success hands the array to
		// parseLocation; failure hides the marker, stops the spinner and shows a network-error
		// text.
		isDataFetched = false;

		// Creating volley request obj
		JsonArrayRequest req = new JsonArrayRequest(Url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d("VOLLEY ARRAY", response.toString());
						isDataFetched = true;
						parseLocation(response, tag);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("VOLLEY ARRAY",
								"Error: " + error.getMessage());
						hideMarker();
						isDataFetched = true;
						progressBar.setVisibility(ProgressBar.GONE);
						Toast.makeText(friendProfileContext,
								"Unable to retreive friends location.",
								Toast.LENGTH_LONG).show();
						lastupdatedTextView
								.setText("Unable to retreive friends location. Network Error");
					}
				});

		// Adding request to volley request queue

		int socketTimeout = 30000;// 30 seconds
		// The 30-second socket timeout equals the poll period; with retries a slow request can
		// span several ticks, which then skip because isDataFetched stays false.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);

		// The same tag is what onBackPressed and onDestroy cancel by.
		MyApp.getInstance().addToRequestQueue(req, tag);
	}

	// The below method Receives data that was fetched from the server
	// and send data to RecieveFriendLocation() method

	public void parseLocation(JSONArray response, String tag) {

		// Expects an array whose first object holds an integer response code. The OK code moves
		// the marker through receiveFriendLocation, or hides it when sharing is off, and then
		// shows the PIN; every other code and any exception hides the marker and sets a failure
		// text.
		try {
			JSONObject obj = response.getJSONObject(0);

			// The OK code stops the spinner at once, even if the location turns out unusable
			// below.
			if (obj.getInt("response") == SharedData.JSON_RESPONSE_OK) {

				progressBar.setVisibility(ProgressBar.GONE);
				// Get the user JSON Array from the response object
				JSONArray profileArray = new JSONArray(obj.getString("user"));

				// The user field arrives as a string holding JSON, so it was parsed a second time
				// into an array; only its first entry is read.
				System.out.println("Profile Array : "
						+ profileArray.getJSONObject(0));

				JSONObject profileObject = profileArray.getJSONObject(0);
				System.out.println("Visible : "
						+ profileObject.getString("visible"));

				String visbility = profileObject.getString("visible");

				// Only the exact string 1 counts as sharing on; any other value hides the marker.
				if (visbility.equals("1")) {

					// This inner catch handles a missing location field or unparsable lat or lon,
					// so the PIN below is still shown after a parse error.
					try {
						// Similarly, now take the friends Location array from
						// the obj object
						JSONArray profilelocArray = new JSONArray(
								obj.getString("location"));
						JSONObject profilelocObject = profilelocArray
								.getJSONObject(0);
						String lattitude = profilelocObject.getString("lat");
						String longitud = profilelocObject.getString("lon");
						// Coordinates arrive as strings; parseDouble throws on bad text, which the
						// inner catch turns into a parse-error message.
						double lat = Double.parseDouble(lattitude);
						double lng = Double.parseDouble(longitud);
						String lastUpdatedText = profileObject
								.getString("update");
						receiveFriendLocation(lat, lng, lastUpdatedText);

					} catch (Exception e) {

						hideMarker();
						lastupdatedTextView
								.setText("Unable to retreive friends location. Parse Error");
						e.printStackTrace();
					}

				} else {
					hideMarker();
					lastupdatedTextView
							.setText("This user has turned OFF his Location Sharing. Unable to fetch location");
				}

				// Now update the pinText to show the friend's PIN
				String pin = obj.getString("pin");
				// The PIN is shown whether or not the friend's location is visible.
				pinText.setText("Findru PIN: " + pin);

			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_FRIEND_NOT_EXIST) {
				// This code sets only the status text, with no toast, unlike the other failure
				// codes.
				hideMarker();
				progressBar.setVisibility(ProgressBar.GONE);
				lastupdatedTextView
						.setText("Unable to fetch location. You no longer exists in his friend list.");
			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_USER_NOT_EXIST) {
				hideMarker();
				progressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(friendProfileContext,
						"Unable to retreive friends location.",
						Toast.LENGTH_LONG).show();
				lastupdatedTextView
						.setText("Unable to retreive friends location. Parse Error");
			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_UNABLE_ERROR) {
				hideMarker();
				progressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(friendProfileContext,
						"Unable to retreive friends location.",
						Toast.LENGTH_LONG).show();
				lastupdatedTextView
						.setText("Unable to retreive friends location. Network Error");
			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_FRIEND_NOT_EXIST1) {
				hideMarker();
				progressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(friendProfileContext,
						"Unable to retreive friends location.",
						Toast.LENGTH_LONG).show();
				lastupdatedTextView
						.setText("Unable to retreive friends location. Network Error");
			} else {

				System.out.println("Error Encountered");
				hideMarker();
				progressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(friendProfileContext,
						"Unable to retreive friends location.",
						Toast.LENGTH_LONG).show();
				lastupdatedTextView
						.setText("Unable to retreive friends location. Network Error");
			}

		} catch (JSONException e) {
			// A malformed body, a missing field or an empty array lands in one of these two
			// catches, both with the same network-error result.
			e.printStackTrace();
			hideMarker();
			progressBar.setVisibility(ProgressBar.GONE);
			Toast.makeText(friendProfileContext,
					"Unable to retreive friends location.", Toast.LENGTH_LONG)
					.show();
			lastupdatedTextView
					.setText("Unable to retreive friends location. Network Error");

		} catch (Exception e) {

			e.printStackTrace();
			hideMarker();
			progressBar.setVisibility(ProgressBar.GONE);
			Toast.makeText(friendProfileContext,
					"Unable to retreive friends location.", Toast.LENGTH_LONG)
					.show();
			lastupdatedTextView
					.setText("Unable to retreive friends location. Network Error");
		}
	}

	// The below method handles sharing and unfriending operations
	// and parses respective responses received from the server
	// according to their unique tags

	public void shareAndUnfriend(String Url, final String shareAndUnfriendTag) {

		// Creating volley request obj
		JsonArrayRequest req = new JsonArrayRequest(Url,
				new Response.Listener<JSONArray>() {
					// shareAndUnfriend's tag selects the messages: unfriend and share get their
					// own failure toasts, any other tag only closes the dialog. Every path
					// dismisses loadingDialog, which the callers show before sending.
					@Override
					public void onResponse(JSONArray response) {
						Log.d("VOLLEY ARRAY", response.toString());
						parseResponse(response, shareAndUnfriendTag);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("VOLLEY ARRAY",
								"Error: " + error.getMessage());
						if (shareAndUnfriendTag.equals("unfriend")) {

							loadingDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"Unable to remove due to some error",
									Toast.LENGTH_LONG).show();
						} else if (shareAndUnfriendTag.equals("share")) {

							loadingDialog.dismiss();
							Toast.makeText(friendProfileContext,
									"Unable to send Location. Please try again later.",
									Toast.LENGTH_LONG).show();
						} else {
							loadingDialog.dismiss();
						}
					}
				});

		// Adding request to volley request queue

		int socketTimeout = 30000;// 30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(policy);

		// The tag also names the request in the queue, so onDestroy can cancel it through
		// unfriendTag or shareLocationTag.
		MyApp.getInstance().addToRequestQueue(req, shareAndUnfriendTag);
	}

	// The below method parses all request whose response tags are
	// received from sharing and unfriend operations

	public void parseResponse(JSONArray response, String shareAndUnfriendTag) {
		// Only the OK code changes anything beyond messages: for unfriend it removes the friend
		// from the friend list data and closes this screen. Every other code and any parse failure
		// gives the same tag-specific failure toast and closes the dialog.
		try {
			JSONObject obj = response.getJSONObject(0);

			if (obj.getInt("response") == SharedData.JSON_RESPONSE_OK) {

				if (shareAndUnfriendTag.equals("unfriend")) {

					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Friend removed successfully.", Toast.LENGTH_LONG)
							.show();

					// We also need to update the friendRowItems and
					// Friend List Array and Notify adapter

					int i;
					// Drops rows whose image ID equals friendID from the static row list kept by
					// FriendListFragment.
					for (i = 0; i < FriendListFragment.friendsRowItems.size(); i++) {
						if (FriendListFragment.friendsRowItems.get(i)
								.getImageId().equals(friendID)) {
							FriendListFragment.friendsRowItems.remove(i);
						}
					}

					// The friend list exists only when this screen was opened from Friends.
					if (FriendListFragment.friendsAdapter != null) {
						for (i = 0; i < FriendListAdapter.list.size(); i++) {
							if (FriendListAdapter.list.get(i).getImageId()
									.equals(friendID)) {
								FriendListAdapter.list.remove(i);
							}
						}

						// Refreshes the visible list after its backing list changed.
						FriendListFragment.friendsAdapter.notifyDataSetChanged();
					}

					// With no rows left, the list screen shows its empty-list message.
					if (FriendListFragment.friendsRowItems.size() == 0) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								String msg = "You don't have any friends in your list";
								FriendListFragment.showFriendListMessage(msg);
							}
						});
					}
					// The friend is gone, so this screen closes after updating the list.
					friendProfileActivity.finish();
				} else if (shareAndUnfriendTag.equals("share")) {
					loadingDialog.dismiss();
					Toast.makeText(friendProfileContext,
							"Your location sent successfully.",
							Toast.LENGTH_LONG).show();
				} else {

					loadingDialog.dismiss();
				}

			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_FRIEND_NOT_EXIST) {
				if (shareAndUnfriendTag.equals("unfriend")) {

					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Unable to remove due to some error",
							Toast.LENGTH_LONG).show();
				} else if (shareAndUnfriendTag.equals("share")) {
					loadingDialog.dismiss();
					Toast.makeText(friendProfileContext,
							"Unable to send Location. Please try again later.",
							Toast.LENGTH_LONG).show();
				} else {

					loadingDialog.dismiss();
				}
			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_USER_NOT_EXIST) {

				if (shareAndUnfriendTag.equals("unfriend")) {

					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Unable to remove due to some error",
							Toast.LENGTH_LONG).show();
				} else if (shareAndUnfriendTag.equals("share")) {
					loadingDialog.dismiss();
					Toast.makeText(friendProfileContext,
							"Unable to send Location. Please try again later.",
							Toast.LENGTH_LONG).show();
				} else {

					loadingDialog.dismiss();
				}
			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_UNABLE_ERROR) {

				if (shareAndUnfriendTag.equals("unfriend")) {

					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Unable to remove due to some error",
							Toast.LENGTH_LONG).show();
				} else if (shareAndUnfriendTag.equals("share")) {
					loadingDialog.dismiss();
					Toast.makeText(friendProfileContext,
							"Unable to send Location. Please try again later.",
							Toast.LENGTH_LONG).show();
				} else {

					loadingDialog.dismiss();
				}
			} else if (obj.getInt("response") == SharedData.JSON_RESPONSE_FRIEND_NOT_EXIST1) {

				if (shareAndUnfriendTag.equals("unfriend")) {

					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Unable to remove due to some error",
							Toast.LENGTH_LONG).show();
				} else if (shareAndUnfriendTag.equals("share")) {
					loadingDialog.dismiss();
					Toast.makeText(friendProfileContext,
							"Unable to send Location. Please try again later.",
							Toast.LENGTH_LONG).show();
				} else {

					loadingDialog.dismiss();
				}
			} else {
				System.out.println("Error Encountered");
				if (shareAndUnfriendTag.equals("unfriend")) {

					loadingDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Unable to remove due to some error",
							Toast.LENGTH_LONG).show();
				} else if (shareAndUnfriendTag.equals("share")) {
					loadingDialog.dismiss();
					Toast.makeText(friendProfileContext,
							"Unable to send Location. Please try again later.",
							Toast.LENGTH_LONG).show();
				} else {

					loadingDialog.dismiss();
				}
			}

		} catch (JSONException je) {

			je.printStackTrace();

			if (shareAndUnfriendTag.equals("unfriend")) {

				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"Unable to remove due to some error", Toast.LENGTH_LONG)
						.show();
			} else if (shareAndUnfriendTag.equals("share")) {
				loadingDialog.dismiss();
				Toast.makeText(friendProfileContext,
						"Unable to send Location. Please try again later.",
						Toast.LENGTH_LONG).show();
			} else {

				loadingDialog.dismiss();
			}

		} catch (Exception e) {

			e.printStackTrace();
			if (shareAndUnfriendTag.equals("unfriend")) {

				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"Unable to remove due to some error", Toast.LENGTH_LONG)
						.show();
			} else if (shareAndUnfriendTag.equals("share")) {
				loadingDialog.dismiss();
				Toast.makeText(friendProfileContext,
						"Unable to send Location. Please try again later.",
						Toast.LENGTH_LONG).show();
			} else {

				loadingDialog.dismiss();
			}
		}
	}

	// The below method initializes google map

	public void setupMap() {

		// Prepares the map once: normal tiles, the custom info window, the friend marker at 0,0
		// until a poll moves it, and a click handler that fills the snippet with a looked-up
		// address.
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));

		// The placeholder snippet is replaced on click by a waiting text or a status message.
		friendPosition = googleMap.addMarker(new MarkerOptions()
				.title("My Location").snippet("Sitting at office")
				.position(new LatLng(0, 0)));
		// The new marker is handed to AddMarker together with the friend's ID, this activity and
		// the picture options.
		new AddMarker(friendPosition, friendID, FriendProfile.this, options);

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {

				// Geocoder.isPresent exists from API 9 on, hence the version guard; below 9 the
				// lookup is tried directly.
				if (Build.VERSION.SDK_INT >= 9 && !Geocoder.isPresent()) {
					Toast.makeText(getApplicationContext(),
							"Geocoder Not Available", Toast.LENGTH_LONG).show();
					marker.setSnippet("Geocoder not available on your device.");
				} else {
					InternetConnectionCheck icc = new InternetConnectionCheck(
							friendProfileContext) {

						@Override
						public void beforeCheck() {
							// The waiting text shows before the connectivity result arrives.
							marker.setSnippet("Please wait... getting address");
							marker.showInfoWindow();
						}

						@Override
						public void afterCheck(Boolean result) {
							if (result) {
								GetAddressTask addr = new GetAddressTask(
										FriendProfile.friendProfileContext,
										marker);
								// GetAddressTask receives the marker itself and is given the
								// marker's position to look up.
								addr.execute(marker.getPosition());
							} else {

								marker.setSnippet("Internet Connection not available");
								marker.showInfoWindow();

							}
						}
					};
					icc.execute();
				}
				// Returning false keeps the map's default click behavior, which centers on the
				// marker and opens its info window.
				return false;

			}
		});
	}

	// Called when the activity is started again with a new friend's details

	@Override
	protected void onNewIntent(Intent intent) {

		// Reuses this screen for another friend: swaps ID and name, reloads both pictures and
		// replaces the marker with a fresh one at 0,0. Resetting isFriendMapZoomed lets the next
		// poll, whose URL reads the new friendID, zoom to the new friend.
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();

		if (extras != null) {
			isFriendMapZoomed = false;
			friendID = extras.getString("friendId");
			friendName = extras.getString("friendName");

			nameText.setText(friendName);
			UpdateProfilePic(profilePictureSlider);
			UpdateProfilePic(profilePictureView);

			if (friendPosition != null) {
				// Removing the old marker keeps the previous friend's position off the map until
				// the new friend's location arrives.
				friendPosition.remove();
				friendPosition = null;
				friendPosition = googleMap.addMarker(new MarkerOptions()
						.title("My Location").snippet("Sitting at office")
						.position(new LatLng(0, 0)));

				new AddMarker(friendPosition, friendID,
						FriendProfile.this, options);
			}

		}
	}

	// This method Receives co-ordinates and Update time
	// and update their respective TextView and marker

	public void receiveFriendLocation(double lat, double lng,
			String lastUpdatedText) {
		// The first call stops the spinner, animates to zoom 16 on the friend and shows the
		// recenter button; later calls only move the marker and update the text, leaving the
		// camera where the user put it. A null update text shows an error text instead.
		unHideMarker();
		friendPosition.setPosition(new LatLng(lat, lng));

		if (!isFriendMapZoomed) {
			progressBar.setVisibility(ProgressBar.INVISIBLE);
			cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat, lng)).zoom(16.0f).build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			myLocationButtonView.setVisibility(View.VISIBLE);
			isFriendMapZoomed = true;
		}

		if (lastUpdatedText != null) {
			lastupdatedTextView.setText("Last Updated on: " + lastUpdatedText);
		} else {
			lastupdatedTextView.setText("Error in fetching Data");
		}

	}

	// This Method is to hide marker if
	// 1) If the friend not exists
	// 2) If the friend has turned his location off
	// 3) If any error occurs

	public void hideMarker() {
		// Hiding the slide button and locking the drawer closed keeps the user from opening menu
		// actions that read the marker's position while that position is not a fetched one.
		friendPosition.setVisible(false);
		slideButton.setVisibility(View.INVISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	// This Method is to unhide marker if found otherwise
	public void unHideMarker() {
		// Reverses hideMarker once a location has been placed.
		friendPosition.setVisible(true);
		slideButton.setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	// -------------------------- Slider Menu Functionalities ----------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.friend_profile, menu);
		return true;
	}

	/**
	 * Gives the drawer toggle first claim on the item; action_settings is consumed with no action
	 * and any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_settings:
				break;
			default:
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Runs the drawer action for the tapped position; the user can only open the drawer while the
	 * marker is shown, so friendPosition holds a fetched position here.
	 */
	public class FriendSliderItemOnClick implements AdapterView.OnItemClickListener {

		/**
		 * Values must equal each title's index in drawerTitles, e.g. Send Location is index 2.
		 */
		private static final int FIND_ROUTE = 1;
		private static final int MAP_VIEW = 3;
		private static final int SEND_LOCATION = 2;
		private static final int TIMELINE = 4;
		private static final int UNFRIEND = 5;
		private static final int NEARBY_PLACE = 0;

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			switch (position) {
			case NEARBY_PLACE:

				// Flurry Analytics
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Name", sharedStorage.getUsername());
				articleParams.put("ID", sharedStorage.getFacebookId());
				articleParams.put("Frd_Name", friendName);
				articleParams.put("Frd_ID", friendID);
				FlurryAgent.logEvent("Friend_Nearby", articleParams);

				// Nearby Places searches around the friend, so the friend's position and identity
				// are sent under the my-prefixed keys.
				Intent intent = new Intent(FriendProfile.friendProfileActivity,
						NearbyActivity.class);
				intent.putExtra("myLat", friendPosition.getPosition().latitude);
				intent.putExtra("myLng",
						friendPosition.getPosition().longitude);
				intent.putExtra("myId", friendID);
				intent.putExtra("myName", friendName);
				startActivity(intent);

				break;
			case FIND_ROUTE:

				// Needs the bound service for the user's own position; while s is null the tap
				// does nothing.
				if (s != null) {

					// Flurry Analytics
					Map<String, String> routeParams = new HashMap<String, String>();
					routeParams.put("Name", sharedStorage.getUsername());
					routeParams.put("ID", sharedStorage.getFacebookId());
					routeParams.put("Frd_Name", friendName);
					routeParams.put("Frd_ID", friendID);
					FlurryAgent.logEvent("Friend_Find_Route", routeParams);

					Intent newIntent = new Intent(
							FriendProfile.friendProfileActivity,
							FindRoute.class);
					newIntent.putExtra("myLat", s.getCurrentLocation().latitude);
					newIntent.putExtra("myLng",
							s.getCurrentLocation().longitude);
					newIntent.putExtra("myId", sharedStorage.getFacebookId());
					newIntent.putExtra("friendLat",
							friendPosition.getPosition().latitude);
					newIntent.putExtra("friendLng",
							friendPosition.getPosition().longitude);
					newIntent.putExtra("friendId", friendID);
					FriendProfile.friendProfileActivity.startActivity(newIntent);
				}
				break;
			case SEND_LOCATION:

				// Sharing goes through a confirmation dialog; the request is built only inside
				// onAccept, after the user accepts.
				Bundle b = new Bundle();
				b.putString("permissionHeading", "Sharing Location");
				b.putString("permissionMessage",
						"Are you sure you want to send your location to "
								+ friendName + "?");
				FriendPermissionDialog permissionDialog = new FriendPermissionDialog();
				permissionDialog.onAccept = new Runnable() {

					@Override
					public void run() {

						// s is checked when the user accepts, not when the dialog opened.
						if (s != null) {
							// The user's position is read at accept time and sent with the friend
							// and user IDs as query parameters, each encoded by
							// appendQueryParameter.
							LatLng yourLocation = s.getCurrentLocation();

							// Creating URL String
							String Url = Uri
									.parse(SharedData.SERVER_LINK
											+ "shareLocation.php?")
									.buildUpon()
									.appendQueryParameter("frd_id", friendID)
									.appendQueryParameter("fb_id",
											sharedStorage.getFacebookId())
									.appendQueryParameter("lat",
											yourLocation.latitude + "")
									.appendQueryParameter("lon",
											yourLocation.longitude + "")
									.build().toString();

							Bundle b = new Bundle();
							b.putBoolean("showLoading", true);
							b.putString("headingText", "Please Wait...");
							b.putString("messageText", "Sending your location to "
									+ friendName + ".");
							// Not cancelable, so only parseResponse or the error listener closes
							// it.
							loadingDialog = new LoadingDialog();
							loadingDialog.setArguments(b);
							loadingDialog.setCancelable(false);
							loadingDialog.show(fm, "loadingDialog");
							// Recording the tag lets onDestroy cancel this request.
							shareLocationTag = "share";

							// Flurry Analytics
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("Name", sharedStorage.getUsername());
							articleParams.put("ID", sharedStorage.getFacebookId());
							articleParams.put("Frd_Name", friendName);
							articleParams.put("Frd_ID", friendID);
							FlurryAgent.logEvent("Location_Share_To_Friend",
									articleParams);

							// Calling Volley and parse it
							shareAndUnfriend(Url, "share");
						} else {
							// Without the service nothing is sent; this error dialog, unlike the
							// loading one, is left cancelable.
							Bundle b = new Bundle();
							b.putBoolean("showLoading", false);
							b.putString("headingText", "Error");
							b.putString("messageText",
									"Unable to retreive your location. Please restart your application and try again later.");
							loadingDialog = new LoadingDialog();
							loadingDialog.setArguments(b);
							loadingDialog.show(fm, "loadingDialog");
						}
					}

				};
				permissionDialog.setArguments(b);
				permissionDialog.setCancelable(false);
				permissionDialog.show(fm, "permissionDialog");

				break;
			case MAP_VIEW:
				MapViewDialog mapViewDialog = new MapViewDialog();
				mapViewDialog.setInstance(googleMap, mDrawerLayout, drawerView);
				mapViewDialog.show(fm, "mapViewDialog");
				break;
			case TIMELINE:

				// Timeline opens for the friend, not for the user.
				Intent timeLineIntent = new Intent(
						FriendProfile.friendProfileActivity,
						UserTimeLineActivity.class);
				timeLineIntent.putExtra("fb_id", friendID);
				timeLineIntent.putExtra("fb_name", friendName);

				startActivity(timeLineIntent);
				break;
			case UNFRIEND:

				// Unfriend mirrors Send Location: confirm first, then the URL with both IDs and
				// both names is built and sent in onAccept.
				Bundle c = new Bundle();
				c.putString("permissionHeading", "Remove Friend");
				c.putString("permissionMessage", "Are you sure you want to remove "
						+ friendName + " from your friend list?");
				FriendPermissionDialog removePermissionDialog = new FriendPermissionDialog();
				removePermissionDialog.onAccept = new Runnable() {

					@Override
					public void run() {
						// Creating URL String
						String Url = Uri
								.parse(SharedData.SERVER_LINK
										+ "unfriend.php?")
								.buildUpon()
								.appendQueryParameter("frd_id", friendID)
								.appendQueryParameter("fb_id",
										sharedStorage.getFacebookId())
								.appendQueryParameter("fb_name",
										sharedStorage.getUsername())
								.appendQueryParameter("frd_name", friendName)
								.build().toString();

						Bundle c = new Bundle();
						c.putBoolean("showLoading", true);
						c.putString("headingText", "Please Wait...");
						c.putString("messageText", "Removing " + friendName
								+ " from your list.");
						// Cannot be cancelled; parseResponse or the error listener dismisses it,
						// and on success the screen finishes.
						loadingDialog = new LoadingDialog();
						loadingDialog.setArguments(c);
						loadingDialog.setCancelable(false);
						loadingDialog.show(fm, "loadingDialog");
						unfriendTag = "unfriend";

						// Flurry Analytics
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Name", sharedStorage.getUsername());
						articleParams.put("ID", sharedStorage.getFacebookId());
						articleParams.put("Frd_Name", friendName);
						articleParams.put("Frd_ID", friendID);
						FlurryAgent.logEvent("Friend_UnFriend", articleParams);

						// Calling Volley and parse it
						shareAndUnfriend(Url, "unfriend");

					}

				};
				removePermissionDialog.setArguments(c);
				removePermissionDialog.setCancelable(false);
				removePermissionDialog.show(fm, "permissionDialog");
				break;
			default:
				break;
			}
		}
	}

	// Only a public static Fragment class can be shown, so the dialog runs the action it is given.
	public static class FriendPermissionDialog extends PermissionDialog {
		/**
		 * Must be set before the dialog is shown; acceptClicked dismisses the dialog first and
		 * then runs it in the same call.
		 */
		Runnable onAccept;

		@Override
		public void cancelClicked() {
			dismiss();
		}

		@Override
		public void acceptClicked() {
			dismiss();
			onAccept.run();
		}
	}

	/**
	 * Drawer toggle whose callbacks rebuild the options menu on open and close and drag the main
	 * content along with the drawer.
	 */
	public class FriendProfileDrawerToggle extends ActionBarDrawerToggle {

		public FriendProfileDrawerToggle(Activity activity,
				DrawerLayout drawerLayout, int drawerImageRes,
				int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, drawerImageRes,
					openDrawerContentDescRes, closeDrawerContentDescRes);

		}

		public void onDrawerClosed(View view) {
			supportInvalidateOptionsMenu();
		}

		public void onDrawerOpened(View drawerView) {
			supportInvalidateOptionsMenu();
		}

		// On drawer slide, move the main content view along with the drawer
		public void onDrawerSlide(View drawerView, float slideOffset) {

			// Drives the slide effects from slideOffset, 0 closed to 1 open. With a 600 px drawer
			// at offset 0.5, content and slide button shift 300 px, the arrow turns 0.5 * 180 = 90
			// degrees and the shade alpha is 90 of 255.
			super.onDrawerSlide(drawerView, slideOffset);
			sliderOffsetRotate = slideOffset * 180.0f;

			alphaValue = (int) (slideOffset * 180.0f);
			semiTransparentLayer.setBackgroundColor(Color.argb(alphaValue, 00,
					00, 00));
			// Translation and view rotation need API 11; this branch uses them only above 11, and
			// otherwise margins move the views and a rotated drawable turns the arrow.
			if (Build.VERSION.SDK_INT > 11) {
				mainView.setTranslationX(drawerView.getWidth() * slideOffset);
				slideButton
						.setTranslationX(drawerView.getWidth() * slideOffset);
				sliderArrow.setRotation(sliderOffsetRotate);
			} else {
				// The left margin pushes the view right while the equal negative right margin
				// keeps its width, e.g. +300 and -300 at the example offset.
				mainViewParams.leftMargin = (int) (drawerView.getWidth() * slideOffset);
				mainViewParams.rightMargin = (int) -(drawerView.getWidth() * slideOffset);
				mainView.setLayoutParams(mainViewParams);
				slideButtonParams.leftMargin = (int) (drawerView.getWidth() * slideOffset);
				slideButtonParams.rightMargin = (int) -(drawerView.getWidth() * slideOffset);
				slideButton.setLayoutParams(slideButtonParams);
				// getBitmap returns the unrotated source bitmap even from a drawable made by
				// getRotateDrawable, so each rotation starts from the original and does not add up
				// across slides.
				rotateBitmap = ((BitmapDrawable) sliderArrow.getDrawable())
						.getBitmap();
				sliderArrow
						.setImageDrawable(getRotateDrawable(rotateBitmap,
								sliderOffsetRotate));
			}
			// Brings the drawer back on top of the shifted content and forces a redraw at the new
			// positions.
			mDrawerLayout.bringChildToFront(drawerView);
			mDrawerLayout.requestLayout();
			mDrawerLayout.invalidate();

		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's indicator with the drawer's restored open or closed state.
		mDrawerToggle.syncState();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);

	}

	/**
	 * Wraps a bitmap in a drawable that rotates the canvas by the angle around the bitmap's
	 * center; save and restore keep the rotation from affecting later drawing on the same canvas.
	 */
	Drawable getRotateDrawable(final Bitmap b, final float angle) {
		final BitmapDrawable drawable = new BitmapDrawable(getResources(), b) {
			@Override
			public void draw(final Canvas canvas) {
				canvas.save();
				canvas.rotate(angle, b.getWidth() / 2, b.getHeight() / 2);
				super.draw(canvas);
				canvas.restore();
			}
		};
		return drawable;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {

		super.onStop();
		// Ends the analytics session opened in onCreate.
		FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onDestroy() {

		// Cancels any queued profile, unfriend and share requests by tag so their listeners do not
		// run against a destroyed screen, then stops polling and unbinds the same way as onPause.
		if (profileTag != null) {
			MyApp.getInstance().getRequestQueue().cancelAll(profileTag);
		}

		if (unfriendTag != null) {
			MyApp.getInstance().getRequestQueue().cancelAll(unfriendTag);
		}

		if (shareLocationTag != null) {
			MyApp.getInstance().getRequestQueue().cancelAll(shareLocationTag);
		}

		if (timer != null && doAsynchronousTask != null) {
			System.out.println("onDestroy If111");
			timer.cancel();
			doAsynchronousTask.cancel();
			timer = null;
			doAsynchronousTask = null;
		}

		if (isFriendActivityBounded) {
			System.out.println("onDestroy If222");
			unbindService(mConnection);
			isFriendActivityBounded = false;
		}

		// googleMap is static, so it is cleared to drop this screen's map after destruction; the
		// tag fields are reset with it.
		googleMap = null;
		navDrawerItems.clear();
		adapter = null;
		mDrawerToggle = null;
		profileTag = null;
		shareLocationTag = null;
		unfriendTag = null;
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {

		// Back first closes an open drawer and stays on this screen.
		if (mDrawerLayout.isDrawerOpen(drawerView)) {
			mDrawerLayout.closeDrawer(drawerView);
			return;
		} else {
			// Leaving cancels pending profile polls and resets the static zoom flag.
			MyApp.getInstance().getRequestQueue().cancelAll("profile");
			isFriendMapZoomed = false;
			// When push is set, ProfileActivity is started first so leaving lands on it.
			if (push) {
				Intent i = new Intent(friendProfileActivity, ProfileActivity.class);
				startActivity(i);
			}
			super.onBackPressed();
		}

	}
}
