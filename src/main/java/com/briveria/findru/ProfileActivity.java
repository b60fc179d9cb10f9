/*
 * Builds the home screen in onCreate: text views, a drawer whose rows open the friend screens, ad
 * and menu buttons, a rounded profile picture, and a map with the user's marker at the last stored
 * location. While the activity is resumed it is bound to LocationService and registered for its
 * broadcasts; both paths feed moveMyPosition. It also warns through LocationProviderDialog when a
 * location provider is off. ProfileDrawerToggle animates the screen as the drawer moves.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveria.adapters.NavDrawerListAdapter;
import com.briveria.others.AddMarker;
import com.briveria.others.InstructionScreen;
import com.briveria.others.LocationNullDialog;
import com.briveria.others.LocationProviderDialog;
import com.briveria.others.NavDrawerItem;
import com.briveria.others.TransparentSupportMapFragment;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's own profile and the app's home: name, PIN, last update and the user's marker, which
 * follows LocationService's "locationReceiver" broadcasts. It starts LocationService, and its
 * drawer opens the friend screens.
 */
public class ProfileActivity extends ActionBarActivity {

	/**
	 * Public and static, so every instance shares it; each onCreate replaces it with the map of
	 * the new fragment.
	 */
	public static GoogleMap googleMap;
	/**
	 * Created in setupMap and moved by moveMyPosition. The location button reads its position, so
	 * it must exist before any click.
	 */
	static Marker myPosition;
	/**
	 * Stays false until the first moveMyPosition call zooms to 16; later fixes only move the
	 * marker. The flag belongs to the instance, so a recreated activity zooms again.
	 */
	boolean isProfileMapZoomed = false;
	SharedStorage sharedStorage;
	DisplayImageOptions options;

	TextView nameText, lastupdatedTextView, pinText;
	ImageView profilePictureView, profilePictureSlider, sliderArrow;
	RelativeLayout drawerView, semiTransparentLayer, mainView, slideButton;
	DrawerLayout mDrawerLayout;
	private ProfileDrawerToggle mDrawerToggle;
	/**
	 * drawerTitles and icons are paired by index and must have the same length. Their order must
	 * also match the screens array in the item click listener.
	 */
	private String[] drawerTitles = { "Friends", "Friend Requests", "Locate All" };
	private int[] icons = { R.drawable.accepted, R.drawable.request, R.drawable.nlocate };
	private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

