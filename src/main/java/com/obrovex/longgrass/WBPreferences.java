/*
 * Presents the app's settings screen, built from the preferences XML resource, and holds the
 * string keys and default values that name stored settings. onCreate loads the screen and then
 * registers this activity with the WBAppModel singleton, so the model can reach the open screen.
 * onActivityResult passes each result it receives to the Facebook object held by the same model,
 * which lets the SDK complete an authorization whose result comes back to this activity. The model
 * is the only state the two methods share, and a Facebook object must already be in it for a
 * result to be used.
 */
package com.obrovex.longgrass;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.facebook.android.Facebook;

/**
 * 
 * title: WBPreferences
 * 
 * description: This is the class that represents the Preferences Menu of the
 * app. This class extends PreferenceActivity and relies on static local data
 * for the default values.
 * 
 */
public class WBPreferences extends PreferenceActivity
{
	public static final String APP_PREFERENCES = "wb_app_prefs";

	public static final String PREF_FB_ENABLED = "wb_facebook_sync";
	public static final String STATIC_PREF_FB_ACCESS_TOKEN = "";

	public static final String PREF_AUTO_SYNC_ENABLED = "wb_checkbox_autosync";
	public static final String PREF_AUTO_SYNC_INTERVAL = "wb_autosync_period_list";
	public static final String STATIC_PREF_LAST_TRENDS_SYNC_TIME = "last_trends_sync_time";

	public static final String PREF_TRENDS_MAPVIEW_HEIGHT = "mapview_height";

	public static final String PREF_TRENDS_MAPVIEW_WIDTH = "mapview_width";
	public static final String PREF_LIST_NUMBER_OF_SIGHTINGS = "list_number_of_sightings";

	public static final String PREF_ALERT_ANIMALS_ENABLED = "alert_animals_enabled";
	public static final String PREF_ALERT_RANGE_INDEX = "alert_range_index";

	public static final String PREF_LAST_APP_MODE = "last_app_mode";

	public static final String PREF_GPS_PAUSE_THRESHOLD_DELAY = "gps_pause_threshold_delay";

	/**
	 * Defaults are kept as strings, so any code that needs them as numbers must parse them itself.
	 */
	public static final String STATIC_PREF_GPS_DEFAULT_PAUSE_THRESHOLD = "1";

	public static final String STATIC_PREF_GPS_UPDATE_TIME = "gps_update_time";
	public static final String STATIC_PREF_GPS_UPDATE_DISTANCE = "gps_update_distance";

	public static final String STATIC_PREF_SIGHTING_TX_TIME = "sighting_tx_sync_time";

	public static final String STATIC_PREF_SIGHTING_RX_TIME = "sighting_rx_sync_time";
	public static final String STATIC_PREF_GPS_DEFAULT_UPDATE_DISTANCE = "500";

	public static final String PREF_LIST_GPS_FREQUENCY = "list_gps_frequency";
	public static final String PREF_CHECKBOX_GPS_THROTTLE = "checkbox_gps_throttle";

	public static final String WB_NEW_INSTALL = "wb_new_install";
	public static final String STATIC_PREF_GPS_DEFAULT_UPDATE_TIME = "20000";
	public static final String STATIC_LOW_SETTING = "LOW";
	public static final String STATIC_MEDIUM_SETTING = "MEDIUM";
	public static final String STATIC_HIGH_SETTING = "HIGH";

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/*
		 * Load the preference screen from its XML resource
		 */
		addPreferencesFromResource(R.xml.preferences);

		// This runs after the screen is loaded, so anything that reaches this activity through the
		// model finds its preferences already attached.
		WBAppModel.getInstance().setPreferencesActivityRef(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Facebook facebook = WBAppModel.getInstance().getFacebook();
		// With no Facebook object in the model, the result is dropped, though the base class has
		// already handled it.
		if (facebook != null)
		{
			facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

}
