/*
 * Shows the settings from xml/ofc_preferences and listens to the default shared preferences from
 * onCreate until onDestroy. When one of three keys changes, its new value is read back, parsed
 * where it is stored as text, and handed to the static SettingsModel. Other keys are ignored here.
 */
package com.obrovex.oldfaithcountdown;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obrovex.longgrass.R;

/**
 * The countdown's settings screen. Changes of auto sync, its period and the warning time go
 * through the SettingsModel, whose observer, the countdown activity, reacts to them.
 */
public class OFPreferencesActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * This is static and set only by setModel, so setModel has to run before a watched key changes
	 * while this screen is open; otherwise the handler dereferences null.
	 */
	private static SettingsModel m_settingsModel;

	public static void setModel(SettingsModel model, OldFaithfulCountdown countdown) {
		m_settingsModel = model;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ofc_preferences);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate, so a destroyed screen stops
		// forwarding changes to the model.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(OldFaithPreferences.AUTO_SYNC)) {
			m_settingsModel.setAutoSync(prefs.getBoolean(key, true));
		} else if (key.equals(OldFaithPreferences.AUTO_SYNC_PERIOD)) {
			// The period is kept as text in milliseconds, so it is parsed to a long. A missing
			// value falls back to 1800000, which is 30 minutes.
			m_settingsModel.setAutoSyncPeriod(Long.parseLong(prefs.getString(key, OldFaithPreferences.DEFAULT_AUTO_SYNC_PERIOD)));
		} else if (key.equals(OldFaithPreferences.WARNING_TIME)) {
			// The warning time is kept as text in seconds and parsed to an int.
			m_settingsModel.setNotificationWarningTime(Integer.parseInt(prefs.getString(key, "")));
		}
	}
}
