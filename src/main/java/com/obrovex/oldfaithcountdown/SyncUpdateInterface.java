package com.obrovex.oldfaithcountdown;

import java.util.Map;

/**
 * Receives the result map of an eruption time sync.
 */
public interface SyncUpdateInterface {
	/**
	 * This is called on the main thread when a sync ends, including a failed one.
	 */
	public void updateSyncInfo(Map<String, String> syncResult);
}
