/*
 * Shows a full-screen map with a marker for the user and one for a friend, placed from coordinates
 * and IDs in the launching intent's extras, then asks for driving directions between them once a
 * connectivity check succeeds. findDirections hands a parameter map to GetDirectionsAsyncTask
 * along with this activity; handleGetDirectionsResult then reads step text, distance and duration
 * from static fields of GMapV2Direction, fills the list and draws the route, while
 * errorFindingRoute shows a failure message instead. A bottom drawer holding the step list slides
 * in and out, guarded by the isDrawerOpen and isAnimationRunning flags that the two buttons and
 * the back key share.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.briveria.adapters.FindRouteAdapter;
import com.briveria.others.AddMarker;
import com.briveria.others.GMapV2Direction;
import com.briveria.others.GetDirectionsAsyncTask;
import com.briveria.others.InternetConnectionCheck;
import com.briveria.others.InternetDialog;
import com.briveria.others.TransparentSupportMapFragment;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.briveria.utils.StartAppAdData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindRoute extends ActionBarActivity {
	// Views
	Button sliderOpenButton;
	Button sliderCloseButton;
	TextView errorText;
	/**
	 * Static, so it holds the bar of the most recently created instance; it is shown while
	 * connectivity is checked and hidden on a route result, a failure, or no connection.
	 */
	public static ProgressBar progressBar;
	RelativeLayout directionsDrawer;
	TextView distanceText;
	TextView durationText;
	DisplayImageOptions options;

	// Adapter
	private FindRouteAdapter findRouteAdapter;

	// Animation
	TranslateAnimation translateAnimationshow;
	AnimationSet animation1show;
	AlphaAnimation alphaAnimationshow;

	// Lists
	private ListView directionList;

	/**
	 * Static and assigned in onCreate, so it refers to the map of the latest instance; the route
	 * polyline is added to it.
	 */
	public static GoogleMap googleMap;

	// Marker
	public Marker myPosition;
	public Marker friendPosition;

	// Camera
	public static CameraPosition cameraPosition;

	/**
	 * Empty unless the intent extras supply an ID; each ID is passed to AddMarker with its marker.
	 */
	public String myId = "";
	public String friendId = "";

	// Context
	Context findRouteContext;

	// Activity
	Activity findRouteActivity;

	// Lat-longs
	double myLat;
	double myLng;
	double friendLat;
	double friendLng;

	// Booleans
	boolean isRouteMapZoomed = false;
	/**
	 * Set as soon as a toggle starts, not when its animation ends, so it holds the target state
	 * while the drawer is still moving.
	 */
	boolean isDrawerOpen = false;
	/**
	 * True from onAnimationStart to onAnimationEnd; the buttons and back key ignore drawer
	 * requests while it is set.
	 */
	boolean isAnimationRunning = false;
	
	private StartAppAdData startAppAdData;
	SharedStorage sharedStorage;

	// Constants
	public static final int OPENDRAWER = 1;
	public static final int CLOSEDRAWER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen window plus the hidden action bar below leave the whole screen to the map.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_find_route);
		getSupportActionBar().hide();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this);

		findRouteContext = this;
		findRouteActivity = this;
		
		sharedStorage = SharedStorage.getInstance(findRouteContext);
		startAppAdData = StartAppAdData.getInstance(FindRoute.this
				.getApplicationContext());

		// Used by AddMarker to load each marker's image: the thumbnail drawable stands in while
		// loading, for an empty URI, or on failure, and every loaded bitmap is center-cropped to
		// 50x50 before being rounded.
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
						return AddMarker.getRoundedBitmap(ThumbnailUtils
								.extractThumbnail(bmp, 50, 50));
					}
				}).build();

		// Tags the Find_Route analytics event with the stored username and Facebook ID.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());

		FlurryAgent.logEvent("Find_Route", articleParams);

		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

		directionsDrawer = (RelativeLayout) findViewById(R.id.instructionsView);

		progressBar = (ProgressBar) findViewById(R.id.findRouteProgressBar);
		distanceText = (TextView) findViewById(R.id.distanceTextEdit);
		distanceText.setTypeface(tf);
		durationText = (TextView) findViewById(R.id.durationTextEdit);
		durationText.setTypeface(tf);
		errorText = (TextView) findViewById(R.id.errorText);
		errorText.setTypeface(tf);
		errorText.setVisibility(View.INVISIBLE);

		sliderOpenButton = (Button) findViewById(R.id.sliderOpen);
		sliderCloseButton = (Button) findViewById(R.id.sliderClose);

		sliderOpenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the drawer is closed and idle; the button hides itself at once,
				// and onAnimationEnd shows it again only once the drawer is closed.
				if (!isAnimationRunning && !isDrawerOpen) {
					directionDrawerToggle(OPENDRAWER);
					sliderOpenButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		sliderCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the drawer is open and idle.
				if (!isAnimationRunning && isDrawerOpen) {
					directionDrawerToggle(CLOSEDRAWER);
				}
			}
		});

		// Info get from previous Activity
		Bundle extras = getIntent().getExtras();
		// Without extras all four coordinates stay 0.0 and both IDs stay empty, so the markers,
		// camera and route request all use the point 0,0.
		if (extras != null) {
			myLat = extras.getDouble("myLat");
			myLng = extras.getDouble("myLng");
			myId = extras.getString("myId");

			friendLat = extras.getDouble("friendLat");
			friendLng = extras.getDouble("friendLng");
			friendId = extras.getString("friendId");
		}

		// map
		TransparentSupportMapFragment mapFragment = (TransparentSupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		googleMap = mapFragment.getMap();
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Both markers share the same title and snippet text.
		friendPosition = googleMap.addMarker(new MarkerOptions()
				.title("My Location").snippet("Sitting at office")
				.position(new LatLng(friendLat, friendLng)));

		new AddMarker(friendPosition, friendId, FindRoute.this, options);

		myPosition = googleMap.addMarker(new MarkerOptions()
				.title("My Location").snippet("Sitting at office")
				.position(new LatLng(myLat, myLng)));
		new AddMarker(myPosition, myId, FindRoute.this, options);

		// beforeCheck shows the progress bar and a toast; afterCheck starts a driving-mode route
		// request on success, otherwise it shows the error text, hides the progress bar and opens
		// InternetDialog.
		InternetConnectionCheck icc = new InternetConnectionCheck(this) {
			@Override
			public void beforeCheck() {
				progressBar.setVisibility(View.VISIBLE);
				Toast.makeText(findRouteContext, "Finding Route. Please Wait...",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void afterCheck(Boolean result) {
				if (result) {
					findDirections(myLat, myLng, friendLat, friendLng,
							"driving");
				} else {
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("No Internet connection.");
					progressBar.setVisibility(View.INVISIBLE);
					FragmentManager fm = getSupportFragmentManager();
					InternetDialog internetDialog = new InternetDialog();
					internetDialog.show(fm, "internetDialog");
				}
			}
		};
		icc.execute();

		// Returning true consumes the click, so the map's default behavior of centering on the
		// marker and opening its info window does not happen.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				return true;
			}
		});

		// The flag is false on every new instance, so the camera animates to the user's own
		// position at zoom 16 once per creation.
		if (!isRouteMapZoomed) {
			cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(myLat, myLng)).zoom(16).build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			isRouteMapZoomed = true;
		}

		directionList = (ListView) findViewById(R.id.directionList);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		//Interstital Ad
		SharedData.interstitalAd(findRouteActivity, findRouteContext);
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
		getMenuInflater().inflate(R.menu.find_route, menu);
		return true;
	}

	public void handleGetDirectionsResult(
			ArrayList<LatLng> directionPoints) {
		// Expects GMapV2Direction's static step list, distance and duration to be filled before
		// this is called.
		progressBar.setVisibility(View.INVISIBLE);
		findRouteAdapter = new FindRouteAdapter(findRouteContext,
				GMapV2Direction.listDirectionText);

		directionList.setAdapter(findRouteAdapter);

		distanceText.setText(GMapV2Direction.distance);
		durationText.setText(GMapV2Direction.duration);

		// A 10-pixel line in the given color; points are joined in list order, so an empty list
		// adds a polyline with nothing to draw.
		PolylineOptions rectLine = new PolylineOptions().width(10).color(
				Color.parseColor("#30b4ff"));

		for (int i = 0; i < directionPoints.size(); i++) {
			rectLine.add(directionPoints.get(i));
		}
		googleMap.addPolyline(rectLine);
	}

	public void errorFindingRoute() {
		Toast.makeText(findRouteActivity, "Unable to find Route.",
				Toast.LENGTH_LONG).show();
		progressBar.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.VISIBLE);
		errorText.setText("Unable to find route.");
	}

	public void findDirections(double fromPositionDoubleLat,
			double fromPositionDoubleLong, double toPositionDoubleLat,
			double toPositionDoubleLong, String mode) {
		// Coordinates go in as decimal strings via String.valueOf, for example 12.5 becomes
		// "12.5", under the keys GetDirectionsAsyncTask reads.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_current_lat",
				String.valueOf(fromPositionDoubleLat));
		map.put("user_current_long",
				String.valueOf(fromPositionDoubleLong));
		map.put("destination_lat",
				String.valueOf(toPositionDoubleLat));
		map.put("destination_long",
				String.valueOf(toPositionDoubleLong));
		map.put("directions_mode", mode);

		GetDirectionsAsyncTask asyncTask = new GetDirectionsAsyncTask(this);
		asyncTask.execute(map);
	}

	/**
	 * Callers pass OPENDRAWER or CLOSEDRAWER. Y deltas are fractions of the drawer's own height:
	 * opening moves it from 1.0, one full height below its place, to 0, and closing moves it from
	 * 0 to 1.0.
	 */
	public void directionDrawerToggle(int choice) {
		if (choice == OPENDRAWER) {
			translateAnimationshow = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
		} else if (choice == CLOSEDRAWER) {
			translateAnimationshow = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
		}

		// A decelerate factor of 2 slows the slide sharply toward the end; the set lasts 1000 ms
		// and fillAfter keeps the final offset.
		translateAnimationshow.setInterpolator(new DecelerateInterpolator(2));

		animation1show = new AnimationSet(false);
		animation1show.addAnimation(translateAnimationshow);

		animation1show.setDuration(1000);
		animation1show.setFillAfter(true);

		animation1show.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationRunning = false;
				// isDrawerOpen already holds the target state, so the open button returns only
				// after a close.
				if (!isDrawerOpen) {
					sliderOpenButton.setVisibility(View.VISIBLE);
				}
			}
		});

		directionsDrawer.startAnimation(animation1show);
		// Handling visibility of layout after animation.
		if (choice == OPENDRAWER) {
			isDrawerOpen = true;
			directionList.setVisibility(View.VISIBLE);
			directionsDrawer.setVisibility(View.VISIBLE);
		} else if (choice == CLOSEDRAWER) {
			isDrawerOpen = false;
			directionList.setVisibility(View.GONE);
			directionsDrawer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// While an animation runs, or when the drawer is closed, back falls through to the default
		// behavior.
		if (!isAnimationRunning && isDrawerOpen) {
			directionDrawerToggle(CLOSEDRAWER);
		} else {
			super.onBackPressed();
		}
	}
}
