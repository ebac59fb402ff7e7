/*
 * Wraps the default shared preferences with one getter and, for most keys, one setter. Each setter
 * writes a single value through its own editor and commits it. Each getter supplies a default, so
 * a fresh install reads "" for the eruption and sync texts and true for every flag. It also reads
 * the 30-minute sync period and SettingsModel's default warning time.
 */
package com.obrovex.oldfaithcountdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * The countdown's settings and saved state, kept in the default shared preferences under keys of
 * its own; xml/ofc_preferences edits the settings under the same keys.
 */
public class OldFaithPreferences {
	/**
	 * Values already saved on a device stay under these exact strings, so renaming a key loses
	 * them; the settings XML must use the same strings.
	 */
	public static final String RAW_ERUPTION_TIME = "ofc_raw_eruption_time";
	public static final String ERUPTION_DAY = "ofc_eruption_day";
	public static final String ERUPTION_TIME = "ofc_eruption_time";
	public static final String LAST_SYNC_TIME = "ofc_last_sync_time";
	public static final String AUTO_SYNC = "ofc_auto_sync";
	public static final String AUTO_SYNC_PERIOD = "ofc_auto_sync_period";
	public static final String WARNING_TIME = "ofc_warning_time";
	public static final String NEW_INSTALL = "ofc_new_install";
	public static final String AUDIO_NOTIFICATION = "ofc_audio_notification";
	public static final String VIBRATE_NOTIFICATION = "ofc_vibrate_notification";
	public static final String VISUAL_NOTIFICATION = "ofc_visual_notification";
	/**
	 * 30 minutes in milliseconds.
	 */
	public static final String DEFAULT_AUTO_SYNC_PERIOD = "1800000";

	private SharedPreferences m_prefs;

	public OldFaithPreferences(Context context) {
		m_prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * commit writes synchronously, so the value is saved when the setter returns. Two setters
	 * called in a row make two separate writes.
	 */
	private void putString(String key, String value) {
		Editor e = m_prefs.edit();
		e.putString(key, value);
		e.commit();
	}

	private void putBoolean(String key, boolean value) {
		Editor e = m_prefs.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	/**
	 * Epoch milliseconds as text, "" when no eruption is known.
	 */
	public String getRawEruptionTime() {
		return m_prefs.getString(RAW_ERUPTION_TIME, "");
	}

	public void setRawEruptionTime(String rawTime) {
		putString(RAW_ERUPTION_TIME, rawTime);
	}

	public String getEruptionDay() {
		return m_prefs.getString(ERUPTION_DAY, "");
	}

	public void setEruptionDay(String day) {
		putString(ERUPTION_DAY, day);
	}

	public String getEruptionTime() {
		return m_prefs.getString(ERUPTION_TIME, "");
	}

	public void setEruptionTime(String time) {
		putString(ERUPTION_TIME, time);
	}

	public String getLastSyncTime() {
		return m_prefs.getString(LAST_SYNC_TIME, "");
	}

	public void setLastSyncTime(String time) {
		putString(LAST_SYNC_TIME, time);
	}

	/**
	 * This defaults to true, so auto sync counts as on until the user turns it off.
	 */
	public boolean getAutoSync() {
		return m_prefs.getBoolean(AUTO_SYNC, true);
	}

	public void setAutoSync(boolean status) {
		putBoolean(AUTO_SYNC, status);
	}

	/**
	 * Milliseconds as text.
	 */
	public String getAutoSyncPeriod() {
		// The value is read as a string because the settings list stores strings;
		// setAutoSyncPeriod turns a long such as 1800000 into that text.
		return m_prefs.getString(AUTO_SYNC_PERIOD, DEFAULT_AUTO_SYNC_PERIOD);
	}

	public void setAutoSyncPeriod(long period) {
		putString(AUTO_SYNC_PERIOD, Long.toString(period));
	}

	/**
	 * Seconds before the eruption as text.
	 */
	public String getNotificationTime() {
		// The default is derived from SettingsModel's int, so both sides agree on the value before
		// the user changes it.
		return m_prefs.getString(WARNING_TIME, Integer.toString(SettingsModel.DEFAULT_WARNING_TIME));
	}

	public void setNotificationTime(int seconds) {
		putString(WARNING_TIME, Integer.toString(seconds));
	}

	/**
	 * This is true until unsetNewInstall runs once, and false from then on.
	 */
	public boolean isNewInstall() {
		return m_prefs.getBoolean(NEW_INSTALL, true);
	}

	public void unsetNewInstall() {
		putBoolean(NEW_INSTALL, false);
	}

	/**
	 * All three notification kinds default to on.
	 */
	public boolean playAudioNotifications() {
		return m_prefs.getBoolean(AUDIO_NOTIFICATION, true);
	}

	public boolean vibrateNotification() {
		return m_prefs.getBoolean(VIBRATE_NOTIFICATION, true);
	}

	public boolean showVisualNotifications() {
		return m_prefs.getBoolean(VISUAL_NOTIFICATION, true);
	}
}
