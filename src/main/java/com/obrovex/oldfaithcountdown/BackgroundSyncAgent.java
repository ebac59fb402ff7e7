package com.obrovex.oldfaithcountdown;

import java.util.Map;

/**
 * The eruption time sync without a dialog, run by SyncService, which it stops when done.
 */
public class BackgroundSyncAgent extends SyncThread {
	private SyncService m_service;

	public BackgroundSyncAgent(SyncUpdateInterface syncUpdateObj, SyncService service) {
		// No progress dialog runs in the background, and SyncThread skips a null one.
		super(syncUpdateObj, null);
		m_service = service;
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		// The result is delivered first, and only then is the service stopped.
		super.onPostExecute(result);
		m_service.stopSelfI();
	}
}
