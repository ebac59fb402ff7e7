/*
 * Builds the JSON text for an exception report. The report has the device ID from WBAppModel as
 * "puid", the last location passed to setLocation as "user_coord", and the log text given to the
 * constructor as "alc". The location is static, so one setLocation call serves every later
 * instance. Before any such call, the coordinates are sent as 0.0, 0.0.
 */
package com.obrovex.longgrass.utilities;

import android.location.Location;

import com.obrovex.longgrass.WBAppModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionLogFormat
{
  //App Exception log JSON format
  // {"puid": "your_puid",
  //  "user_coord" : {"lt" : latitude, "ln" : longitude},
  //  "alc" : "Default stack trace message for example"
  //  }
  
  private String       mELog;
  /**
   * Shared by all instances; validLocation becomes true on the first setLocation and is never
   * reset.
   */
  private static Location     mLocation;
  private static boolean 	  validLocation;
      
  public ExceptionLogFormat(String eLog)
  {
    this.mELog       = eLog;
  }
  
  public static void setLocation(Location pLocation)
  {
    mLocation = pLocation;
    validLocation = true;
  }
  
  public String getJSONMessage() throws JSONException
  {
    JSONObject  jsonObject = new JSONObject();
    
    try
    {
      //PUID
      jsonObject.put("puid", WBAppModel.getInstance().getDeviceID());
      
      JSONObject  userLocationObject = new JSONObject();
                  
      if(!validLocation)
      {
        userLocationObject.put("lt", 0.0);
        userLocationObject.put("ln", 0.0);
      }
      else
      {
        userLocationObject.put("lt", mLocation.getLatitude());
        userLocationObject.put("ln", mLocation.getLongitude());
      }
      
      jsonObject.put("user_coord", userLocationObject);
      
      jsonObject.put("alc", mELog);
      
      return jsonObject.toString();
    }
    catch (JSONException e)
    {
      // The new exception keeps only the message, so the original stack trace is not carried.
      throw new JSONException(e.getMessage());
    }
  }
}
