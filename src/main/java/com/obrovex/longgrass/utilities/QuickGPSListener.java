/*
 * Gets one location fix quickly and hands it to WBAppModel as the current location. startListening
 * picks a provider from the enabled ones, registers this listener with no minimum time or
 * distance, and returns whether a provider was found. The first onLocationChanged stores the fix
 * and unregisters the listener, so each startListening yields a single update. The provider status
 * callbacks are left empty.
 */
package com.obrovex.longgrass.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.obrovex.longgrass.WBAppModel;

import java.util.List;

import org.osmdroid.LocationListenerProxy;

public class QuickGPSListener implements WBLocationListener
{
  private Context 	           mContext;
  private LocationManager 	   mLocationManager;
  private LocationListenerProxy    mLocationListenerProxy;
        
  public QuickGPSListener(Context pContext)
  {
    mContext 	   = pContext;
    mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
  }
	
  @Override
  public boolean startListening()
  {
    boolean gpsOn = false;
    
    List<String> enabledProviders = mLocationManager.getProviders(true);
    
    String quickProvider = null;
    
    // With both providers enabled, the network provider wins; with only GPS, GPS is used; with
    // neither, nothing is registered and false is returned.
    if(enabledProviders.contains(LocationManager.NETWORK_PROVIDER))
    {
      quickProvider = LocationManager.NETWORK_PROVIDER;
    }
    else if(enabledProviders.contains(LocationManager.GPS_PROVIDER))
    {
      quickProvider = LocationManager.GPS_PROVIDER;
    }
    
    if(quickProvider != null)
    {
      // A minimum of 0 ms and 0 m delivers the first available update without waiting.
      mLocationManager.requestLocationUpdates(quickProvider, 0, 0.0f, this);
      gpsOn = true;
    }

    return gpsOn;
  }
	
  @Override
  public void stopListening()
  {
    mLocationManager.removeUpdates(this);
  }

  @Override
  public void onLocationChanged(Location location)
  {
    // The location is stored before stopListening, so the model holds the fix even though updates
    // end here.
    WBAppModel.getInstance().setCurrentLocation(location);
    
    stopListening();
  }

  @Override
  public void onProviderDisabled(String provider)
  {
  }

  @Override
  public void onProviderEnabled(String provider)
  {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }

}