	/**
	 * Holds the bound service only between onServiceConnected and onServiceDisconnected; otherwise
	 * it is null.
	 */
	private LocationService s;
	boolean isProfileActivityBounded = false;
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			s = ((LocationService.MyBinder) binder).getService();
			isProfileActivityBounded = true;
			// A service with no fix yet leaves the marker at the stored last location.
			if (s.currentLocation != null) {
				moveMyPosition(s.getCurrentLocation());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			s = null;
			isProfileActivityBounded = false;
		}
	};

	// Each fix LocationService broadcasts moves the user's marker.
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras lattitude and longitude hold decimal strings, which parseDouble turns
			// into the new marker position.
			moveMyPosition(new LatLng(Double.parseDouble(intent.getStringExtra("lattitude")),
					Double.parseDouble(intent.getStringExtra("longitude"))));
			// The label is refreshed from storage after each broadcast.
			showLastUpdate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_profile);
		getSupportActionBar().hide();
		// The Flurry session started here is ended in onStop.
		FlurryAgent.onStartSession(this);

		sharedStorage = SharedStorage.getInstance(getApplicationContext());
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/century gothic.ttf");

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());
		FlurryAgent.logEvent("Profile", articleParams);

		// On the profile screen the progress bar and the fullscreen buttons of this layout are
		// hidden.
		findViewById(R.id.locateAllProgressBar).setVisibility(View.INVISIBLE);
		nameText = (TextView) findViewById(R.id.mainViewProfileName);
		nameText.setTypeface(tf);
		nameText.setText(sharedStorage.getUsername());
		lastupdatedTextView = (TextView) findViewById(R.id.lastUpdate);
		lastupdatedTextView.setTypeface(tf);
		pinText = (TextView) findViewById(R.id.profilePin);
		pinText.setTypeface(tf);
		pinText.setText("Findru PIN: " + sharedStorage.getPIN());

		semiTransparentLayer = (RelativeLayout) findViewById(R.id.semiTransparentLayer);
		drawerView = (RelativeLayout) findViewById(R.id.drawerView);
		mainView = (RelativeLayout) findViewById(R.id.mainView);
		slideButton = (RelativeLayout) findViewById(R.id.slideBtn);
		sliderArrow = (ImageView) findViewById(R.id.slideArrow);
		profilePictureView = (ImageView) findViewById(R.id.profilepicMain);
		profilePictureSlider = (ImageView) findViewById(R.id.profilepicSlider);
		findViewById(R.id.fullscreenButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.fullscreenButtonImg).setVisibility(View.INVISIBLE);

		for (int i = 0; i < drawerTitles.length; i++) {
			navDrawerItems.add(new NavDrawerItem(drawerTitles[i], icons[i]));
		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The scrim is transparent because ProfileDrawerToggle darkens the map itself through
		// semiTransparentLayer.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		ListView mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new NavDrawerListAdapter(getApplicationContext(), navDrawerItems));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes must line up with drawerTitles: 0 opens Friends, 1 opens FriendRequest
				// and 2 opens LocateAll.
				Class<?>[] screens = { Friends.class, FriendRequest.class, LocateAll.class };
				mDrawerLayout.closeDrawer(drawerView);
				startActivity(new Intent(ProfileActivity.this, screens[position]));
			}
		});
		mDrawerToggle = new ProfileDrawerToggle(this, mDrawerLayout, R.drawable.ic_launcher,
				R.string.app_name, R.string.app_name);
		// The toggle receives the slide events; its state is synced later in onPostCreate.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		slideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(drawerView)) {
					mDrawerLayout.closeDrawer(drawerView);
				} else {
					mDrawerLayout.openDrawer(drawerView);
				}
			}
		});

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		// Recentres on the user, keeping the zoom. Without any known position there is nothing to
		// show.
		((Button) findViewById(R.id.myLocationButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only if both coordinates are exactly 0. A position such as (0,
				// 12.5) still recentres the map.
				LatLng position = myPosition.getPosition();
				if (position.latitude == 0 && position.longitude == 0) {
					new LocationNullDialog().show(getSupportFragmentManager(), "locationNullDialog");
				} else {
					// Only the target changes. The zoom is read from the current camera, so the
					// user's zoom level is kept.
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
							.target(position).zoom(googleMap.getCameraPosition().zoom).build()));
				}
			}
		});

		findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this, Settings.class));
			}
		});
		findViewById(R.id.abtUsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this, AboutUs.class));
			}
		});
		findViewById(R.id.moreAppsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this, OurApps.class));
			}
		});

		// The loading, empty-URL and failure states all show the thumbnail drawable. Images are
		// cached in memory and on disk and are decoded as ARGB_4444.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.thumbnail)
				.showImageForEmptyUri(R.drawable.thumbnail)
				.showImageOnFail(R.drawable.thumbnail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {
						// Each loaded bitmap is centre-cropped to 200 by 200 and then rounded by
						// AddMarker.getRoundedBitmap.
						return AddMarker.getRoundedBitmap(ThumbnailUtils.extractThumbnail(bmp, 200, 200));
					}
				}).build();
		// Requests the picture for the stored Facebook id at 200 by 200, the same size as the
		// crop.
		String pictureUrl = "https://graph.facebook.com/" + sharedStorage.getFacebookId()
				+ "/picture?width=200&height=200";
		// The main view and the drawer show the same picture with the same options.
		SharedData.imageLoader.displayImage(pictureUrl, profilePictureView, options);
		SharedData.imageLoader.displayImage(pictureUrl, profilePictureSlider, options);

		TransparentSupportMapFragment mapFragment = (TransparentSupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// setupMap must come after this line, because it adds the marker to this map.
		googleMap = mapFragment.getMap();
		setupMap();

		// A new start reports its first fix as "first".
		if (!SharedData.isMyServiceRunning(LocationService.class, this)) {
			SharedData.isStart = true;
			startService(new Intent(this, LocationService.class));
		}

		// The instruction screen appears only while the stored count is exactly 1. Raising the
		// count to 2 stops it from showing again.
		if (sharedStorage.getCount() == 1) {
			new InstructionScreen().show(getSupportFragmentManager(), "instructionScreen");
			sharedStorage.setCount(sharedStorage.getCount() + 1);
		}
	}

	public void setupMap() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// The marker is placed at the stored last coordinates, which must parse as doubles. Its
		// title is the user's name and its snippet the Facebook id.
		myPosition = googleMap.addMarker(new MarkerOptions().title(sharedStorage.getUsername())
				.snippet(sharedStorage.getFacebookId())
				.position(new LatLng(Double.parseDouble(sharedStorage.getLastLocationLatitude()),
						Double.parseDouble(sharedStorage.getLastLocationLongitude()))));
		// The AddMarker instance is not kept. It receives the marker, the id, this activity and
		// the picture options.
		new AddMarker(myPosition, sharedStorage.getFacebookId(), this, options);
	}

	/**
	 * Moves the user's marker; the first fix also zooms the map onto it.
	 */
	public void moveMyPosition(LatLng position) {
		myPosition.setPosition(position);
		if (!isProfileMapZoomed) {
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
					.target(position).zoom(16.0f).build()));
			isProfileMapZoomed = true;
		}
	}

	public void showLastUpdate() {
		// If the stored time is the string null, the label keeps whatever it already shows.
		if (!sharedStorage.getLastUpdatedTime().equals("null")) {
			lastupdatedTextView.setText("Last Updated on: " + sharedStorage.getLastUpdatedTime());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered and the service bound on every resume, and both are undone in
		// onPause, so the marker follows fixes only while this screen is in front.
		registerReceiver(locationReceiver, new IntentFilter("locationReceiver"));
		bindService(new Intent(this, LocationService.class), mConnection, Context.BIND_AUTO_CREATE);
		showLastUpdate();

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// The dialog opens when either provider is off, not only when both are. For example, GPS
		// off and network on opens it with locationServicesEnabled true and gps false.
		if (!gps || !network) {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			Bundle b = new Bundle();
			b.putBoolean("locationServicesEnabled", gps || network);
			b.putBoolean("gps", gps);
			b.putBoolean("network", network);
			b.putBoolean("wifi", wifiManager.isWifiEnabled());
			LocationProviderDialog locationProviderDialog = new LocationProviderDialog();
			locationProviderDialog.setArguments(b);
			locationProviderDialog.show(getSupportFragmentManager(), "locationProviderDialog");
		}
	}

	@Override
	protected void onPause() {
		// Mirrors onResume. The bound flag is set only by onServiceConnected, so unbindService
		// runs only after a connection was made.
		unregisterReceiver(locationReceiver);
		if (isProfileActivityBounded) {
			unbindService(mConnection);
			isProfileActivityBounded = false;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the Flurry session begun in onCreate.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle with the drawer's restored state once onCreate has finished.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only a second press leaves the screen.
		if (mDrawerLayout.isDrawerOpen(drawerView)) {
			mDrawerLayout.closeDrawer(drawerView);
		} else {
			super.onBackPressed();
		}
	}

	public class ProfileDrawerToggle extends ActionBarDrawerToggle {

		public ProfileDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
				int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		}

		// The main view and the slide button move with the drawer, the arrow turns and the map
		// darkens.
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);
			// slideOffset runs from 0 (closed) to 1 (open), so the layer's alpha runs from 0 to
			// 180; an offset of 0.5 gives 90. The main view and the slide button shift by the same
			// fraction of the drawer's width, and the arrow turns up to 180 degrees.
			semiTransparentLayer.setBackgroundColor(Color.argb((int) (slideOffset * 180), 0, 0, 0));
			mainView.setTranslationX(drawerView.getWidth() * slideOffset);
			slideButton.setTranslationX(drawerView.getWidth() * slideOffset);
			sliderArrow.setRotation(slideOffset * 180);
			// Bringing the drawer to front and requesting layout makes it draw above the shifted
			// views.
			mDrawerLayout.bringChildToFront(drawerView);
			mDrawerLayout.requestLayout();
			mDrawerLayout.invalidate();
		}
	}
}
