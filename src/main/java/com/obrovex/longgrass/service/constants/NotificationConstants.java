/*
 * Holds the notification ID used for the animal alerts status.
 */
package com.obrovex.longgrass.service.constants;

public class NotificationConstants
{
  public static final int ANIMAL_ALERTS_STATUS = 12;
}
