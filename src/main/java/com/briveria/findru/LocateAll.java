/*
 * Shows the signed-in user and their friends as markers on a Google map, with a slide-out drawer
 * listing the friends. onCreate builds the layout and places the user's own marker through
 * setupMap. It then runs a connectivity check whose success starts getFriendListData; the Volley
 * response goes to parseFriends, which fills locateAllItems and calls showAllMarkers to rebuild
 * one marker per item and zoom in on the first call. Drawer rows and the otherMarkers array share
 * indices with locateAllItems, so tapping a row pans to and opens the matching marker. onResume
 * binds LocationService and onPause unbinds it, and the connected service moves the own marker.
 */
package com.briveria.findru;

import android.annotation.SuppressLint;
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
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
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
import com.briveria.adapters.LocateAllInfoAdapter;
import com.briveria.adapters.LocateAllListAdapter;
import com.briveria.others.AddMarker;
import com.briveria.others.InternetConnectionCheck;
import com.briveria.others.InternetDialog;
import com.briveria.others.LocateAllItem;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields marked static keep their values beyond one instance of this activity unless onCreate or
 * another method reassigns them.
 */
@SuppressLint("NewApi")
public class LocateAll extends ActionBarActivity {
	
	/**
	 * Kept so onDrawerSlide can shift mainView by margins on SDK 11 and lower; slideButtonParams
	 * below does the same for the slide button.
	 */
	DrawerLayout.LayoutParams mainViewParams;
	RelativeLayout.LayoutParams mapLayoutParams;
	RelativeLayout.LayoutParams slideButtonParams;
	RelativeLayout.LayoutParams mainProfileViewParams;
	RelativeLayout.LayoutParams sliderProfileViewParams;
	RelativeLayout.LayoutParams profilePicParams;
	RelativeLayout.LayoutParams sliderProfilePicViewParams;
	RelativeLayout.LayoutParams sliderHeadingTextParams;
	DrawerLayout.LayoutParams sliderParams;
	/**
	 * Status text created in onCreate and centered in the drawer; it shows connectivity,
	 * empty-list and network-error messages and is hidden otherwise.
	 */
	TextView sliderText;
	public static RelativeLayout drawerView;
	
	
	RelativeLayout semiTransparentLayer;
	RelativeLayout profilePicView;
	RelativeLayout mapLayoutView;
	RelativeLayout mainProfileView;
	RelativeLayout sliderProfileView;
	RelativeLayout sliderProfilePicView;
	
	RelativeLayout mainView;
	RelativeLayout slideButton;
	
	/**
	 * Set to this instance in onCreate; the button and info-window listeners start activities from
	 * it.
	 */
	public static Context locateAllContext;
	public static Activity locateAllActivity;
	private LocateAllListAdapter locateAllAdapter;
	public static DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private LocateAllDrawerToggle mDrawerToggle;
	
	ImageView sliderArrow;
	ImageView fullscreenButtonImg;
	TextView nameText;
	static TextView lastupdatedTextView;
	TextView pinText;
	Button settingButton;
	Button aboutUsButton;
	Button fullscreenButton;
	
	static Button myLocation;
	public static GoogleMap googleMap;
	static SharedStorage sharedStorage;
	/**
	 * Set after the first camera zoom in showAllMarkers, so later refreshes keep the user's own
	 * view of the map.
	 */
	public static boolean isLocateAllMapZoomed = false;
	
	private StartAppAdData startAppAdData;
	private ArrayList<LocateAllItem> locateAllItems = new ArrayList<LocateAllItem>();
	AddMarker myAddMarker;
	/**
	 * Parallel to otherMarkers and to locateAllItems: index i of each holds the same friend, which
	 * the drawer click relies on.
	 */
	AddMarker addMarker[];
	Marker otherMarkers[];
	/**
	 * The user's own marker, created in setupMap and moved when LocationService connects or when
	 * showAllMarkers runs with a bound service.
	 */
	static Marker myPosition;
	/**
	 * Bitmap of the slider arrow, taken on the SDK 11-and-lower path of onDrawerSlide and recycled
	 * in onDestroy.
	 */
	Bitmap rotateBitmap=null;
	public static CameraPosition cameraPosition;
	
	static RelativeLayout myLocationButtonView;
	
