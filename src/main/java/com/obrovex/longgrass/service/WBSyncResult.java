/*
 * Holds the outcome of one sync pass. It records whether the network was reachable, whether a
 * sighting was sent and whether one was received, plus an overall status flag and message. Two
 * failure conditions are kept separately, failConditionRX and failConditionTX. The fields are
 * public and also have getters and setters, so both access styles read and write the same state.
 */
package com.obrovex.longgrass.service;

public class WBSyncResult
{
  /**
   * The three failure kinds that failConditionRX and failConditionTX can hold; both fields stay
   * null until a setter assigns one.
   */
  public static enum SYNC_CONDITIONS
  {
    INVALID_FORMAT,
    NO_DATA,
    HTTP_ERROR
  };
  
  /**
   * The booleans start false, so a new result reports no connectivity and nothing sent or received
   * until set.
   */
  public   boolean networkConnectivity;
  public   boolean sightingSent;
  public   boolean sightingReceived;
  public   boolean syncStatus;
  public   String statusMessage;
  public   SYNC_CONDITIONS failConditionRX;
  public   SYNC_CONDITIONS failConditionTX;
  
  public boolean isNetworkConnectivity()
  {
    return networkConnectivity;
  }
  
  public void setNetworkConnectivity(boolean networkConnectivity)
  {
    this.networkConnectivity = networkConnectivity;
  }
  
  public boolean isSightingSent()
  {
    return sightingSent;
  }
  
  public void setSightingSent(boolean sightingSent)
  {
    this.sightingSent = sightingSent;
  }
  
  public boolean isSightingReceived()
  {
    return sightingReceived;
  }
  
  public void setSightingReceived(boolean sightingReceived)
  {
    this.sightingReceived = sightingReceived;
  }
  
  public boolean isSyncStatus()
  {
    return syncStatus;
  }
  
  public void setSyncStatus(boolean syncStatus)
  {
    this.syncStatus = syncStatus;
  }
  
  public String getStatusMessage()
  {
    return statusMessage;
  }
  
  public void setStatusMessage(String statusMessage)
  {
    this.statusMessage = statusMessage;
  }
  
  public SYNC_CONDITIONS getFailConditionRX()
  {
    return failConditionRX;
  }
  
  public void setFailConditionRX(SYNC_CONDITIONS failConditionRX)
  {
    this.failConditionRX = failConditionRX;
  }
  
  public SYNC_CONDITIONS getFailConditionTX()
  {
    return failConditionTX;
  }
  
  public void setFailConditionTX(SYNC_CONDITIONS failConditionTX)
  {
    this.failConditionTX = failConditionTX;
  }

}
