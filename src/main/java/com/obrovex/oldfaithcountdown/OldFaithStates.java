package com.obrovex.oldfaithcountdown;

/**
 * The setting that changed, passed by SettingsModel to its observers.
 */
public enum OldFaithStates {
	NOTIFICATION_INTERVAL,
	AUTOSYNC_PERIOD,
	AUTOSYNC_ENABLED
}
