package com.obrovex.oldfaithcountdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((mobileNet != null && mobileNet.isConnected()) || (wifiNet != null && wifiNet.isConnected())) {
			m_activity.scheduleSyncAlarm();
		} else {
			m_activity.stopSyncAlarm();
		}
	}
}
