/*
 * Schedules or cancels the repeating alarm that starts SyncService. The constructor gets the
 * AlarmManager and points syncIntent, which carries REPOSITORY_SYNC_ACTION, at SyncService.
 * startStopAlarm builds a PendingIntent from that same intent. It then either sets an
 * elapsed-realtime wakeup alarm repeating at the model's sync interval or cancels that alarm.
 */
package com.obrovex.longgrass.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obrovex.longgrass.WBApp;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.service.constants.AlarmConstants;

public class WBTaskManager
{
  /**
   * The first alarm fires 500 ms after scheduling.
   */
  private static final long  STARTUP_DELAY        = 500;
  
  private WBApp mWbApp;
  private AlarmManager mAm;
  
  Intent syncIntent = new Intent(AlarmConstants.REPOSITORY_SYNC_ACTION);
  private   int mAlarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
  private   boolean mBoolAlarmRunning;
  
  public WBTaskManager(WBApp applicationClass)
  {
    mWbApp = applicationClass;
    mAm = (AlarmManager) mWbApp.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    syncIntent.setClass(mWbApp, SyncService.class);
  }

  public void startStopAlarm(AlarmConstants.ALARM_TYPES alarmType, boolean state)
  {
    long syncInterval = 0;        
    
    switch(alarmType)
    {
      case SYNC_ALARM:
        // The same request code 0 and the same intent are used on every call, so the PendingIntent
        // matches the earlier one; this match is what lets cancel remove the scheduled alarm.
        PendingIntent op = PendingIntent.getService(mWbApp.getApplicationContext(), 0, syncIntent, 0);
      
        if(state)
        {
          // The interval is read when the alarm is started, so a new interval only applies after
          // another start call, which replaces the alarm for the matching PendingIntent.
          syncInterval = WBAppModel.getInstance().getSyncInterval();
      
          //Now start at some arbitrary away in the future and
          //repeat at the interval above, toggleable by state
          mAm.setRepeating(mAlarmType, SystemClock.elapsedRealtime() + STARTUP_DELAY, syncInterval, op);
        }
        else
        {
          //Turn off 
          mAm.cancel(op);
        }
      default:
        break;
    }
  }
}
