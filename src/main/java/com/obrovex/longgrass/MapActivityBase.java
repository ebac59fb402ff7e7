/*
 * Builds a map screen: it loads the layout with a custom title bar and an ad banner, sets up an
 * osmdroid map with zoom and multitouch controls, and adds a location overlay that also listens
 * for preference changes. The lifecycle methods keep location updates running only while the
 * screen is in front: onResume turns them on and sets the tile source, while onPause and onStop
 * turn them off. Pressing back finishes the screen and opens either the start page or the services
 * page, depending on the app mode held by the model singleton. The protected fields are left open
 * for subclasses.
 */
package com.obrovex.longgrass;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.SlidingDrawer;

import com.obrovex.longgrass.overlay.WBLocationOverlay;
import com.obrovex.longgrass.utilities.AppMode;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;

public class MapActivityBase extends Activity {

	protected MapView						mOsmv;
	protected WBLocationOverlay				mLocationOverlay;
	protected ResourceProxy					mResourceProxy;
	protected TilesOverlay					mTilesOverlay;
	protected MapTileProviderBasic			mProvider;
	/**
	 * The date fields are filled only by initDateParameters during onCreate, so they keep the
	 * creation date even if the activity stays alive past midnight.
	 */
	protected int							mYear;
	protected int							mMonth;
	protected int							mDay;
	protected SlidingDrawer					mNavLayout;
	private WBApp							mApp;
	List<Overlay>							mMapOverlays;
	List<Sighting>							mReportedSightings;
	/**
	 * Starts false in onCreate and becomes true only when back is pressed in services mode.
	 */
	private boolean							mBackToServices;
	private AdView 							adView;

	private SharedPreferences mAppPreferences = null;

	private static final int INITIAL_ZOOM = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView; the title layout can only be
		// applied with setFeatureInt after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.find_animal_layout_sd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_app_title_bar);

		// Create an ad.
		adView = (AdView)findViewById(R.id.adview);

		// Initiate a generic request to load it with an ad.
		AdRequest mAdRequest =new AdRequest();
		adView.loadAd(mAdRequest);

		mApp = (WBApp) getApplication();

		mReportedSightings = new ArrayList<Sighting>();
		mBackToServices = false;

		mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		mOsmv = (MapView) findViewById(R.id.mapview);
		mNavLayout = (SlidingDrawer)findViewById(R.id.slidingDrawer);
		// The navigation drawer starts closed, so the map is fully visible on entry.
		mNavLayout.close();

		mOsmv.setBuiltInZoomControls(true);
		mOsmv.setMultiTouchControls(true);

		// set up prefs listener
		mAppPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// create the location overlay
		mLocationOverlay = new WBLocationOverlay(this, mOsmv,
				mResourceProxy);

		// register for prefs notifications
		mAppPreferences.registerOnSharedPreferenceChangeListener(mLocationOverlay);
		// Both the overlay and the model singleton get notified of preference changes from this
		// point on.
		mAppPreferences.registerOnSharedPreferenceChangeListener(WBAppModel.getInstance());

		// add the overlay so it gets displayed
		mOsmv.getOverlays().add(mLocationOverlay);

		// Zoom level 13 is applied before the first scroll so the map opens at a fixed scale.
		mOsmv.getController().setZoom(INITIAL_ZOOM);

		mOsmv.scrollTo(0, 0);

		initDateParameters();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, and the intent started below then replaces
		// it, so back acts as navigation rather than just closing the screen.
		super.onBackPressed();
		
		if(WBAppModel.getInstance().getAppMode() != AppMode.SERVICES) {
			Intent goToStartPageIntent = new Intent(this, StartPage.class);
			startActivity(goToStartPageIntent);
		} else {
			mBackToServices = true;
			Intent goToServicesIntent = new Intent(this, Services.class);
			startActivity(goToServicesIntent);			
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the overlay's timers and releases the ad view when the activity is destroyed.
		mLocationOverlay.killTimers();
		adView.destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(WBAppModel.getInstance().getAppMode() != AppMode.SERVICES && ! mBackToServices) {
			
		}
		// disable location updates
		mLocationOverlay.disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The tile source is set on every resume, not once in onCreate.
			ITileSource tileSource = TileSourceFactory.MAPNIK;
			mOsmv.setTileSource(tileSource);
		} catch (IllegalArgumentException e) {

		}
		// enable location updates
		mLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// disable location updates
		mLocationOverlay.disableMyLocation();
	}

	/**
	 * Reads the device's current date from Calendar once, with the default time zone and locale.
	 */
	private void initDateParameters() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH); // 0-based
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

}
