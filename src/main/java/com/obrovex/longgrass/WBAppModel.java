/*
 * Keeps the application's shared state in one lazily created instance and connects the views, the
 * preferences store and the sightings database. The setters for animal type, app mode and state
 * mark the instance changed and notify registered observers. The sighting and service lookups pass
 * the stored animal or service type to the database and rethrow its errors as new exceptions of
 * the same type. Preference-backed getters and setters hold sync times, GPS settings, alert range
 * and enabled animals, and the preference listener reacts to autosync, sighting-limit and
 * social-sync changes. setAppClass must run before getInstance, and setAppPreferences must run
 * before any preference-backed method.
 */
package com.obrovex.longgrass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.obrovex.longgrass.db.WBDatabase;
import com.obrovex.longgrass.exceptions.AnimalNotFoundException;
import com.obrovex.longgrass.exceptions.GPSNotFoundException;
import com.obrovex.longgrass.exceptions.LogWriterException;
import com.obrovex.longgrass.exceptions.ServiceNotFoundException;
import com.obrovex.longgrass.exceptions.TrendsException;
import com.obrovex.longgrass.exceptions.WBDatabaseException;
import com.obrovex.longgrass.exceptions.WTBInvalidFileFormatException;
import com.obrovex.longgrass.service.AlertManager;
import com.obrovex.longgrass.service.WBSyncResult;
import com.obrovex.longgrass.service.constants.AlarmConstants;
import com.obrovex.longgrass.utilities.AppMode;
import com.obrovex.longgrass.utilities.AppState;
import com.obrovex.longgrass.utilities.WBTime;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/*
* Ideally this is the central location for all Yellowstone Wildlife Alert Class Model data.  Currently, this
* Observable class is intended to be instantiated as a singleton.  The model is a central point of interaction
* between multiple views and must maintain an awareness of current application state.
* */
public class WBAppModel extends Observable implements JSONConstantsInterface, SyncUpdateInterface,
		OnSharedPreferenceChangeListener
{
	/**
	 * Update profiles applied by updateGPSSettings, which writes them to preferences as strings;
	 * HIGH pairs the shortest time with the shortest distance and LOW the longest with the
	 * longest.
	 */
	public static final long HIGH_UPDATE_TIME = 10000;
	public static final long MEDIUM_UPDATE_TIME = 40000;
	public static final long LOW_UPDATE_TIME = 90000;
	public static final long HIGH_UPDATE_DISTANCE = 50;
	public static final long MEDIUM_UPDATE_DISTANCE = 200;
	public static final long LOW_UPDATE_DISTANCE = 1000;
	/**
	 * Alert range indices stored as text under "alert_range_index"; getAnimalAlertRange maps each
	 * one to a distance and treats PARK_WIDE, index 0, as disabled.
	 */
	public static final int TEN_MILES = 1;
	public static final int TWENTYFIVE_MILES = 2;
	public static final int FIFTY_MILES = 3;
	public static final int PARK_WIDE = 0;

	/**
	 * Static so that getInstance can check it before any instance exists; only setAppClass assigns
	 * it.
	 */
	private static Context mApplicationContext;

	public Facebook getFacebook()
	{
		return mFacebook;
	}

	private Facebook mFacebook;
	private ArrayList<Sighting> mAlertList;
	private boolean mHasLocation = false;
	private ArrayList<Trend> mTrendsList;
	/**
	 * Cached enabled-animal flags, rebuilt by getEnabledAnimals, replaced by setEnabledAnimals and
	 * read by isLocationAlertEnabled; null until one of those two methods runs.
	 */
	private ArrayList<Boolean> mEnabledAnimals;
	/**
	 * Cached alert range index, starting at 0; only getAnimalAlertRangeIndex and
	 * setAnimalAlertRangeIndex update it, so getAnimalAlertRange reflects whichever of them ran
	 * last.
	 */
	private int mAnimalAlertRange;

	public ArrayList<Sighting> getAlertList()
	{
		return mAlertList;
	}

	/**
	 * ArrayList.get throws IndexOutOfBoundsException for an index outside the list.
	 */
	public Sighting getAlert(int location)
	{
		Sighting s = mAlertList.get(location);
		if (s != null)
		{
			return s;
		}
		else
		{
			return null;
		}
	}

	public void setAlertList(ArrayList<Sighting> pAlertList)
	{
		mAlertList = pAlertList;
	}

	private static WBApp mWBApp;

	private MapViewProperties mMapProperties;
	/**
	 * The single shared instance, created by the first getInstance call made after the application
	 * context is known.
	 */
	private static WBAppModel instance = null;
	private int mAnimalType;
	private String mServiceName;
	private int mServiceType;
	private List<AnimalItem> mAnimalList;
	private AppState mCurrentState;
	private AppMode mAppMode = AppMode.MODE_NULL;
	private Activity mPreferencesActivityRef;
	private SharedPreferences mAppPreferences;
	private Location mCurrentLocation;
	private boolean trendsInitialized = false;
	private int mCurrentZoomLevel;
	/**
	 * Unlike mCurrentLocation, keeps the most recent non-null fix, so sighting uploads and
	 * getLastKnownLocationAsJSON still have a position after the current location is cleared.
	 */
	private Location mLastGoodLocation;
	private AlertManager mAlertManager;
	private String mDeviceID;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private WBAppModel()
	{

	}

	public MapViewProperties getMapViewProperties()
	{
		return mMapProperties;
	}

	public void setMapViewProperties(MapViewProperties mProps)
	{
		this.mMapProperties = mProps;

	}

	/**
	 * Returns whether the commit succeeded. getLastRXSyncTime returns the stored string unchanged,
	 * or an empty string before any save; the TX and trends pairs below work the same way under
	 * their own keys.
	 */
	public boolean setLastRXSyncTime(String syncTime)
	{
		Editor e = mAppPreferences.edit();
		e.putString("sighting_rx_sync_time", syncTime);
		return e.commit();
	}

	public String getLastRXSyncTime()
	{
		return mAppPreferences.getString("sighting_rx_sync_time", "");
	}

	public boolean setLastTXSyncTime(String syncTime)
	{
		Editor e = mAppPreferences.edit();
		e.putString("sighting_tx_sync_time", syncTime);
		return e.commit();
	}

	public String getLastTXSyncTime()
	{
		return mAppPreferences.getString("sighting_tx_sync_time", "");
	}

	public String getLastTrendsSyncTime()
	{
		return mAppPreferences.getString("last_trends_sync_time", "");
	}

	public boolean setLastTrendsSyncTime(String syncTime)
	{
		Editor e = mAppPreferences.edit();
		e.putString("last_trends_sync_time", syncTime);
		return e.commit();
	}

	/**
	 * Must run before getInstance, which throws until the application context stored here is
	 * non-null.
	 */
	public static void setAppClass(WBApp wbA)
	{
		mWBApp = wbA;
		mApplicationContext = mWBApp.getApplicationContext();
	}

	public void setAppPreferences(SharedPreferences prefs)
	{
		mAppPreferences = prefs;
	}

	/**
	 * Throws RuntimeException when called before setAppClass; after that, every call returns the
	 * same instance.
	 */
	public static WBAppModel getInstance()
	{
		if (mApplicationContext == null)
		{
			throw new RuntimeException("Model cannot be initialized until "
					+ "Application Context is defined");
		}
		else if (instance == null)
		{
			instance = new WBAppModel();
		}

		return instance;
	}

	/**
	 * A null location clears the has-location flag but leaves mLastGoodLocation untouched; a
	 * non-null one becomes both the current and the last good location.
	 */
	public synchronized void setCurrentLocation(Location l)
	{
    	mCurrentLocation = l;
    	if(mCurrentLocation == null)
    	{
    		mHasLocation = false;
    	}
    	else //Location has been set
    	{
        	mHasLocation = true;
        	mLastGoodLocation = mCurrentLocation;
    	}
	}

	public int getAnimalType()
	{
		return mAnimalType;
	}

	public int getServiceType()
	{
		return mServiceType;
	}

	public void setServiceType(int serviceTypeId)
	{
		mServiceType = serviceTypeId;
	}

	public void setAnimalQuery(List<AnimalItem> animals)
	{
		mAnimalList = animals;
	}

	/**
	 * Notifies observers after storing the value, so views can query again with the new animal
	 * type; setAppMode and setCurrentState follow the same pattern.
	 */
	public void setAnimalType(int animalType)
	{
		mAnimalType = animalType;
		setChanged();
		notifyObservers(); //TODO - is this the best place for observer update?
	}

	public AppMode getAppMode()
	{
		return mAppMode;
	}

	public void appendActivity(Activity m_activity)
	{

	}

	public void setAppMode(AppMode appMode)
	{
		mAppMode = appMode;
		setChanged();
		notifyObservers();
	}

	public AppState getCurrentState()
	{
		return mCurrentState;
	}

	public void setCurrentState(AppState currentState)
	{
		mCurrentState = currentState;
		setChanged();
		notifyObservers();
	}

	/**
	 * Expects a JSON array of objects whose "lt", "ln", "count" and "sid" values are numeric
	 * strings, e.g. {"lt":"44.5","ln":"-110.5","count":"3","sid":"2"} becomes a Trend with count 3
	 * and subject 2 at that point. The in-memory list is replaced before parsing, so a failure
	 * part way through leaves a partial list and throws WTBInvalidFileFormatException without
	 * touching the database.
	 */
	public void loadTrendData(String trendDataStr)
			throws WTBInvalidFileFormatException
	{

		try
		{
			JSONArray trendsArray = new JSONArray(trendDataStr);
			int length = trendsArray.length();

			// =====================================
			// Get Data to install them into a list
			mTrendsList = new ArrayList<Trend>(length);

			// An empty array leaves the list empty and keeps the trends already in the database,
			// because saveTrendsToDB runs only in the other branch.
			if (length == 0)
			{
				// Data not found. Current implementation assumes no data has
				// been received yet
			}
			else
			{
				for (int x = 0; x < length; x++)
				{
					JSONObject j = trendsArray.getJSONObject(x);
					// Get all information pertaining to data trend.
					try
					{
						double gps_lat = Double
								.parseDouble(j.getString("lt"));
						double gps_long = Double
								.parseDouble(j.getString("ln"));
						GeoPoint gp = new GeoPoint(gps_lat, gps_long);

						int count = Integer.parseInt(j
								.getString("count"));
						int subject_type_id = Integer.parseInt(j
								.getString("sid"));
						Trend t = new Trend(count, subject_type_id, gp);

						mTrendsList.add(t);
					}
					catch (NumberFormatException e)
					{
						throw new WTBInvalidFileFormatException(
								"GPS Data - Number Format Exception: "
										+ e.getMessage());
					}
				}
				// Runs once, after every entry has parsed, so the database receives the whole new
				// list.
				saveTrendsToDB();
			}
		}

		catch (JSONException e)
		{
			throw new WTBInvalidFileFormatException();
		}
	}

	/**
	 * Loads only the trends for the current animal type; on a database or trends error the list
	 * stays empty instead of keeping its previous contents.
	 */
	public void loadCachedTrendData(MainMapActivity mapView)
	{
		mTrendsList = new ArrayList<Trend>();
		try
		{
			mTrendsList = WBDatabase.getInstance().getTrends(mAnimalType);
		}
		catch (WBDatabaseException e)
		{

		}
		catch (TrendsException e)
		{
		} 
	}

	private void saveTrendsToDB()
	{
		try
		{
			// Clearing first makes the save a full replacement rather than an append; failures of
			// either call are swallowed, so the in-memory list can differ from the stored one.
			WBDatabase.getInstance().clearTrends();
			WBDatabase.getInstance().saveTrends(mTrendsList);
		}
		catch (WBDatabaseException e)
		{

		}
		catch (TrendsException e)
		{

		}
	}

	public List<Trend> getTrends()
	{
		return mTrendsList;
	}

	/**
	 * The bulk insert runs first and its exceptions propagate, so alerts are processed only for
	 * data the database accepted, and they are skipped when isFirstSync reports a first sync.
	 */
	public void loadNewSightings(String newSightingsStr)
			throws WTBInvalidFileFormatException, WBDatabaseException
	{
		WBDatabase.getInstance().doBulkSightingInsert(newSightingsStr);
		//Check for new sighting alerts
		if (!isFirstSync())
		{
			processAlerts(newSightingsStr);
		}
	}

	/**
	 * Returns null when no map properties are set or a put fails. Otherwise the object carries the
	 * map size as "img_w" and "img_l" and the four corners as "tl", "tr", "bl" and "br", each an
	 * {"lt","ln"} pair in degrees.
	 */
	public JSONObject getTrendsJSON(int subject_id)
	{
		JSONObject jsonObject;

		if (mMapProperties == null)
			return null;
		else
		{
			jsonObject = new JSONObject();
			try
			{
				// Image Width and Image Length
				jsonObject.put("img_w",
						mMapProperties.getMapWidth());
				jsonObject.put("img_l",
						mMapProperties.getMapHeight());

				// Geographic Coordinates
				jsonObject.put("tl", getGPSPointJSON(mMapProperties
						.getTopLeftPoint()));
				jsonObject.put("tr", getGPSPointJSON(mMapProperties
						.getTopRightPoint()));
				jsonObject.put("bl", getGPSPointJSON(mMapProperties
						.getBottomLeftPoint()));
				jsonObject.put("br",
						getGPSPointJSON(mMapProperties.getBottomRightPoint()));

				// Get all Trends
				jsonObject.put("sid", 0);
			}
			catch (JSONException e)
			{
				return null;
			}
		}
		return jsonObject;
	}

	/**
	 * Converts microdegree integers back to degrees, e.g. a latitude of 44556000 becomes 44.556.
	 */
	private JSONObject getGPSPointJSON(GeoPoint gp) throws JSONException
	{
		JSONObject j = new JSONObject();
		double lat, lon;
		lat = gp.getLatitudeE6() / 1E6;
		lon = gp.getLongitudeE6() / 1E6;
		j.put("lt", lat);
		j.put("ln", lon);
		return j;
	}
	
	/**
	 * Builds the upload payload {"puid", "user_coord":{"lt","ln"},
	 * "sightings":[{"sid","ts","lt","ln"}]} from the hashed device ID, the last good location and
	 * every local sighting the database returns. Returns null when no location has ever been set
	 * or when any JSON or database step fails, so callers must treat null as nothing to send.
	 */
	public JSONObject getLocalSightingsJSON()
	{

		JSONObject jsonObject = new JSONObject();

		if(mLastGoodLocation == null)
		{
			Log.d(WBApp.class.getSimpleName(), "No recent location has been set. Therefore no new sightings can be posted");
			return null;
		}
		// Get Last Known GPS Location 
		try
		{
			jsonObject.put("puid", getDeviceID());
			JSONObject jsonUserCoord = new JSONObject();
			jsonUserCoord.put("lt", mLastGoodLocation.getLatitude());
			jsonUserCoord.put("ln", mLastGoodLocation.getLongitude());
			jsonObject.put("user_coord", jsonUserCoord);
		}
		catch (JSONException e)
		{
			Log.d(WBApp.class.getSimpleName(), "JSON Exception in model line 200.... " + e.getMessage());
			return null;
		}
		
		// Get All newSightings available in the WBDatabase
		try
		{
			List<Sighting> sightingList = WBDatabase.getInstance()
					.getLocalSightings();

			// Convert sightings into JSON Object
			JSONArray jsonSightingArray = new JSONArray();
			for (Sighting s : sightingList)
			{
				JSONObject jsonSighting = new JSONObject();
				jsonSighting.put("sid",
						s.getSubject_id());
				jsonSighting.put("ts", WBTime.getTimestampWithTimezone(s.getTimestamp()));
				jsonSighting.put("lt", s.getGps_lat());
				jsonSighting.put("ln", s.getGps_long());
				jsonSightingArray.put(jsonSighting);
			}
			jsonObject.put("sightings", jsonSightingArray);

		}
		catch (JSONException e)
		{
			Log.d(WBApp.class.getSimpleName(), "JSON Exception in model line 200.... " + e.getMessage());
			return null;
		}
		catch (AnimalNotFoundException e)
		{
			return null;
		}
		catch (WBDatabaseException e)
		{
			return null;
		}
		return jsonObject;
	}

	/**
	 * Like the method above, this reads the last good location, which stays null until
	 * setCurrentLocation receives a fix, and returns null until then.
	 */
	public JSONObject getLastKnownLocationAsJSON()
	{
		if(mLastGoodLocation == null)
		{
			return null;
		}
		JSONObject jsonUserCoord = new JSONObject();
		try
		{
			jsonUserCoord.put("lt", mLastGoodLocation.getLatitude());
			jsonUserCoord.put("ln", mLastGoodLocation.getLongitude());
		}
		catch (JSONException e)
		{
			return null;
		}
		return jsonUserCoord;
	}

	/**
	 * Unlike getLastKnownLocationAsJSON, this uses only the current fix and throws
	 * GPSNotFoundException when it is null. Degrees are scaled by 1E6 and truncated toward zero,
	 * e.g. 44.5561234 becomes 44556123.
	 */
	public GeoPoint getMyGeoPointLocation() throws GPSNotFoundException
	{
		int latitude;
		int longitude;
		if (mCurrentLocation == null)
		{
			throw new GPSNotFoundException();
		}
		latitude = (int) (mCurrentLocation.getLatitude() * 1E6);
		longitude = (int) (mCurrentLocation.getLongitude() * 1E6);
		GeoPoint lMyGeoLocation = new GeoPoint(latitude, longitude);
		return lMyGeoLocation;
	}
	
	/**
	 * Synchronized like setCurrentLocation, so it returns either the previous fix or the new one,
	 * and never a half-updated state.
	 */
	public synchronized Location getMyLocation() throws GPSNotFoundException
	{
		if (mCurrentLocation == null)
		{
			throw new GPSNotFoundException();
		}
		return mCurrentLocation;
	}

	/**
	 * Uses the same scaling as getMyGeoPointLocation but for any coordinates, e.g. -110.524
	 * becomes -110524000.
	 */
	public GeoPoint getGEOPointFromDegrees(double latitude, double longitude)
	{
		int iLatitude = (int) (latitude * 1E6);
		int iLongitude = (int) (longitude * 1E6);
		GeoPoint lMyGeoLocation = new GeoPoint(iLatitude, iLongitude);
		return lMyGeoLocation;
	}

	public synchronized boolean isHasLocation()
	{
		return mHasLocation;
	}

	public synchronized void setHasLocation(boolean hasLocation)
	{
		mHasLocation = hasLocation;
	}

	/**
	 * Throws GPSNotFoundException before any database access when there is no current fix.
	 */
	public Sighting findClosestAnimal() throws AnimalNotFoundException,
			GPSNotFoundException, WBDatabaseException
	{
		Sighting s;
		if (mCurrentLocation == null)
		{
			throw new GPSNotFoundException();
		}
		try
		{
			s = WBDatabase.getInstance().findClosestAnimal(mAnimalType, mCurrentLocation);
		}
		catch (AnimalNotFoundException e)
		{
			throw new AnimalNotFoundException(e);
		}
		catch (WBDatabaseException e)
		{
			throw new WBDatabaseException(e);
		}
		return s;
	}

	/**
	 * The category comes from mServiceType, so setServiceType must run first to query anything
	 * other than its initial value of 0.
	 */
	public List<YellowstoneService> getServiceNameGroups()
			throws ServiceNotFoundException, WBDatabaseException
	{
		List<YellowstoneService> yssList;
		int service_category_id = mServiceType;
		try
		{
			yssList = WBDatabase.getInstance().getServiceNameGroups(
					service_category_id);
		}
		catch (ServiceNotFoundException snfe)
		{
			throw new ServiceNotFoundException(snfe.getMessage());
		}
		catch (WBDatabaseException wbde)
		{
			throw new WBDatabaseException(wbde);
		}
		return yssList;
	}

	public List<YellowstoneService> getServiceByCategoryID(String service_name)
			throws ServiceNotFoundException, WBDatabaseException
	{
		List<YellowstoneService> yssList;

		int service_category_id = mServiceType;

		// A null name is rejected here, before the database is queried.
		if (service_name == null)
		{
			throw new ServiceNotFoundException("Service name is invalid");
		}
		try
		{
			yssList = WBDatabase.getInstance().getServicesByCategoryID(
					service_category_id, service_name);
		}
		catch (ServiceNotFoundException snfe)
		{
			throw new ServiceNotFoundException(snfe.getMessage());
		}
		catch (WBDatabaseException wbde)
		{
			throw new WBDatabaseException(wbde);
		}
		return yssList;
	}

	public List<Sighting> findMostRecentAnimal() throws AnimalNotFoundException,
			WBDatabaseException
	{
		List<Sighting> sightingList;
		try
		{
			sightingList = WBDatabase.getInstance().findMostRecentAnimal(
					mAnimalType);
		}
		catch (AnimalNotFoundException e)
		{
			throw new AnimalNotFoundException(e);
		}
		catch (WBDatabaseException e)
		{
			throw new WBDatabaseException(e);
		}
		return sightingList;
	}

	public List<Sighting> findMostRecentByDate(WBDateQuery wb)
			throws AnimalNotFoundException, WBDatabaseException
	{
		List<Sighting> sightingList;
		try
		{
			sightingList = WBDatabase.getInstance().findMostRecentByDate(wb,
					mAnimalType);
		}
		catch (AnimalNotFoundException e)
		{
			throw new AnimalNotFoundException(e);
		}
		catch (WBDatabaseException e)
		{
			throw new WBDatabaseException(e);
		}
		return sightingList;
	}

	/**
	 * Returns the MD5 digest of the device ID, as UTF-8 bytes, written in lowercase hex. Because
	 * the digest goes through a non-negative BigInteger, leading zero digits are dropped and the
	 * result can be shorter than 32 characters. setDeviceID must run first, because getBytes is
	 * called on the stored ID. On an encoding or algorithm error the method returns an empty
	 * string.
	 */
	public String getDeviceID()
	{
		String s = "";

		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Change this to UTF-16 if needed
			byte[] messageDigest = md.digest(mDeviceID.getBytes("UTF-8"));

			// BigInteger representation
			BigInteger number = new BigInteger(1, messageDigest);

			// Convert message digest into hex value
			s = number.toString(16);
		} catch (UnsupportedEncodingException e)
		{
			// Return an empty String
			s = "";
		}
		catch (NoSuchAlgorithmException e)
		{
			s = "";
		}
		return s;
	}

	public void setDeviceID(String mDeviceID)
	{
		this.mDeviceID = mDeviceID;
	}

	/**
	 * Exceptions from the log write are discarded, so a failure to record a crash does not raise a
	 * further error.
	 */
	public void queueCrashLog(String errorStack)
	{
		try
		{
			WBDatabase.getInstance().writeExceptionLog(errorStack);
		}
		catch (LogWriterException e)
		{
		} catch (WBDatabaseException e)
		{
		}
	}

	/**
	 * Each key is tested on its own; only the two autosync keys, the sighting limit and the social
	 * sync flag lead to any action.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		if (key.equalsIgnoreCase("wb_checkbox_autosync")
				|| key.equalsIgnoreCase("wb_autosync_period_list"))
		{
			// When autosync is on but neither the mobile nor the wifi connection is up, the
			// existing alarm is left as it is; when autosync is off, the alarm is always stopped.
			if (isAutoSyncEnabled())
			{
				ConnectivityManager cm = (ConnectivityManager) mWBApp.
						getSystemService(WBApp.CONNECTIVITY_SERVICE);
				NetworkInfo mobileNet = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNet = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// Reschedule the sync alarm only while a mobile or wifi
				// connection is available
				if ((mobileNet != null && mobileNet.isConnected())
						|| (wifiNet != null && wifiNet.isConnected()))
				{
					mWBApp.stopSyncAlarm();
					mWBApp.scheduleSyncAlarm();
				}

			}
			else
			{
				mWBApp.stopSyncAlarm();
			}
		}
		if (key.equalsIgnoreCase("list_number_of_sightings"))
		{
			String limitString = sharedPreferences.getString(
					"list_number_of_sightings", Integer.toString(WBDatabase.MOST_RECENT_LIMIT));
			// Falls back to WBDatabase.MOST_RECENT_LIMIT in text form when nothing is stored; a
			// stored value that is not a whole number makes parseInt throw NumberFormatException
			// here.
			int limit = Integer.parseInt(limitString);
			try
			{
				WBDatabase.getInstance().setMostRecentLimit(limit);
			}
			catch (WBDatabaseException e)
			{
			}
		}
		if (key.equalsIgnoreCase("wb_facebook_sync"))
		{
			boolean fbEnabled = sharedPreferences.getBoolean("wb_facebook_sync", false);
			if (fbEnabled)
			{
				// A new runner, and with it a new Facebook object, is built each time the flag is
				// on when this key changes; turning the flag off does nothing here.
				mFbAuthRunner = new FacebookAuthRunner();
				Thread t = new Thread(mFbAuthRunner);
				t.run();
			}
		}
	}

	private FacebookAuthRunner mFbAuthRunner;

	/**
	 * Authorization needs the activity set by setPreferencesActivityRef; without it, run returns
	 * without prompting and the preference keeps the value the user chose.
	 */
	private class FacebookAuthRunner implements Runnable
	{
		public FacebookAuthRunner()
		{
			// Initialize the Facebook Object
			mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		}

		public void run()
		{
			if (mPreferencesActivityRef != null)
			{
				// Authenticate
				mFacebook
						.authorize(
								mPreferencesActivityRef,
								new String[] { "publish_stream" },
								new Facebook.DialogListener()
								{
									public void onComplete(Bundle values)
									{
										String access_token = mFacebook
												.getAccessToken();
										// Every outcome without a token, whether a null token on
										// completion, an error or a cancel, writes the sync flag
										// back to false so the preference matches the unauthorized
										// state.
										if (access_token == null)
										{
											Editor e = mAppPreferences.edit();
											e.putBoolean("wb_facebook_sync",
													false);
											e.commit();
											updateFBEnabledState(false);
										}
										else
										{
											// save the token to preferences for
											// later use.
											WBAppModel.getInstance().
												setFBAccessToken(access_token);
										}
									}

									public void onFacebookError(
											FacebookError e)
									{
										Editor e2 = mAppPreferences
												.edit();
										e2.putBoolean("wb_facebook_sync",
												false);
										e2.commit();
										updateFBEnabledState(false);
									}

									public void onError(DialogError e)
									{
										Editor e2 = mAppPreferences
												.edit();
										e2.putBoolean("wb_facebook_sync",
												false);
										e2.commit();
										updateFBEnabledState(false);
									}

									public void onCancel()
									{
										// the authorization was cancelled by the
										// user. Therefore it is NOT OK to save the access 
										// token for later use.
										// We have not been authorized.
										Editor e = mAppPreferences.edit();
										e.putBoolean("wb_facebook_sync", false);
										e.commit();
										updateFBEnabledState(false);
									}
								});
			}
		}
	};

	public void setPreferencesActivityRef(Activity activity)
	{
		mPreferencesActivityRef = activity;
	}

	public int getCurrentZoomLevel()
	{
		return mCurrentZoomLevel;
	}

	public void setCurrentZoomLevel(int mCurrentZoomLevel)
	{
		this.mCurrentZoomLevel = mCurrentZoomLevel;
	}

	/**
	 * Only a lack of network connectivity marks the sync as incomplete. Received and sent
	 * sightings each add their own notice, and a final notice reports the sync as complete or
	 * incomplete.
	 */
	public void onSyncReturn(WBSyncResult syncResult)
	{
		Context c = mWBApp.getApplicationContext();

		boolean result = true;
		if (syncResult.isNetworkConnectivity())
		{

		}
		else
		{
			WBApp.notifyUser(c,"Unable to contact server. "
							+ "Please check your settings and try again.");
			result = false;
		}

		if (syncResult.isSightingReceived())
		{
			WBApp.notifyUser(c, c.getText(R.string.loading_new_animals));
		}
		else
		{
			WBSyncResult.SYNC_CONDITIONS failCondition = syncResult
					.getFailConditionRX();
			if (failCondition == WBSyncResult.SYNC_CONDITIONS.NO_DATA)
			{
				// Nothing new received; no notification
			}
		}

		if (syncResult.isSightingSent())
		{
			WBApp.notifyUser(c,c.getText(R.string.tx_animal_sync_success));
		}
		else
		{
			WBSyncResult.SYNC_CONDITIONS failCondition = syncResult
					.getFailConditionTX();
			if (failCondition == WBSyncResult.SYNC_CONDITIONS.NO_DATA)
			{
				// Nothing to send; no notification
			}
		}
		if (result)
		{
			WBApp.notifyUser(c,c.getText(R.string.sync_complete));
		}
		else
		{
			WBApp.notifyUser(c,c.getText(R.string.sync_incomplete));
		}

	}

	/**
	 * Returned by getParkCenter until setParkCenter replaces it.
	 */
	private GeoPoint mParkCenter = new GeoPoint(44.556, -110.524);

	public GeoPoint getParkCenter() {
		return mParkCenter;
	}

	public void setParkCenter(GeoPoint mParkCenter) {
		this.mParkCenter = mParkCenter;
	}

	public boolean isTrendsInitialized() {
		return trendsInitialized;
	}

	public void setTrendsInitialized(boolean trendsInitialized) {
		this.trendsInitialized = trendsInitialized;
	}

	public String getServiceName()
	{
		return mServiceName;
	}

	public void setServiceName(String mServiceName)
	{
		this.mServiceName = mServiceName;
	}

	public Location getLastGoodLocation()
	{
		return mLastGoodLocation;
	}

	/**
	 * Reads the stored index, with "0" as the default, and caches it for getAnimalAlertRange and
	 * isLocationAlertEnabled.
	 */
	public int getAnimalAlertRangeIndex()
	{
		String rangeIndexString = mAppPreferences.getString("alert_range_index", "0");
		mAnimalAlertRange = Integer.parseInt(rangeIndexString);
		return mAnimalAlertRange;
	}
	
	/**
	 * Maps the cached index to a distance, e.g. TWENTYFIVE_MILES (2) gives 40000; PARK_WIDE and
	 * any unknown index give 0.
	 */
	public long getAnimalAlertRange()
	{
		long l;
		switch(mAnimalAlertRange)
		{
		case PARK_WIDE: //Disabled
			l = 0;
			break;
		case TEN_MILES: //10 miles
			l = 16000;
			break;
		case TWENTYFIVE_MILES: //25 miles
			l = 40000;
			break;
		case FIFTY_MILES: //50 miles
			l = 81000;
			break;
		default:
			l = 0;
		}
		return l;
	}

	/**
	 * Updates the cache at once, even if the commit then fails; the return value is the commit
	 * result.
	 */
	public boolean setAnimalAlertRangeIndex(int pAnimalAlertRange)
	{
		mAnimalAlertRange = pAnimalAlertRange;
		String rangeStringIndex = String.valueOf(pAnimalAlertRange);
		Editor e = mAppPreferences.edit();
		e.putString("alert_range_index", rangeStringIndex);
		return e.commit();
	}

	/**
	 * Rebuilds the cache from a JSON array of booleans stored as text. With no stored value or
	 * unparsable text it returns one false per entry in R.array.animal_names. A parsed array, e.g.
	 * "[true,false]", keeps its own length, which need not match the names array.
	 */
	public synchronized ArrayList<Boolean> getEnabledAnimals()
	{
		String enabledStr = mAppPreferences.getString("alert_animals_enabled", "");
		String[] animalNames = mApplicationContext.getResources().getStringArray(R.array.animal_names);
		mEnabledAnimals = new ArrayList<Boolean>(animalNames.length);
		int size = animalNames.length;
		if(enabledStr.equalsIgnoreCase(""))
		{
			for(int x = 0; x<size; x++)
			{
				mEnabledAnimals.add(new Boolean(false));
			}
		}
		else //Parse the string into a JSON object
		{
			try
			{
				JSONArray jEnabledAnimals = new JSONArray(enabledStr);
				for(int x = 0; x < jEnabledAnimals.length(); x++)
				{
					boolean b = jEnabledAnimals.getBoolean(x);
					mEnabledAnimals.add(b);
				}
			}
			catch (JSONException e)
			{
				mEnabledAnimals = new ArrayList<Boolean>(animalNames.length);
				for(int x = 0; x<size; x++)
				{
					mEnabledAnimals.add(new Boolean(false));
				}
			}
		}	
		return mEnabledAnimals;
	}
	
	/**
	 * Stores the flags as JSON text, e.g. [false,true] becomes "[false,true]", which
	 * getEnabledAnimals parses back; on a JSON error the write is skipped but the cache has
	 * already been replaced.
	 */
	public synchronized void setEnabledAnimals(ArrayList<Boolean> pEnabledAnimals)
	{
		mEnabledAnimals =  pEnabledAnimals;
		JSONArray jEnabledAnimals = new JSONArray();
		try
		{
			for(int x = 0; x < mEnabledAnimals.size(); x++)
			{
				jEnabledAnimals.put(x, mEnabledAnimals.get(x));
			}
			Editor e = mAppPreferences.edit();
			e.putString("alert_animals_enabled", jEnabledAnimals.toString());
			e.commit();
		} catch (JSONException e)
		{
		}
	}

	/**
	 * A new AlertManager is built for each batch; a malformed batch is only logged, so the calling
	 * sync continues.
	 */
	public void processAlerts(String newSightingsString)
	{
		try
		{
			mAlertManager = new AlertManager(mApplicationContext);
			mAlertManager.processIncomingSightings(newSightingsString);
		}
		catch (WTBInvalidFileFormatException e)
		{
			Log.d(WBApp.class.getSimpleName(), "Error processing JSON encountered by alert manager");
		}
	}

	public boolean isFirstSync()
	{
		return (getLastRXSyncTime() == "");
	}

	/**
	 * True only when the cached range index is above 0 and at least one cached flag is true, e.g.
	 * index 1 with [false,true] gives true; while the flag cache is still null the result is
	 * false.
	 */
	public boolean isLocationAlertEnabled()
	{
		boolean animalAlertsSet  = false;
		if(mEnabledAnimals != null)
		{
			for(Boolean b : mEnabledAnimals)
			{
				if(b)
				{
					animalAlertsSet = true;
					break;
				}
			}
			return ((mAnimalAlertRange > 0) && animalAlertsSet);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * The period is in milliseconds, with a default of AlarmConstants.SYNC_INTERVAL, five minutes.
	 */
	public long getSyncInterval()
	{
		// Long.parseLong throws NumberFormatException on a stored value that is not a whole
		// number.
		String syncIntervalString = mAppPreferences.getString("wb_autosync_period_list", "");
		return (syncIntervalString.equalsIgnoreCase("")) ? AlarmConstants.SYNC_INTERVAL: Long.parseLong(syncIntervalString);
	}
	
	public boolean isAutoSyncEnabled()
	{
		// Defaults to true, so autosync stays on until the user clears the checkbox.
		return mAppPreferences.getBoolean("wb_checkbox_autosync", true);
	}
	
	public long getGpsUpdateTime()
	{
		String gpsTime = mAppPreferences.getString("gps_update_time", "20000");
		return Long.parseLong(gpsTime);
	}	
	
	/**
	 * The stored value is in minutes and is converted to milliseconds, e.g. the default "1" gives
	 * 60000.
	 */
	public long getGPSPauseThreshold()
	{
		final long PAUSE_MINUTES;
		String gpsPauseThreshold = mAppPreferences.getString("gps_pause_threshold_delay", "1");
		PAUSE_MINUTES = Long.parseLong(gpsPauseThreshold);
		return 1000 * 60 * PAUSE_MINUTES;
	}
	
	public void setGpsUpdateTime(long gpsUpdateTime)
	{
		Editor e = mAppPreferences.edit();
		e.putString("gps_update_time", Long.toString(gpsUpdateTime));
		e.commit();
	}	
	
	public long getGpsUpdateDistance()
	{
		String gpsDistance = mAppPreferences.getString("gps_update_distance", "500");
		return Long.parseLong(gpsDistance);
	}	
	
	public void setGpsUpdateDistance(long gpsUpdateDistance)
	{
		Editor e = mAppPreferences.edit();
		e.putString("gps_update_distance", Long.toString(gpsUpdateDistance));
		e.commit();
	}
	
	public void setFBAccessToken(String accessTokenStr)
	{
		Editor e = mAppPreferences.edit();
		e.putString("", accessTokenStr);
		e.commit();
	}
	
	public String getFBAccessToken()
	{
		return mAppPreferences.getString("", "");
	} 
	
	public boolean isFBEnabled()
	{
		return mAppPreferences.getBoolean("wb_facebook_sync", false);
	}

	/**
	 * Defaults to true until unsetNewInstall writes false.
	 */
	public boolean isNewInstall()
	{
		return mAppPreferences.getBoolean("wb_new_install", true);
	}
	
	public void unsetNewInstall()
	{
		Editor e = mAppPreferences.edit();
		e.putBoolean("wb_new_install", false);
		e.commit();
	}	
	
	public String getGPSProfile()
	{
		return mAppPreferences.getString("list_gps_frequency", "MEDIUM");
	}
	
	/**
	 * getInstance returns this same object, so the setters write to this instance's preferences.
	 * The default profile is MEDIUM, and a profile string that matches none of the three leaves
	 * the stored GPS time and distance unchanged.
	 */
	public void updateGPSSettings()
	{
		String selectedGPSProfile = this.getInstance().getGPSProfile();
		if (selectedGPSProfile.equalsIgnoreCase("HIGH"))
		{
			this.getInstance().setGpsUpdateDistance(HIGH_UPDATE_DISTANCE);
			this.getInstance().setGpsUpdateTime(HIGH_UPDATE_TIME);
		}
		if (selectedGPSProfile.equalsIgnoreCase("MEDIUM"))
		{
			this.getInstance().setGpsUpdateDistance(MEDIUM_UPDATE_DISTANCE);
			this.getInstance().setGpsUpdateTime(MEDIUM_UPDATE_TIME);	
		}
		if (selectedGPSProfile.equalsIgnoreCase("LOW"))
		{
			this.getInstance().setGpsUpdateDistance(LOW_UPDATE_DISTANCE);
			this.getInstance().setGpsUpdateTime(LOW_UPDATE_TIME);
		}
	}

	/**
	 * On a database error this returns an empty list instead of throwing.
	 */
	public List<SocialNetworkStatus> getSocialNetworkUpdates()
	{
		List<SocialNetworkStatus> socialNetworkingUpdates;
		try
		{
			socialNetworkingUpdates = WBDatabase.getInstance()
					.getSocialNetworkingUpdates();
		}
		catch (WBDatabaseException e)
		{
			socialNetworkingUpdates =  new ArrayList<SocialNetworkStatus>();
		}
		return socialNetworkingUpdates;
	}
	
	private void updateFBEnabledState(boolean state)
	{
		
	}
}
