/*
 * Reads the line number and the device ID from the given context's TelephonyManager.
 */
package com.obrovex.longgrass.utilities;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStatus
{
  public static String getMyPhoneNumber(Context c)
  {
    TelephonyManager mTelephonyMgr;
    mTelephonyMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE); 
    // This can return null, for example when the SIM stores no number.
    return mTelephonyMgr.getLine1Number();
  }
  
  public static String getPuid(Context c)
  {
    TelephonyManager mTelephonyMgr;
    mTelephonyMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE); 
    
    return mTelephonyMgr.getDeviceId();
  }
}