	float sliderOffsetRotate=0;
	int alphaValue;
	
	public static ProgressBar progressBar;
	
	/**
	 * True means a friends fetch may start; getFriendListData sets it false, so the connectivity
	 * callback and timer tick skip starting another request while it stays false.
	 */
	boolean isLocateAllDataFetched = true;
	Button moreAppsButton;
	
	LatLng latLng;

	/**
	 * Created by callAsynchronousTask and cancelled in onPause.
	 */
	Timer timer;
	TimerTask doAsynchronousTask;
	DisplayImageOptions options;
	
	/**
	 * Builds the screen in order: window flags, shared storage, analytics event, views sized as
	 * percentages of screen height, drawer, map and own marker, image options, then the
	 * connectivity check that starts the first fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen hides the status bar; with the action bar also hidden below, the layout's own
		// header and drawer button take their place.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,  LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_profile);
		getSupportActionBar().hide();
		
		sharedStorage=SharedStorage.getInstance(getApplicationContext());
		startAppAdData=StartAppAdData.getInstance(getApplicationContext());
		
		String fontName="fonts/century gothic.ttf"; 
		Typeface tf=Typeface.createFromAsset(getAssets(), fontName);
		
		// The Flurry session opened here is ended in onStop; the event records the stored username
		// and id.
		FlurryAgent.onStartSession(this);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Name", sharedStorage.getUsername());
		articleParams.put("ID", sharedStorage.getFacebookId());
		FlurryAgent.logEvent("Locate_All",articleParams);
		
		
		
		LocateAll.locateAllActivity=LocateAll.this;
		LocateAll.locateAllContext=LocateAll.this;
		progressBar=(ProgressBar)findViewById(R.id.locateAllProgressBar);
		// An initial location is read from a directly created LocationService before onResume
		// binds the service and onServiceConnected replaces s; setupMap uses latLng to place the
		// own marker.
		s =new LocationService();
		latLng=s.getCurrentLocation();
		Toast.makeText(LocateAll.this, "Please Wait...Fetching all friends data.", Toast.LENGTH_LONG).show();
		LocateAll.progressBar.setVisibility(View.VISIBLE);
		
		nameText=(TextView)findViewById(R.id.mainViewProfileName);
		nameText.setTypeface(tf);
		
		lastupdatedTextView=(TextView)findViewById(R.id.lastUpdate);
		lastupdatedTextView.setTypeface(tf);
		lastupdatedTextView.setText("Loading...");
		
		pinText=(TextView)findViewById(R.id.profilePin);
		pinText.setTypeface(tf);
		pinText.setText("Friends on Map");
		
		semiTransparentLayer = (RelativeLayout)findViewById(R.id.semiTransparentLayer);
		drawerView = (RelativeLayout)findViewById(R.id.drawerView);
		mainView = (RelativeLayout)findViewById(R.id.mainView);
	    slideButton=(RelativeLayout)findViewById(R.id.slideBtn);
	    sliderArrow=(ImageView)findViewById(R.id.slideArrow);
	    
	    fullscreenButton=(Button)findViewById(R.id.fullscreenButton);
	    fullscreenButtonImg=(ImageView)findViewById(R.id.fullscreenButtonImg);
	    
		myLocation=(Button) findViewById(R.id.myLocationButton);
	    myLocationButtonView=(RelativeLayout)findViewById(R.id.myLocationButtonView);
	    // Hidden until showAllMarkers makes the first zoom, so the button appears together with
	    // the map's first view of the user.
	    myLocationButtonView.setVisibility(View.INVISIBLE);
	    
		mainViewParams = (DrawerLayout.LayoutParams)mainView.getLayoutParams();
		slideButtonParams = (RelativeLayout.LayoutParams)slideButton.getLayoutParams();
		        
		// The adapter wraps the same locateAllItems list that parseFriends fills, so
		// notifyDataSetChanged there is enough to refresh the drawer rows.
		locateAllAdapter=new LocateAllListAdapter(getApplicationContext(),locateAllItems);
        mDrawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
		// Transparent scrim; onDrawerSlide draws its own darkening on semiTransparentLayer
		// instead.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerList=(ListView)findViewById(R.id.list_slidermenu);
        mDrawerList.setAdapter(locateAllAdapter);
        mDrawerList.setOnItemClickListener(new LocateAllSliderItemOnClick());
        mDrawerToggle = new LocateAllDrawerToggle(LocateAll.this, mDrawerLayout, R.drawable.ic_launcher, R.string.app_name, R.string.app_name) ;
        mDrawerLayout.setDrawerListener(mDrawerToggle);

	    
	    // Opens or closes the drawer from the on-screen button, since the action bar that would
	    // carry a toggle is hidden.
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
	    
	    
	    // Built in code with 10 dp side margins and a text size from spToPixel, then added to
	    // drawerView hidden.
	    sliderText=new TextView(getApplicationContext());
	    RelativeLayout.LayoutParams sliderTextParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    sliderTextParams.leftMargin=SharedData.dpToPixel(getApplicationContext(), 10);
		sliderTextParams.rightMargin=SharedData.dpToPixel(getApplicationContext(), 10);
		sliderTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		sliderText.setLayoutParams(sliderTextParams);
	    sliderText.setGravity(Gravity.CENTER);
	    sliderText.setTypeface(tf);
	    sliderText.setTextColor(Color.parseColor("#8bb616"));
	    sliderText.setTextSize(SharedData.spToPixel(getApplicationContext(), 10));
	    sliderText.setVisibility(View.INVISIBLE);
	    drawerView.addView(sliderText);

		AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // Header height is 20% of screen height; on a 1920 px screen that is 1920*20/100 = 384 px.
	    // It sits below the ad.
	    mainProfileViewParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SharedData.getScreenHeight(LocateAll.this)*20/100);
	    mainProfileViewParams.addRule(RelativeLayout.BELOW, R.id.adView);
	    
		mainProfileView=(RelativeLayout)findViewById(R.id.profileView);
		mainProfileView.setLayoutParams(mainProfileViewParams);
		
		// The picture is a square of 15% screen height with 2% margins; at 1920 px that is 288 px
		// wide with 38 px margins, integer division dropping the fraction of 38.4.
		profilePicParams= new RelativeLayout.LayoutParams(SharedData.getScreenHeight(LocateAll.this)*15/100,SharedData.getScreenHeight(LocateAll.this)*15/100);
		profilePicParams.leftMargin=SharedData.getScreenHeight(LocateAll.this)*2/100;
		profilePicParams.bottomMargin=SharedData.getScreenHeight(LocateAll.this)*2/100;
		profilePicParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		profilePicView=(RelativeLayout)findViewById(R.id.profilepicMainView);
		profilePicView.setLayoutParams(profilePicParams);
		

		sliderProfileView=(RelativeLayout)findViewById(R.id.sliderProfileView);
		sliderProfileViewParams=(RelativeLayout.LayoutParams) sliderProfileView.getLayoutParams();
		sliderProfileViewParams.width=LayoutParams.MATCH_PARENT;
		// Drawer header height is 10% of screen height, 192 px at 1920.
		sliderProfileViewParams.height=SharedData.getScreenHeight(LocateAll.this)*10/100;
		sliderProfileView.setLayoutParams(sliderProfileViewParams);
		
		sliderProfilePicView=(RelativeLayout)findViewById(R.id.profilePicSliderView);
		// This screen has no single profile, so the drawer's picture is removed from the layout
		// and the main header is collapsed below.
		sliderProfilePicView.setVisibility(View.GONE);
		
		

		sliderHeadingTextParams=(RelativeLayout.LayoutParams) pinText.getLayoutParams();
		sliderHeadingTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pinText.setLayoutParams(sliderHeadingTextParams);
		
		mapLayoutView=(RelativeLayout)findViewById(R.id.mapLayout);
		mapLayoutParams=(RelativeLayout.LayoutParams)mapLayoutView.getLayoutParams();
		
		mainProfileViewParams=(RelativeLayout.LayoutParams) mainProfileView.getLayoutParams();
		// These params are the same object set on the header above; height 0 collapses it, and
		// with the views made invisible below, the map takes the space.
		mainProfileViewParams.height=0;
		

		fullscreenButtonImg.setVisibility(View.INVISIBLE);
		mainProfileView.setVisibility(View.INVISIBLE);
		fullscreenButton.setVisibility(View.INVISIBLE);	
		
		myLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-centers on the own marker while keeping the user's current zoom level.
				cameraPosition = new CameraPosition.Builder().target(myPosition.getPosition()) .zoom(googleMap.getCameraPosition().zoom) .build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		});
		
		TransparentSupportMapFragment mapFragment=((TransparentSupportMapFragment)(getSupportFragmentManager().findFragmentById(R.id.map)));
		googleMap=mapFragment.getMap();
		// Reset because the flag is static; a true value left by an earlier instance would
		// otherwise skip the first zoom.
		isLocateAllMapZoomed = false;
		setupMap();
			
		settingButton=(Button)findViewById(R.id.settingsButton);
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settings=new Intent(locateAllActivity,Settings.class);
				startActivity(settings);
				
			}
		});
		
		aboutUsButton=(Button)findViewById(R.id.abtUsButton);
		aboutUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutUs = new Intent(locateAllActivity,AboutUs.class);
				startActivity(aboutUs);
				
			}
		});
		
		moreAppsButton = (Button)findViewById(R.id.moreAppsButton);
		moreAppsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent moreIntent = new Intent(locateAllActivity,OurApps.class);
				startActivity(moreIntent);
			}
		});
		
		// Universal Image Loader options: the thumbnail resource shows while loading, for an empty
		// URI and on failure; results are cached in memory and on disk, and each bitmap is cut to
		// a 50 by 50 thumbnail and passed through AddMarker.getRoundedBitmap.
		options = new DisplayImageOptions.Builder()
		 		.showImageOnLoading(R.drawable.thumbnail)
		 		.showImageForEmptyUri(R.drawable.thumbnail)
		 		.showImageOnFail(R.drawable.thumbnail)
		 		.cacheInMemory(true)
		 		.cacheOnDisk(true)
		 		.considerExifParams(true)
		 		.bitmapConfig(Bitmap.Config.ARGB_4444)
		 		.cacheOnDisc(true)
		 		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		 		.postProcessor(new BitmapProcessor() 
		 		{
				    public Bitmap process(Bitmap bmp) 
				    {
				        return AddMarker.getRoundedBitmap(ThumbnailUtils.extractThumbnail(bmp, 50, 50));
				        
				    }
				})
		 		.build();
     

		// beforeCheck hides old status text. On success the first friends fetch starts if none is
		// pending; on failure the spinner stops, a message appears in the drawer and
		// InternetDialog is shown.
		InternetConnectionCheck icc=new InternetConnectionCheck(getApplicationContext())
	  	{
			  @Override
			  public void beforeCheck() {          
				  sliderText.setVisibility(View.INVISIBLE);
			  }

			  @Override
			  public void afterCheck(Boolean result) {
			  	 if(result) {
			  		 if(isLocateAllDataFetched)
			     		getFriendListData();
			  	 }
			  	 else {
			  		 progressBar.setVisibility(View.INVISIBLE);
			  		 
					 sliderText.setText("Please check your internet connection and try again later.");		    
					 sliderText.setVisibility(View.VISIBLE);
					 
					 FragmentManager fm = getSupportFragmentManager();
					 InternetDialog connectionDialog = new InternetDialog();
					 connectionDialog.show(fm, "internetDialog");
			  	 }
			  }
			};
			icc.execute();
    		
			// Shows an interstitial ad through SharedData once the screen is set up.
			SharedData.interstitalAd(locateAllActivity, locateAllContext);
	}
	
	
	
	@Override
	protected void onPause() {
		// Timer and task are non-null only after callAsynchronousTask; both are cancelled so no
		// refresh ticks run while paused.
		if(timer!=null)
		if(doAsynchronousTask!=null) {
		     timer.cancel();
		     doAsynchronousTask.cancel();
		}
		// Unbinds whenever onResume's bindService succeeded, even before the connection has
		// reported in or after the service has disconnected.
		if(isActivityBounded)
 		{
	  	    unbindService(mConnection);
	  	    isActivityBounded = false;
 		}
		super.onPause();
	}
	
	
	@SuppressLint("DefaultLocale")
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent intent=new Intent(this,LocationService.class);
		// bindService returns whether the bind was requested; onPause reads this flag to decide
		// whether to unbind.
		isActivityBounded = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
	}
	
	
	/**
	 * Refreshes friends every minute. The Timer runs on its own thread, so each tick posts to a
	 * Handler created on the calling thread and getFriendListData runs there. The first tick has
	 * delay 0, then one every 60000 ms; a tick does nothing while isLocateAllDataFetched is false.
	 */
	public void callAsynchronousTask() {
		final Handler handler = new Handler();
	     timer = new Timer();
	     doAsynchronousTask = new TimerTask() {       
	         @Override
	         public void run() {
	             handler.post(new Runnable() {       
	                 public void run() {
	                	     if(isLocateAllDataFetched)
	     			     		getFriendListData();
	                 }
	             });
	         }
	     };
	     timer.schedule(doAsynchronousTask, 0, 60000);
	}
	

