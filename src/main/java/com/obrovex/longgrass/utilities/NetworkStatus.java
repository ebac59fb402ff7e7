/*
 * Reports whether a mobile or Wi-Fi network is currently connected.
 */
package com.obrovex.longgrass.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatus
{
    public static boolean check(Context context)
    {
        // Acquire a reference to the system Connectivity Manager
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifiNet   = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // A network type the device lacks gives null info, which counts as not connected; other
        // network types are not checked, so they alone return false.
        return (mobileNet != null && mobileNet.isConnected()) || (wifiNet != null && wifiNet.isConnected());
    }

}
