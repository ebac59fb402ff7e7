/*
 * Draws a person icon at the latest accepted fix and manages location updates itself. GPS fixes
 * take priority: network fixes are used only until a GPS fix sets mBestLocation. Each accepted fix
 * is stored in WBAppModel, recentres the map (except the first fix in SERVICES mode) and triggers
 * a redraw. Disabling does not stop updates at once; it starts a countdown whose expiry, on a
 * Timer thread, stops GPS and clears all locations. Re-enabling before expiry cancels the
 * countdown and carries on with the existing task. The running flag is shared between threads
 * through synchronized accessors.
 */
package com.obrovex.longgrass.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.obrovex.longgrass.GPSResultInterface;
import com.obrovex.longgrass.LocationTask;
import com.obrovex.longgrass.MapViewProperties;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.exceptions.GPSNotFoundException;
import com.obrovex.longgrass.utilities.AppMode;
import com.obrovex.longgrass.utilities.WBLocationListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMyLocationOverlay;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * A MyLocation overlay for OpenStreetMap.
 * 
 */
public class WBLocationOverlay extends Overlay implements WBLocationListener,
SharedPreferences.OnSharedPreferenceChangeListener, IMyLocationOverlay,GPSResultInterface {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final long SLEEP_UPDATE_TIME = 3600000;
	public static final float SLEEP_UPDATE_DISTANCE = 1000;

	private static final long INVALIDATE_DELAY_TIME = 3000;
	private static String mTimePrefString;

	// ===========================================================
	// Fields
	// ===========================================================

	private LocationManager mLocationManager;
	private MapView mMapView;
	private Context mContext;
	/**
	 * Created in enableMyLocation, so it is null until the first enable; the preference handler
	 * and clearLocation check for that.
	 */
	LocationTask mLocationTask;
	/**
	 * True from scheduling a countdown until it fires, is cancelled by enableMyLocation, or is
	 * reset by a preference change or killTimers.
	 */
	private boolean mShortPauseThresholdRunning = false;

	/**
	 * Last accepted fix, read by draw; null draws no icon.
	 */
	private Location mLocation;
	private Timer mShortPauseThresholdTimer;

	/**
	 * Latest GPS fix. While it is non-null, network fixes are ignored; only clearLocation resets
	 * it.
	 */
	private Location mBestLocation = null;

	// to draw my location in screen
	private final GeoPoint mCurrentGeoPoint = new GeoPoint(0, 0);


	/**
	 * These are reused on every draw rather than allocated per frame.
	 */
	private final Point mMapCoords = new Point();
	private final float[] mMatrixValues = new float[9];
	private final Matrix mMatrix = new Matrix();

	private final Matrix directionRotater = new Matrix();

	protected final Bitmap PERSON_ICON;

	protected final PointF PERSON_HOTSPOT;
	/**
	 * True after each enable until the first GPS fix; network fixes never clear it.
	 */
	private boolean isFirstFix;

	// ===========================================================
	// Constructors
	// ===========================================================

	public WBLocationOverlay(final Context context, final MapView mapView, final ResourceProxy resourceProxy) {
		super(resourceProxy);
		mMapView = mapView;
		mContext = context;

		PERSON_ICON = resourceProxy.getBitmap(ResourceProxy.bitmap.person);

		isFirstFix = true;
		
		// The icon's anchor point is 24 by 39 icon pixels, scaled by mScale and rounded by +0.5.
		// With mScale 1.5 this gives (36.5, 59).
		PERSON_HOTSPOT = new PointF(24 * mScale + 0.5f, 39 * mScale + 0.5f);

		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);        
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	public void onLocationChanged(final Location location) {
		final String provider = location.getProvider();

		if(provider.equalsIgnoreCase("network")) {

			// Once a GPS fix exists, network fixes are dropped.
			if(mBestLocation != null) {
				// ignore
				return;
			}

			mLocation = location;
			WBAppModel.getInstance().setCurrentLocation(mLocation);

			/*
			 * If we've entered the app not already located within
			 *  the mapview, then center on these coordinates 
			 */
			if(!isFirstFix || 
					WBAppModel.getInstance().getAppMode() != AppMode.SERVICES) {
				// In SERVICES mode a network fix cannot recentre until a GPS fix arrives, because
				// only that clears isFirstFix.
				mMapView.getController().animateTo((new GeoPoint(mLocation)));
			}

			mMapView.invalidate();

		}

		if(provider.equalsIgnoreCase("gps")) {

			mLocation = location;
			WBAppModel.getInstance().setCurrentLocation(mLocation);
			mBestLocation = location;

			if(!isFirstFix || 
					WBAppModel.getInstance().getAppMode() != AppMode.SERVICES) {
				mMapView.getController().animateTo((new GeoPoint(mLocation)));
			}

			mMapView.invalidate();

			// From now on every fix recentres the map, in any mode.
			isFirstFix = false;

		}

	}

	public void onProviderDisabled(final String pProvider) {
	}

	public void onProviderEnabled(final String pProvider) {
	}

	public void onStatusChanged(final String pProvider, final int pStatus, final Bundle pExtras) {
	}

	/**
	 * Updates the model's GPS settings, then reinitializes any existing task so it picks them up.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		if (key.equalsIgnoreCase("list_gps_frequency") ) {
			WBAppModel.getInstance().updateGPSSettings();
			if(mLocationTask != null) {
				mLocationTask.reinitialize();
			}
		}
		else if(key.equalsIgnoreCase("gps_pause_threshold_delay")) {
			// Restarts the pause countdown so the new delay applies. This starts a countdown even
			// if none was running, or none was ever made.
			if(mShortPauseThresholdTimer != null) {
				mShortPauseThresholdTimer.cancel();
				mShortPauseThresholdTimer.purge();
			}
			setPauseTimerRunning(false);
			startPauseThresholdTimer();
		}
	}

	@Override
	public boolean isMyLocationEnabled() {
		// Reports true whatever the state.
		return true;
	}

	@Override
	public boolean enableMyLocation() {
		// Reset so the first fix after this enable gets first-fix handling again.
		isFirstFix = true;

		// A pending countdown means the overlay is resuming within the threshold. The countdown is
		// cancelled, and the running task and locations are kept without starting a new task.
		if(isPauseTimerRunning()) {
			mShortPauseThresholdTimer.cancel();
			mShortPauseThresholdTimer.purge();
			setPauseTimerRunning(false);
		}
		else {
			mLocationTask = new LocationTask(this,mContext);

			if(WBAppModel.getInstance().isHasLocation()) {
				try {
					mLocation = WBAppModel.getInstance().getMyLocation();
					final String provider = mLocation.getProvider();

					// Only a saved GPS location becomes mBestLocation, so a saved network location
					// can still be replaced by network fixes.
					if(provider.equalsIgnoreCase("gps")) {
						mBestLocation = mLocation;
					}
					
					
					mMapView.getController().animateTo((new GeoPoint(mLocation)));
					mMapView.invalidate();

				} catch (GPSNotFoundException e) {
					// Location not found, but should be, leave it....
				}

				mLocationTask.disableGPSDialog();
			}
			mLocationTask.execute(mContext);
		}

		return true;
	}

	@Override
	public void disableMyLocation() {
		// Updates continue until the pause threshold passes; enableMyLocation before then cancels
		// this.
		startPauseThresholdTimer();
	}

	/**
	 * Clears at once instead of waiting, but only while a countdown is pending.
	 */
	public void killTimers() {
		if(isPauseTimerRunning()) {
			mShortPauseThresholdTimer.cancel();
			mShortPauseThresholdTimer.purge();
			clearLocation();
		}
	}

	/**
	 * May run on the Timer thread. Resetting the flag here makes the next enableMyLocation build a
	 * new LocationTask.
	 */
	private void clearLocation() {

		/*
		 * reset values to null, use this as a flag
		 * that we're not in mid-pause
		 */

		if(mLocationTask != null) {
			mLocationTask.stopGPS();
		}

		WBAppModel.getInstance().setCurrentLocation(null);

		mLocation = null;
		mBestLocation = null;
		setPauseTimerRunning(false);

	}

	@Override
	public boolean isCompassEnabled() {
		return false;
	}

	@Override
	public boolean enableCompass() {
		return false;
	}


	@Override
	public void disableCompass() {
	}

	@Override
	public float getOrientation() {
		return 0;
	}

	@Override
	public Location getLastFix() {
		return null;
	}

	@Override
	public boolean runOnFirstFix(Runnable pRunOnFirstFix) {
		return false;
	}

	/**
	 * Synchronized because the Timer thread writes the flag through clearLocation.
	 */
	private synchronized boolean isPauseTimerRunning() {
		return mShortPauseThresholdRunning;
	}

	private synchronized void setPauseTimerRunning(boolean state) {
		mShortPauseThresholdRunning = state;
	}

	@Override
	protected void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
		// Read once, since clearLocation may set mLocation to null on the Timer thread meanwhile.
		final Location location = mLocation;
		if(location == null) {
			// nothing to do
		}
		else {
			final MapView.Projection pj = mapView.getProjection();

			// Casting truncates toward zero, so a latitude of 51.5000009 becomes 51500000.
			mCurrentGeoPoint.setCoordsE6((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));

			pj.toMapPixels(mCurrentGeoPoint, mMapCoords);

			//We copy the Matrix from the Canvas
			canvas.getMatrix(mMatrix);
			//We copy current Canvas's matrix's data
			mMatrix.getValues(mMatrixValues);
			//We create a matrix with the data
			directionRotater.setTranslate(-PERSON_HOTSPOT.x, -PERSON_HOTSPOT.y);
			// First the hotspot is moved to the origin, then the canvas scale is divided out, then
			// the icon is moved to the fix. With a canvas scale of 2, the icon is drawn at half
			// size in map units and so keeps its on-screen size.
			directionRotater.postScale(1/mMatrixValues[Matrix.MSCALE_X], 1/mMatrixValues[Matrix.MSCALE_Y]);
			directionRotater.postTranslate(mMapCoords.x, mMapCoords.y);

			canvas.drawBitmap(PERSON_ICON, directionRotater, null);
		}

		if(WBAppModel.getInstance().getMapViewProperties() == null) {
			MapViewProperties mapViewProps = new MapViewProperties(mapView);
			WBAppModel.getInstance().setMapViewProperties(mapViewProps);
		}
	}

	@Override
	public void onGPSFail() {

	}

	@Override
	public void onGPSPass() {

	}

	@Override
	public WBLocationListener getLocationListener() {
		return this;
	}

	/**
	 * Does nothing if a countdown is pending, so repeated disables do not push the expiry back.
	 * The delay comes from the model.
	 */
	public void startPauseThresholdTimer() {

		if(!isPauseTimerRunning()) {

			// A new Timer each time, since a cancelled Timer cannot schedule again. The task runs
			// clearLocation on the Timer's thread, then cancels its Timer so that thread ends.
			final Timer pauseTimer = new Timer();
			mShortPauseThresholdTimer = pauseTimer;
			mShortPauseThresholdTimer.schedule(new TimerTask() {
				public void run() {
					clearLocation();
					pauseTimer.cancel();
				}
			},WBAppModel.getInstance().getGPSPauseThreshold());	

			setPauseTimerRunning(true);
		}
	}

	@Override
	public boolean startListening() {
		List<String> enabledLocationProviders;

		boolean bGPSAvailable,bNetworkAvailable;



		bGPSAvailable = false;
		bNetworkAvailable = false;

		// Only enabled providers are listed, so a disabled provider is never registered.
		enabledLocationProviders = mLocationManager.getProviders(true);

		if (enabledLocationProviders.contains(LocationManager.GPS_PROVIDER)) {
			bGPSAvailable = true;
			// Both providers use the model's time and distance limits. Their fixes all arrive in
			// onLocationChanged, which filters them.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, WBAppModel.getInstance().getGpsUpdateTime(),WBAppModel.getInstance().getGpsUpdateDistance(), this);
		}

		if (enabledLocationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
			bNetworkAvailable = true;
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, WBAppModel.getInstance().getGpsUpdateTime(), WBAppModel.getInstance().getGpsUpdateDistance(), this);
		}
		// Returns false when neither provider is enabled, in which case no updates were requested.
		return(bGPSAvailable || bNetworkAvailable);
	}

	@Override
	public void stopListening() {
		// Removes every registration for this listener, for both providers.
		mLocationManager.removeUpdates(this);
	}
}
