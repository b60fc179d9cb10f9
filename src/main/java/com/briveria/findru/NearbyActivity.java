/*
 * Shows the user's own marker on a map, fetches places within 500 m of it in the background, and
 * lists them both as map markers and in a slide-up drawer. onCreate reads the position from the
 * launching intent and places the user's marker. It then runs a connectivity check; on success it
 * starts NearbyPlaces, whose onPostExecute parses the JSON into nearbyPlaceItems and calls
 * showAllMarkers. showAllMarkers rebuilds otherMarkers in the same order as the list, so a tapped
 * row's index also picks its marker. The drawer state changes only in directionDrawerToggle, and
 * callers use isAnimationRunning and isDrawerOpen to avoid overlapping slides.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.AdapterView;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.briveria.adapters.NearbyAdapter;
import com.briveria.adapters.NearbyInfoAdapter;
import com.briveria.others.AddMarker;
import com.briveria.others.GetAddressTask;
import com.briveria.others.InternetConnectionCheck;
import com.briveria.others.InternetDialog;
import com.briveria.others.NearbyItems;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyActivity extends ActionBarActivity {

	// For Views
	public static final int OPENDRAWER = 1;
	/**
	 * Choice codes for directionDrawerToggle; every caller shown passes one of these two.
	 */
	public static final int CLOSEDRAWER = 2;

	Button sliderOpenButton, sliderCloseButton;

	RelativeLayout directionsDrawer;

	TranslateAnimation translateAnimationshow;

	AnimationSet animation1show;

	AlphaAnimation alphaAnimationshow;

	Context nearbyContext;

	Activity nearbyActivity;

	/**
	 * isDrawerOpen is flipped inside directionDrawerToggle right after the slide starts.
	 * isAnimationRunning is true between the animation's start and end callbacks, and every toggle
	 * caller checks it, so a tap during the one-second slide is ignored.
	 */
	boolean isDrawerOpen = false, isAnimationRunning = false;

	private ListView nearbyList;

	/**
	 * Filled from the launching intent; without extras both stay 0.0, which puts the user's marker
	 * at latitude 0, longitude 0.
	 */
	double myLat, myLng;

	private NearbyAdapter nearbyAdapter;

	/**
	 * The static fields are shared by all instances of this activity and are reassigned in each
	 * onCreate.
	 */
	public static GoogleMap googleMap;

	/**
	 * Parallel to nearbyPlaceItems: index i holds the marker for item i. NearbySliderItemOnClick
	 * depends on this to open the info window for the tapped row.
	 */
	Marker[] otherMarkers;

	public Marker myPosition;

	/**
	 * userName is also the title of the user's marker, and the marker-click handler compares
	 * titles against it to recognise that marker.
	 */
	public String myId = "", userName = "";

	public static CameraPosition cameraPosition;

	public ArrayList<NearbyItems> nearbyPlaceItems;

	public static ProgressBar progressBar;

	public static TextView infoHead;

	/**
	 * Set after the first camera animation, so later calls to showAllMarkers keep the user's
	 * current zoom and pan.
	 */
	boolean isNearbyMapZoomed = false;

	TextView errorText;

	NearbySliderItemOnClick nearbyItemClickListener;

	// Image Loading
	DisplayImageOptions options;
	
	// Shared Data
	SharedStorage sharedStorage;

	private StartAppAdData startAppAdData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is full-screen and the action bar is hidden, so the map and drawer take the
		// whole display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_nearby);
		getSupportActionBar().hide();
		FlurryAgent.onStartSession(this);
		nearbyActivity = this;
		nearbyContext = this;
		sharedStorage = SharedStorage.getInstance(nearbyContext);
		startAppAdData = StartAppAdData.getInstance(getApplicationContext());
		// UIL
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.thumbnail) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.thumbnail) // resource or
															// drawable
				.showImageOnFail(R.drawable.thumbnail) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.postProcessor(new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bmp) {
						// Each decoded bitmap is centre-cropped to a 50x50 thumbnail and then
						// rounded. These options are passed to AddMarker together with the user's
						// marker.
						return AddMarker.getRoundedBitmap(ThumbnailUtils
								.extractThumbnail(bmp, 50, 50));
					}
				}).build();

		// Flurry Params
		Map<String, String> articleParams = new HashMap<String, String>();
		// Tags the analytics event with the stored user name and ID, not the values from the
		// intent.
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());
		FlurryAgent.logEvent("Nearby", articleParams);

		String fontPath = "fonts/century gothic.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

		errorText = (TextView) findViewById(R.id.errorText);
		errorText.setTypeface(tf);
		errorText.setVisibility(View.INVISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.nearByProgressBar);

		infoHead = (TextView) findViewById(R.id.infoHeading);
		infoHead.setText("Nearby Places(500m)");

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			myLat = extras.getDouble("myLat");
			myLng = extras.getDouble("myLng");
			myId = extras.getString("myId");
			userName= extras.getString("myName");

		}

		directionsDrawer = (RelativeLayout) findViewById(R.id.instructionsView);
		sliderOpenButton = (Button) findViewById(R.id.sliderOpen);
		sliderOpenButton.setText("Places");
		sliderCloseButton = (Button) findViewById(R.id.sliderClose);

		sliderOpenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The open button hides itself as the drawer starts opening; onAnimationEnd shows
				// it again only after a close.
				if (!isAnimationRunning && !isDrawerOpen) {
					directionDrawerToggle(OPENDRAWER);
					sliderOpenButton.setVisibility(View.INVISIBLE);
				}

			}
		});

		sliderCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAnimationRunning && isDrawerOpen) {
					directionDrawerToggle(CLOSEDRAWER);
				}
			}
		});

		TransparentSupportMapFragment mapFragment = (TransparentSupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		googleMap = mapFragment.getMap();
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.setInfoWindowAdapter(new NearbyInfoAdapter(NearbyActivity.this));
		// The title is set to userName so the marker-click listener below can tell this marker
		// apart from the place markers.
		myPosition = googleMap.addMarker(new MarkerOptions()
				.title(userName)
				.snippet("")
				.position(new LatLng(myLat, myLng)));

		new AddMarker(myPosition, myId, NearbyActivity.this, options);

		googleMap
				.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(final Marker marker) {
						// Only a marker titled userName starts an address lookup. The match is by
						// title, so a place whose name equals userName would trigger it too.
						if(marker.getTitle().equals(userName))
						{
							// Geocoder.isPresent exists from API level 9, so older devices skip
							// this check and go straight to the lookup.
							if (Build.VERSION.SDK_INT >= 9
									&& !Geocoder.isPresent()) {
								Toast.makeText(getApplicationContext(),
										"Geocoder Not Available",
										Toast.LENGTH_LONG).show();
								marker.setSnippet("Geocoder not available on your device.");
							} else {
								final InternetConnectionCheck icc = new InternetConnectionCheck(
										nearbyContext) {

									@Override
									public void beforeCheck() {
										// A waiting text is shown at once, before the connectivity
										// result; GetAddressTask then receives the marker so it
										// can fill in the address.
										marker.setSnippet("Please wait... getting address");
										marker.showInfoWindow();
									}

									@Override
									public void afterCheck(Boolean result) {
										if (result) {
											new GetAddressTask(nearbyContext,
													marker).execute(marker
													.getPosition());
										} else {
											marker.setSnippet("Internet Connection not available");
											marker.showInfoWindow();
										}
									}

								};
								icc.execute();
							}
						}
						// Returning false keeps the map's default handling, which centres on the
						// marker and opens its info window.
						return false;

					}
				});

		nearbyList = (ListView) findViewById(R.id.nearbyList);

		nearbyItemClickListener = new NearbySliderItemOnClick();

		nearbyList.setOnItemClickListener(nearbyItemClickListener);

		// Initial load. On success NearbyPlaces starts. On failure the error text is shown, the
		// spinner is hidden and InternetDialog opens, and no places are loaded.
		InternetConnectionCheck icc = new InternetConnectionCheck(
				NearbyActivity.this) {

			@Override
			public void beforeCheck() {
				progressBar.setVisibility(View.VISIBLE);
				Toast.makeText(nearbyContext,
						"Finding Nearby places. Please Wait...",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void afterCheck(Boolean result) {
				if (result) {
					new NearbyPlaces().execute();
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
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	   SharedData.interstitalAd(nearbyActivity, nearbyContext);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the session opened in onCreate. onStart does not reopen it, so after a stop and
		// restart no session is active.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nearby, menu);
		return true;
	}

	/**
	 * Removes the old place markers, then adds one marker per item in list order, so index i in
	 * otherMarkers, nearbyPlaceItems and the adapter refers to the same place. Needs
	 * nearbyPlaceItems and myPosition to be set; onPostExecute calls it after a successful parse.
	 */
	public void showAllMarkers() {

		clearAllMarkers();
		progressBar.setVisibility(View.INVISIBLE);

		otherMarkers = new Marker[nearbyPlaceItems.size()];

		for (int i = 0; i < nearbyPlaceItems.size(); i++) {

			otherMarkers[i] = googleMap.addMarker(new MarkerOptions()
					.title(nearbyPlaceItems.get(i).getPlaceName())
					.snippet(nearbyPlaceItems.get(i).getPlaceType())
					.position(nearbyPlaceItems.get(i).getPosition()));

			otherMarkers[i].setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.nearbymarker));

		}

		nearbyAdapter = new NearbyAdapter(nearbyContext, nearbyPlaceItems);

		nearbyList.setAdapter(nearbyAdapter);

		// Centres on the user's marker at zoom 16 only on the first call.
		if (!isNearbyMapZoomed) {

			cameraPosition = new CameraPosition.Builder()
					.target(myPosition.getPosition()).zoom(16).build();

			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			
			isNearbyMapZoomed = true;

		}
	}

	/**
	 * Removes every place marker from the map and drops the array. When no markers exist yet, as
	 * in onDestroy before a successful load, nothing is removed.
	 */
	public void clearAllMarkers() {
		if (otherMarkers != null) {
			for (int i = 0; i < otherMarkers.length; i++) {
				if (otherMarkers[i] != null) {
					otherMarkers[i].remove();
					otherMarkers[i] = null;
				}
			}
		}

		otherMarkers = null;
	}

	/**
	 * Slides the drawer vertically by its own height over 1000 ms. Opening moves it from one
	 * height below (Y delta 1.0) up to its place; closing moves it from its place down by one
	 * height. isDrawerOpen and visibility change right after startAnimation, so onAnimationEnd
	 * already sees the new state.
	 */
	public void directionDrawerToggle(int choice) {

		if (choice == OPENDRAWER) {
			translateAnimationshow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0F, Animation.RELATIVE_TO_SELF, 0.0F, // 0,0
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		} else if (choice == CLOSEDRAWER) {
			translateAnimationshow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					0F, Animation.RELATIVE_TO_SELF, 0.0F, // 0,0
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		}

		// A DecelerateInterpolator factor of 2 makes the slide start fast and ease out more
		// sharply than the default factor of 1.
		translateAnimationshow.setInterpolator(new DecelerateInterpolator(2));

		animation1show = new AnimationSet(false);

		animation1show.addAnimation(translateAnimationshow);

		animation1show.setDuration(1000);

		animation1show.setFillAfter(true); // keep position after animation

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
				// isDrawerOpen already holds the new state, so the open button returns only after
				// a close.
				if (!isDrawerOpen) {
					sliderOpenButton.setVisibility(View.VISIBLE);
				}

			}
		});

		directionsDrawer.startAnimation(animation1show);

		if (choice == OPENDRAWER) {
			isDrawerOpen = true;
			nearbyList.setVisibility(View.VISIBLE);
			directionsDrawer.setVisibility(View.VISIBLE);

		} else if (choice == CLOSEDRAWER) {
			isDrawerOpen = false;
			nearbyList.setVisibility(View.GONE);
			directionsDrawer.setVisibility(View.GONE);
		}
	}

	/**
	 * Pans to the tapped place at the current zoom and opens its marker's info window using the
	 * shared row index arg2. It then closes the drawer unless an animation is running.
	 */
	public class NearbySliderItemOnClick implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			cameraPosition = new CameraPosition.Builder()
					.target(nearbyPlaceItems.get(arg2).getPosition())
					.zoom(googleMap.getCameraPosition().zoom).build();

			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));

			otherMarkers[arg2].showInfoWindow();

			if (!isAnimationRunning && isDrawerOpen) {
				directionDrawerToggle(CLOSEDRAWER);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. While a slide is running, or when the drawer is
		// closed, it leaves the activity.
		if (!isAnimationRunning && isDrawerOpen) {
			directionDrawerToggle(CLOSEDRAWER);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		clearAllMarkers();
		super.onDestroy();
	}

	/**
	 * Fetches places within 500 m of the user's marker. onPreExecute builds the URL on the UI
	 * thread, doInBackground downloads the body as text, and onPostExecute parses it and fills the
	 * map and list. The literal "error" signals a failed request between these steps.
	 */
	public class NearbyPlaces extends AsyncTask<Void, Void, String> {

		private String name = "";
		private String type = "";
		private double lng, lat;
		private String locationStr = "";
		String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reads the marker position on the UI thread before the background step. For example,
			// a marker at 10.5,20.25 yields location=10.5,20.25&radius=500 followed by the key.
			url = SharedData.PLACES_LINK + "nearbysearch/json?location="
					+ myPosition.getPosition().latitude
					+ ","
					+ myPosition.getPosition().longitude
					+ "&radius=500"
					+ "&sensor=false&key="
					+ getString(R.string.places_api_key_release);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a failed request arrives as "error". Any other body goes to the JSON parser,
			// and a body without "results" throws into the parse-error branch.
			if (!result.equals("error")) {
				// A new list is created on each run, so items from an earlier response are not
				// kept.
				nearbyPlaceItems = new ArrayList<NearbyItems>();
				nearbyPlaceItems.clear();
				try {
					JSONObject resultObject = new JSONObject(result);
					JSONArray placeArray = resultObject
							.getJSONArray("results");
					for (int i = 0; i < placeArray.length(); i++) {

						name = placeArray.getJSONObject(i)
								.getString("name");

						JSONArray typeArray = placeArray.getJSONObject(i)
								.getJSONArray("types");

						// Joins the types with ", ": ["cafe","food"] becomes "cafe, food". An
						// empty array leaves "" as the marker snippet.
						type = "";
						for (int j = 0; j < typeArray.length(); j++) {
							if (j == 0) {
								type = "" + typeArray.getString(j);
							} else {
								type = type + ", " + typeArray.getString(j);
							}
						}

						JSONObject location = placeArray.getJSONObject(i)
								.getJSONObject("geometry")
								.getJSONObject("location");

						lat = location.getDouble("lat");
						lng = location.getDouble("lng");

						locationStr = "Location: Lat - " + lat + " Lng - "
								+ lng;

						nearbyPlaceItems.add(new NearbyItems(name, type,
								(new LatLng(lat, lng))));
					}

					// Reached only when every entry has parsed. One malformed entry sends the
					// whole batch to the parse-error message, and no markers are drawn.
					showAllMarkers();
				} catch (Exception e) {
					e.printStackTrace();
					progressBar.setVisibility(View.INVISIBLE);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText("Unable to find Nearby places. Parse Error.");
					Toast.makeText(nearbyContext,
							"Unable to find Nearby places. Parse Error",
							Toast.LENGTH_LONG).show();
				}

			} else {
				progressBar.setVisibility(View.INVISIBLE);
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("Unable to find Nearby places. Network Error.");
				Toast.makeText(nearbyContext,
						"Unable to find Nearby places. Network Error",
						Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = getNearbyPlaces(url);
			return response;
		}

		/**
		 * Any exception during the request or while reading the body gives "error". The connection
		 * manager is shut down in both cases before returning. Responses with a non-success HTTP
		 * status still return their body text.
		 */
		public String getNearbyPlaces(String URL) {
			String resultString;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL);

			try {
				HttpResponse responsePost = httpClient.execute(httpGet);
				HttpEntity responseEntity = responsePost.getEntity();
				resultString = EntityUtils.toString(responseEntity);
			} catch (Exception e) {
				e.printStackTrace();
				resultString = "error";
			}
			httpClient.getConnectionManager().shutdown();
			return resultString;
		}
	}
}
