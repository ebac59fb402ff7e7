/*
 * Keeps the auto-sync flag, auto-sync period and warning time in memory, loaded from
 * OldFaithPreferences at construction. Each setter writes through to preferences, then notifies
 * observers with an OldFaithStates value naming what changed; OldFaithfulCountdown.update switches
 * on that value.
 */
package com.obrovex.oldfaithcountdown;

import java.util.Observable;
import java.util.Observer;

public class SettingsModel extends Observable {
	boolean autoSyncEnabled;
	long m_autosync_time;
	protected OldFaithPreferences m_appPreferences;
	int m_notification_warning_time;
	public static final int DEFAULT_WARNING_TIME = 60;

	public SettingsModel(OldFaithPreferences appPreferences) {
		m_appPreferences = appPreferences;
		// Stored values are strings; a non-numeric one makes the constructor throw
		// NumberFormatException.
		m_notification_warning_time = Integer.parseInt(m_appPreferences.getNotificationTime());
		autoSyncEnabled = m_appPreferences.getAutoSync();
		m_autosync_time = Long.parseLong(m_appPreferences.getAutoSyncPeriod());
	}
	
	public void setAutoSync(boolean status) {
		autoSyncEnabled = status;
		m_appPreferences.setAutoSync(status);
		// setChanged must come first, or notifyObservers delivers nothing.
		setChanged();
		notifyObservers(OldFaithStates.AUTOSYNC_ENABLED);
	}
	
	public void setNotificationWarningTime(int t) {
		m_notification_warning_time = t;
		m_appPreferences.setNotificationTime(t);
		setChanged();
		notifyObservers(OldFaithStates.NOTIFICATION_INTERVAL);
	}
	
	public int getNotificationWarningTime() {
		return m_notification_warning_time;
	}
	
	public void setAutoSyncPeriod(long t) {
		m_autosync_time = t;
		m_appPreferences.setAutoSyncPeriod(t);
		setChanged();
		notifyObservers(OldFaithStates.AUTOSYNC_PERIOD);

	}
	
	public long getAutoSyncPeriod() {
		return m_autosync_time;
	}
	
	public boolean getAutoSync() {
		return autoSyncEnabled;
	}

	@Override 
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
	}
}
