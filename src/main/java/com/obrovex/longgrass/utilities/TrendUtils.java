/*
 * Converts a trend sample value into a circle radius in screen pixels, and checks whether stored
 * trends are older than a day. getPointRadius reads the number of decimal places in the sample and
 * its last decimal digit. It looks up in mAccuracyMap how many metres one unit at that place
 * spans, and multiplies by the digit. getAsPixels then scales those metres by the ratio of the
 * map's pixel diagonal to its ground diagonal. checkTrendsExpiry compares the model's last sync
 * time with the current time.
 */
package com.obrovex.longgrass.utilities;

import android.location.Location;

import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.exceptions.InvalidAccuracy;

import java.math.BigDecimal;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class TrendUtils
{
  public  final static int DEFAULT_RADIUS_PIXELS  =   20;
  
  /**
   * 24 hours in milliseconds.
   */
  private static final long   TREND_EXPIRY_MAX = 86400000;
  
  //Approximate distance in metres of one unit at each
  //decimal place of a degree, indexed by decimal place
  public  static final double[] mAccuracyMap  =
  {
    111000,
    11100,
    1100,
    111,
    11.1,
    1.11,
    .111,
    .0111,
    .00111
  };
    
  /**
   * The index is the number of decimal places, from 0 (111000 m) to 8 (0.00111 m); 9 or more
   * throws InvalidAccuracy.
   */
  public static double getAccuracy(int decimalPlaces) throws InvalidAccuracy
  {
    if(decimalPlaces > mAccuracyMap.length - 1)
    {
      throw new InvalidAccuracy("Decimal place specified not found in accuracy correlation");
    }
    
    return mAccuracyMap[decimalPlaces];
  }
  
  public static int getPointRadius(double samplePoint, MapView pMapView) throws InvalidAccuracy
  {
    double suggestedRadius;
    int decimalPlaces = 0;
      
    double accuracy;
    
    //Convert sample (</1) to representable pixels
    String samplePointString = Double.toString(samplePoint);
    // Below 0.001 the text is in scientific notation, such as "1.0E-4": write it out as "0.0001"
    if(samplePointString.contains("E"))
    {
      // Example: 1.0E-4 becomes "0.0001", giving four decimal places instead of the exponent text.
      samplePointString = BigDecimal.valueOf(samplePoint).stripTrailingZeros().toPlainString();
    }
    
    //Take the last decimal digit and the number of decimal places
    int lastDigit = 1;
    try
    {
      // Takes the digits after the point.
      String decimalDigits = samplePointString.substring(samplePointString.indexOf(".") + 1);
      // Example: "0.05" gives the digits "05", so two decimal places.
      decimalPlaces        = decimalDigits.length();
                
      // Continuing the example, the last digit is 5. For an integer-valued sample such as 3.0, the
      // text "3.0" gives one place and digit 0, so the radius comes out as 0 pixels.
      lastDigit = Integer.parseInt(decimalDigits.substring(decimalPlaces - 1));
    }
    catch(IndexOutOfBoundsException e)
    {
      // Reached when there are no digits after the point, since substring(-1) throws; this falls
      // back to 0 places and digit 1, that is 111000 m.
      decimalPlaces = 0;
      lastDigit     = 1;
    }
    
    try
    {
      accuracy = getAccuracy(decimalPlaces);
      
      suggestedRadius = accuracy * lastDigit;// 0.01 * 1 , 0.01 * 5...
      
      return getAsPixels(suggestedRadius, pMapView);
    }
    catch (InvalidAccuracy e)
    {
      // Rethrown without a message; for example 1.0E-9 is written as nine decimal places and ends
      // here.
      throw new InvalidAccuracy();
    }
  }
  
  private static int getAsPixels(double suggestedRadius, MapView pMapView)
  {
    //Map Metrics Info
    GeoPoint topLeftGeoPoint     = (GeoPoint) pMapView.getProjection().fromPixels(0, 0);
    GeoPoint bottomRightGeoPoint = (GeoPoint) pMapView.getProjection().fromPixels(pMapView.getWidth(), pMapView.getHeight());
    
    double topLeftLat      = toDegrees(topLeftGeoPoint.getLatitudeE6());
    double topLeftLng      = toDegrees(topLeftGeoPoint.getLongitudeE6());
    
    double bottomRightLat      = toDegrees(bottomRightGeoPoint.getLatitudeE6());
    double bottomRightLng      = toDegrees(bottomRightGeoPoint.getLongitudeE6());
    
    float[] results            = new float[3];
    // results[0] receives the distance in metres between the two corners.
    Location.distanceBetween(topLeftLat, topLeftLng, bottomRightLat, bottomRightLng, results);
    
    // The pixel size comes from the model's map properties, not from pMapView, so both must
    // describe the same view for the scale to hold.
    double screenWidth     = WBAppModel.getInstance().getMapViewProperties().getMapWidth();
    double screenHeight    = WBAppModel.getInstance().getMapViewProperties().getMapHeight();
    
    //Diagonal length of the map in pixels
    double  linearDistancePixels = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
    
    //Convert the radius from metres to pixels
    suggestedRadius = linearDistancePixels * suggestedRadius / results[0];
    
    // Example: a 1000 px diagonal spanning 10000 m gives 0.1 px per metre, so 5500 m becomes 550
    // px, which is halved and truncated to 275.
    int distancePixels = (int)(suggestedRadius / 2);

    return distancePixels;
  }
  
  private static double toDegrees(int e6)
  {
    // Converts microdegrees to degrees: 45500000 becomes 45.5.
    return e6 / 1E6;
  }
    
  public static boolean checkTrendsExpiry()
  {
    boolean    boolTrendsExpired;
    
    //Sync time
    String trendSyncTime = WBAppModel.getInstance().getLastTrendsSyncTime();
    
    // An empty sync time means no sync has been recorded, which counts as expired.
    if(trendSyncTime.equalsIgnoreCase(""))
    {
      boolTrendsExpired = true;
    }
    else
    {
      // Both times are parsed as longs, so each must be a plain decimal number.
      long timestamp     = Long.parseLong(trendSyncTime);
      long time_now      = Long.parseLong(WBTime.getTimeInMilliseconds());

      long diff          = time_now - timestamp;
      
      // Exactly 24 hours is not expired; it has to be strictly more. Example: a sync 25 hours ago
      // gives 90000000, which is more than 86400000, so the result is true.
      boolTrendsExpired  = (diff > TREND_EXPIRY_MAX);
    }
      
    return boolTrendsExpired;
    
  }
      
}