	private LocationService s;
	
	boolean isActivityBounded=false;
	
	/**
	 * Receives the bound LocationService, stores it in s and moves the own marker to its current
	 * location. myPosition already exists because setupMap runs in onCreate, before onResume
	 * binds.
	 */
	private ServiceConnection mConnection = new ServiceConnection() 
	{

	    public void onServiceConnected(ComponentName className,
	            IBinder binder) {
	    	LocationService.MyBinder b = (LocationService.MyBinder) binder;
	    	s = b.getService();
	    	myPosition.setPosition(s.getCurrentLocation());
	    	isActivityBounded = true;
	    	
	    }

	    public void onServiceDisconnected(ComponentName className) {
	    	// Clearing s makes showAllMarkers skip its own-position update until a new connection
	    	// arrives.
	    	s = null;
	    }
	};

	
	/**
	 * Sets up the map and the own marker. The position comes from latLng when both coordinates are
	 * non-zero, else from the stored last location when neither stored string is "0.0", else 0,0.
	 * The snippet holds the user's id, which the info-window listener compares to tell the own
	 * marker from friends.
	 */
	public void setupMap() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // setting to normal view mode
		googleMap.setInfoWindowAdapter(new LocateAllInfoAdapter(this));
		
		// For example latLng 0,0 with stored strings "10.5" and "20.25" takes the else branch and
		// places the marker at 10.5, 20.25; a stored "0.0" in either string falls through to 0,0.
		if(latLng.latitude!=0 & latLng.longitude!=0) {
			myPosition=googleMap.addMarker(new MarkerOptions().title(sharedStorage.getUsername()).snippet(sharedStorage.getFacebookId()).position(new LatLng(latLng.latitude, latLng.longitude)));	
		}
		else {
			if(!sharedStorage.getLastLocationLatitude().equals("0.0") && !sharedStorage.getLastLocationLongitude().equals("0.0")) {
				Double lat = Double.parseDouble(sharedStorage.getLastLocationLatitude());
				Double lon = Double.parseDouble(sharedStorage.getLastLocationLongitude());
				myPosition=googleMap.addMarker(new MarkerOptions().title(sharedStorage.getUsername()).snippet(sharedStorage.getFacebookId()).position(new LatLng(lat, lon)));
			}
			else {
				myPosition=googleMap.addMarker(new MarkerOptions().title(sharedStorage.getUsername()).snippet(sharedStorage.getFacebookId()).position(new LatLng(0.0, 0.0)));
			}
		}
		
