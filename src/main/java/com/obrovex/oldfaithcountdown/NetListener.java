package com.obrovex.oldfaithcountdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrovex.longgrass.utilities.NetworkStatus;

/**
 * Schedules the countdown's sync alarm while mobile or wifi is connected and stops it otherwise.
 */
public class NetListener extends BroadcastReceiver {
	private OldFaithfulCountdown m_activity;

	public NetListener(OldFaithfulCountdown activity) {
		m_activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This runs on every broadcast the receiver gets, so scheduling can be asked for again
		// while a connection already exists.
		if (NetworkStatus.check(context)) {
			m_activity.scheduleSyncAlarm();
		} else {
			m_activity.stopSyncAlarm();
		}
	}
}
