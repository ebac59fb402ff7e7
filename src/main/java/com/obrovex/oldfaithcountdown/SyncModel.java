/*
 * Holds the eruption day, eruption time and last sync time for display, starting from values saved
 * in OldFaithPreferences. SyncService delivers results through SyncUpdateInterface. A raw eruption
 * time that differs from the stored one is flagged as new and saved, then observers are notified
 * with this model as the argument.
 */
package com.obrovex.oldfaithcountdown;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class SyncModel extends Observable implements SyncUpdateInterface {

	protected boolean m_isNewEruption;
	protected OldFaithPreferences m_appPreferences;
	protected String m_lastEruptionTime;
	protected boolean m_isNewInstall;
	protected String m_lastEruptionDay;
	protected String m_lastSyncTime;

	
	public SyncModel (OldFaithPreferences appPreferences) {
		m_appPreferences = appPreferences;
		m_lastEruptionTime = m_appPreferences.getEruptionTime(); // initial values
		m_isNewInstall = m_appPreferences.isNewInstall();
		m_lastEruptionDay = m_appPreferences.getEruptionDay();
		m_lastSyncTime = m_appPreferences.getLastSyncTime();
	}


	@Override 
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
	}

	@Override
	public void notifyObservers() {
		// Passes the model itself, so observers receive it as the argument.
		super.notifyObservers(this);
	}

	/**
	 * Forces a notification with the stored values so observers can draw their initial state;
	 * Observable calls them synchronously on the calling thread.
	 */
	public void applicationInit() {
		setChanged();
		notifyObservers();
	}

	public String getCountdownDay() {
		return m_lastEruptionDay;
	}

	public String getCountdownTime() {
		return m_lastEruptionTime;
	}

	public String getLastSyncTime() {
		return m_lastSyncTime;
	}
	
	public boolean isNewEruption() {
		return m_isNewEruption;
	}
	
	public boolean isNewInstall() {
		return m_isNewInstall;
	}


	@Override
	public void updateSyncInfo(Map<String, String> syncResult) {

		String result = syncResult.get("result_map_key");
		m_lastSyncTime = OFStaticHelpers.getDateNow();
		// An empty result clears the new-eruption flag and notifies nobody.
		if (!result.equalsIgnoreCase("")) {
			m_lastEruptionDay = syncResult.get("geyser_day");
			m_lastEruptionTime = syncResult.get("geyser time");

			// Display fields change on every successful result, but preferences, including the
			// sync time, are written only when the raw eruption time differs from the stored one.
			if (!m_appPreferences.getRawEruptionTime().equals(syncResult.get("raw_date_map_key"))) {
				m_isNewEruption = true;
				m_appPreferences.setEruptionDay(m_lastEruptionDay);
				m_appPreferences.setEruptionTime(m_lastEruptionTime);
				m_appPreferences.setLastSyncTime(m_lastSyncTime);
				m_appPreferences.setRawEruptionTime(syncResult.get("raw_date_map_key"));
			} else m_isNewEruption = false;
			setChanged();
			notifyObservers();
		} else {
			m_isNewEruption = false;
		}
	} //updateSyncInfo()

} //SyncModel