		myAddMarker=new AddMarker(myPosition,sharedStorage.getFacebookId(),this, options);
	
		// Returning false lets the map apply its default tap behaviour, which centers the marker
		// and opens its info window.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				
				return false;
			}
		});
	    
	    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Friend markers carry getImageId() as snippet, set in showAllMarkers, so any
				// snippet other than the user's id opens FriendProfile with that snippet as
				// friendId and the title as friendName; tapping the own window finishes this
				// screen.
				if(!marker.getSnippet().equals(sharedStorage.getFacebookId())) {
					Intent in=new Intent(locateAllActivity,FriendProfile.class);
					in.putExtra("friendId", marker.getSnippet());
					in.putExtra("friendName", marker.getTitle());
					locateAllActivity.startActivity(in);	
				}
				else {
					locateAllActivity.finish();
				}
			}
		});
	    
	}
	
	/**
	 * Rebuilds all friend markers from locateAllItems: old markers are removed first, then arrays
	 * sized to the list are filled index by index with a map marker and an AddMarker built from a
	 * short label and the marker drawable. On the first call only it hides the spinner, zooms to
	 * 16 on the own marker and shows the my-location button; later calls leave the camera alone.
	 */
	public void showAllMarkers() {
		clearAllMarkers();
		otherMarkers=new Marker[locateAllItems.size()];
		addMarker=new AddMarker[locateAllItems.size()];
		if(locateAllItems!=null) {
			for (int i = 0; i < locateAllItems.size(); i++) {
				otherMarkers[i]=googleMap.addMarker(new MarkerOptions().title(locateAllItems.get(i).getName()).snippet(locateAllItems.get(i).getImageId()).position(locateAllItems.get(i).getLatLng()));
				
				// Marker label: initials of first and last word, or the first two letters
				String tag = locateAllItems.get(i).getName().trim();
				// Leading and trailing spaces are trimmed, and a one-letter name is used whole.
				// Examples: "Ann Marie Lee" gives "AL", "Bob" gives "Bo" and "B" gives "B".
				if(tag.contains(" "))
					tag = tag.substring(0, tag.indexOf(" ")).charAt(0)+""+tag.substring(tag.lastIndexOf(" ")+1, tag.length()).charAt(0);
				else
					tag = tag.substring(0,Math.min(2, tag.length()));
				
				addMarker[i]=new AddMarker(otherMarkers[i],tag , this, R.drawable.marker);
			}
		}
		// With a bound service the own marker follows the service's latest location on each
		// refresh.
		if(s!=null) {
			myPosition.setPosition(s.getCurrentLocation());
			myPosition.setPosition(s.getCurrentLocation());
		}
		if(!isLocateAllMapZoomed)
		{
			progressBar.setVisibility(View.INVISIBLE);
			 cameraPosition = new CameraPosition.Builder().target(myPosition.getPosition()).zoom(16.0f).build();
			 googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			 myLocationButtonView.setVisibility(View.VISIBLE);
			 isLocateAllMapZoomed=true;
		}
	}
	
	
	/**
	 * Removes each friend marker from the map, recycles each AddMarker's bitmaps and nulls both
	 * arrays, so a second call with no new markers does nothing. Null slots are skipped.
	 */
	public void clearAllMarkers() {
		if(otherMarkers!=null) {
			for (int i = 0; i < otherMarkers.length; i++) {
				if(otherMarkers[i]!=null) {
					otherMarkers[i].remove();
				}
			}
			otherMarkers=null;
		}
		if(addMarker!=null) {
			for (int i = 0; i < addMarker.length; i++) {
				if(addMarker[i]!=null) {
					addMarker[i].recycleBitmaps();
					addMarker[i]=null;
				}
			}
			addMarker=null;
		}
	}
	
	/**
	 * Requests the friends list for the stored id through Volley; success goes to parseFriends. On
	 * error the spinner hides, a toast and a drawer message appear, and showAllMarkers still runs
	 * so the first zoom to the own marker happens.
	 */
	public void getFriendListData() {
		// Cleared before the request so the connectivity callback and timer do not start a second
		// fetch while this one is pending.
		isLocateAllDataFetched=false;
        // Request tag; onDestroy and onBackPressed cancel pending requests by this same string.
        String tag_json_arry = "getlocateAlldata";
	    String url = SharedData.SERVER_LINK+"getfriendsdata.php?fb_id="+sharedStorage.getFacebookId();
	    
	    System.out.println("Locate All Url : "+url);
	    
	    JsonArrayRequest req = new JsonArrayRequest(url,new Response.Listener<JSONArray>() {
	        @Override
	        public void onResponse(JSONArray response) {
	            Log.d("VOLLEY ARRAY", response.toString());
	            parseFriends(response);
	        }
	    }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    VolleyLog.d("VOLLEY ARRAY", "Error: " + error.getMessage());
	                    LocateAll.progressBar.setVisibility(View.GONE);
	                    Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
	                    sliderText.setText("Unable to fetch data due to some network error. Please check your internet connection and try again later.");		    
					    sliderText.setVisibility(View.VISIBLE);
					    showAllMarkers();
	                }
	            }
	    );
	    // Timeout 20000 ms with one retry; DefaultRetryPolicy adds the timeout times the 1f
	    // multiplier before a retry, so the retry waits 40000 ms, about a minute in all.
	    int socketTimeout = 20000;//20 seconds
	    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
	    req.setRetryPolicy(policy);
	    MyApp.getInstance().addToRequestQueue(req, tag_json_arry);
	 }
	
	public void parseFriends(JSONArray response) {
		try {
			// The server wraps its status in the first array element. 200 carries a friends list,
			// 102 means no friends, and anything else is shown as a network error. An empty array
			// or a bad field throws, and the catch below shows the network error too.
			JSONObject object = response.getJSONObject(0);
			if(object.getInt("response") == SharedData.JSON_RESPONSE_OK)
	        {
				JSONArray friendsArray = object.getJSONArray("friends");
				
				if(friendsArray.length() > 0)
				{
					for(int i = 0 ; i< friendsArray.length() ; i++) {
						JSONObject friendObject = friendsArray.getJSONObject(i);
						
						String id = friendObject.getString("id");
						String name = friendObject.getString("name");
						Double lat = Double.parseDouble(friendObject.getString("lat"));
						Double lon = Double.parseDouble(friendObject.getString("lon"));
		
						// Only friends flagged visible as the string "1" are listed. A lat or lon
						// that fails to parse throws and ends the loop; the catch below shows the
						// friends already added.
						if(friendObject.getString("visible").equals("1"))
							locateAllItems.add(new LocateAllItem(id, name, new LatLng(lat, lon)));
						
					}
				}
				else {
					 sliderText.setText("Currently you don't have any friends to view their location. Invite your friends to use this application.");		    
					 sliderText.setVisibility(View.VISIBLE);
					 showAllMarkers();
				}
				
				showAllMarkers();
				
				// The adapter shares locateAllItems, so this refresh keeps drawer row positions
				// equal to the marker indices built just above.
				locateAllAdapter.notifyDataSetChanged();
	        }
			else if(object.getInt("response") == SharedData.JSON_RESPONSE_USER_NOT_EXIST) {
				sliderText.setText("Currently you don't have any friends to view their location. Invite your friends to use this application.");		    
				 sliderText.setVisibility(View.VISIBLE);
				 showAllMarkers();
			}
			else {
				System.out.println("Error Encountered");
				 sliderText.setText("Unable to fetch data due to some network error. Please check your internet connection and try again later.");		    
				 sliderText.setVisibility(View.VISIBLE);
				 showAllMarkers();
			}
			// Reached after any of the three status branches, so the spinner stops once a response
			// is handled.
			LocateAll.progressBar.setVisibility(View.GONE);
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			sliderText.setText("Unable to fetch data due to some network error. Please check your internet connection and try again later.");
			sliderText.setVisibility(View.VISIBLE);
			showAllMarkers();
			locateAllAdapter.notifyDataSetChanged();
			LocateAll.progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.locate_all, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the drawer toggle handle the home item before the menu switch.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;
		 default:
         return super.onOptionsItemSelected(item);

		}
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    
	    // Sync the toggle state after onRestoreInstanceState has occurred.
	    mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Pass any configuration change to the drawer toggles
	    mDrawerToggle.onConfigurationChanged(newConfig);   
	}
	
	
	/**
	 * Invalidates the options menu when the drawer opens or closes, and moves and darkens the
	 * screen while the drawer slides.
	 */
	public class LocateAllDrawerToggle extends ActionBarDrawerToggle {

		public LocateAllDrawerToggle(Activity activity, DrawerLayout drawerLayout,
				int drawerImageRes, int openDrawerContentDescRes,
				int closeDrawerContentDescRes) {
			super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
					closeDrawerContentDescRes);
			
		}
		
		@Override
		public void onDrawerClosed(View view) {
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			supportInvalidateOptionsMenu();
		}

		/**
		 * Runs as the drawer moves, with slideOffset from 0 closed to 1 open. Arrow rotation and
		 * overlay alpha both scale by 180: at 0.5 the arrow turns 90 degrees and the overlay is
		 * black at alpha 90 of 255. The main view and slide button move right by drawer width
		 * times the offset, e.g. 150 px for a 300 px drawer at 0.5.
		 */
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);
			
			sliderOffsetRotate=slideOffset*180;
			
			alphaValue=(int)(slideOffset*180);
			semiTransparentLayer.setBackgroundColor(Color.argb(alphaValue, 0, 0, 0));
			  
			
			// Newer devices use the translation and rotation properties; the else path shifts by
			// margins, pairing a left margin with an equal negative right margin so the width
			// stays the same, and redraws the arrow through getRotateDrawable.
			if(Build.VERSION.SDK_INT > 11) {
				mainView.setTranslationX(drawerView.getWidth() * slideOffset);
				slideButton.setTranslationX(drawerView.getWidth() * slideOffset);
				sliderArrow.setRotation(sliderOffsetRotate);
			}
			else {

				mainViewParams.leftMargin = (int) (drawerView.getWidth() * slideOffset);
				mainViewParams.rightMargin = -(int) (drawerView.getWidth() * slideOffset);
				mainView.setLayoutParams(mainViewParams);
				
				slideButtonParams.leftMargin = (int) (drawerView.getWidth() * slideOffset);
				slideButtonParams.rightMargin = -(int) (drawerView.getWidth() * slideOffset);
				slideButton.setLayoutParams(slideButtonParams);
				
				// getBitmap returns the same unrotated bitmap even after the first slide, because
				// getRotateDrawable rotates only at draw time; each angle is therefore absolute
				// and does not add up across slides.
				rotateBitmap=((BitmapDrawable)sliderArrow.getDrawable()).getBitmap();
				sliderArrow.setImageDrawable(getRotateDrawable(rotateBitmap, sliderOffsetRotate));
			}
			
		    // Raises the drawer above the shifted main view in drawing order, then asks for a new
		    // layout and a redraw.
		    mDrawerLayout.bringChildToFront(drawerView);
		    mDrawerLayout.requestLayout();
		    mDrawerLayout.invalidate();
		}
	}

	public class LocateAllSliderItemOnClick implements AdapterView.OnItemClickListener {

		/**
		 * Pans to the tapped friend at the current zoom, closes the drawer and opens that friend's
		 * info window. arg2 indexes both locateAllItems and otherMarkers, so this depends on
		 * showAllMarkers having built markers from the current list.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			cameraPosition = new CameraPosition.Builder().target(locateAllItems.get(arg2).getLatLng()) .zoom(googleMap.getCameraPosition().zoom) .build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			
			mDrawerLayout.closeDrawer(drawerView);
			
			otherMarkers[arg2].showInfoWindow();		
		}
	}

	/**
	 * Wraps a bitmap in a drawable that rotates the canvas by angle around the bitmap's center on
	 * each draw; a 48 by 48 bitmap pivots at 24, 24. save and restore undo the rotation so later
	 * drawing on the same canvas is not rotated.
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
		// Ends the Flurry session opened in onCreate.
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Releases marker bitmaps and the map reference, empties the friends list and clears
	 * isLocateAllDataFetched so no new fetch starts.
	 */
	@Override
	protected void onDestroy() {
		clearAllMarkers();
		myAddMarker.recycleBitmaps();
		
		googleMap=null;
		if(rotateBitmap != null)
		{
			rotateBitmap.recycle();
			rotateBitmap = null;
		}
		
		
		locateAllItems.clear();
		if(locateAllItems!=null) {
			for (int i = 0 ; i<locateAllItems.size();i++)
			{
				
				locateAllItems.remove(i);
			}
			locateAllItems=null;
		}
		System.gc();
		isLocateAllDataFetched = false;
		// A request still pending would call back into this screen's cleared list and map.
		MyApp.getInstance().getRequestQueue().cancelAll("getlocateAlldata");
		super.onDestroy();
	}
	
	 @Override
	  public void onBackPressed() {
	    // if the navigation drawer is opened, just close it, 
		// otherwise let super.onBackPressed() do its magic
	    if(!mDrawerLayout.isDrawerOpen(drawerView)) {
	    	// The pending fetch is cancelled by tag before leaving, so its callback does not
	    	// update this screen.
	    	MyApp.getInstance().getRequestQueue().cancelAll("getlocateAlldata");
	    	super.onBackPressed();
	    } else {
	        mDrawerLayout.closeDrawer(drawerView);
	    }
	  }

}
