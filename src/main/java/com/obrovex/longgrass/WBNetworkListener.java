package com.obrovex.longgrass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Starts or stops the sync alarm when connectivity changes, but only while auto sync is enabled.
 */
public class WBNetworkListener extends BroadcastReceiver {

    private WBApp mApp;

    public WBNetworkListener(WBApp app) {
        mApp = app;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // IDEALLY THE NETWORK LISTENER SHOULD SCHEDULE THE ALARM IF FOUND, THEN WHEN
        // ALARMS ARE SET OR RESET THEY SHOULD BE GATED BY WHETHER OR NOT THE NETWORK
        // IS PRESENT

        if ( WBAppModel.getInstance().isAutoSyncEnabled() ) {
            // Either network may be missing on the device and give null; any connected mobile or
            // wifi network counts.
            if ( (mobileNet != null && mobileNet.isConnected()) || (wifiNet != null && wifiNet.isConnected()) ) {
                mApp.scheduleSyncAlarm();
            } else {
                mApp.stopSyncAlarm();
            }
        }
    }
}
