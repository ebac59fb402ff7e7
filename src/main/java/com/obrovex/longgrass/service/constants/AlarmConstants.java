/*
 * Action string, five-minute interval (300000 ms) and alarm kinds for the sync alarm.
 */
package com.obrovex.longgrass.service.constants;

public class AlarmConstants
{
  public static final String REPOSITORY_SYNC_ACTION = "com.obrovex.longgrass.repo_sync_action";
  public static final long   SYNC_INTERVAL          = 60000 * 5;
  
  public static enum ALARM_TYPES
  {
   SYNC_ALARM
  }
}
