package com.obrovex.longgrass.utilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * utility class to help with date time handling
 */
public class WBTime {
	/**
	 * Same pattern as DB_DATE_FORMAT, so display and storage strings look alike.
	 */
	public static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DB_DATE_TIMEZONE_FORMAT = "yyyy-MM-dd HH:mm:ssZ";
	static Date localTZDate;
	/**
	 * One shared formatter used by toLocalTimezone; SimpleDateFormat is not thread safe, so
	 * the methods that use it are synchronized.
	 */
	static DateFormat localTZdf = new SimpleDateFormat(DB_DATE_TIMEZONE_FORMAT);
	
	/** get the current time
	 */
	public static String getCurrentTimestamp()
	{
		DateFormat df = new SimpleDateFormat(DB_DATE_FORMAT);
		df.setTimeZone(TimeZone.getDefault());
		// set to string (local time)
		String dateTimeString = df.format(new Date());
		return dateTimeString;
	}

        
        public static String getTimeInMilliseconds(){
            return Long.toString(System.currentTimeMillis());
        }
        
	/** return timestamp in proper format for database, incl timezone indicator
	 */
	public static String getTimestampWithTimezone (String timestamp) {
		String s = "";
		
		DateFormat df = new SimpleDateFormat(DB_DATE_FORMAT);
		// use default timezone
		df.setTimeZone(TimeZone.getDefault());
		try {
			// parse string into date
			Date myDate = df.parse(timestamp);
			// format date into string with timezone indicator
			s = String.format("%tY-%tm-%td %tH:%tM:%tS%tz", myDate, myDate, myDate, myDate, myDate, myDate, myDate);
		} catch (ParseException e) {
			
		}
		
		return s;
	}
	
	/** reset timezone to the device default
	 */
	public static synchronized void setDefTimeZone () {
		// Call this after the device time zone changes; until then the shared formatter keeps its
		// earlier zone.
		localTZdf.setTimeZone(TimeZone.getDefault());
	}
	
	/** return timestamp in proper format for database, incl timezone indicator
	 * timestamp has to come normalized from database.
	 */
	public static synchronized String toLocalTimezone (String timestamp) {
		String s = "";
		// parse string into date
		try {
			// The input must carry a numeric offset such as "+0000", or parsing fails and "" is
			// returned.
			localTZDate = localTZdf.parse(timestamp);
			// format date into string with timezone indicator
			s = String.format("%tY-%tm-%td %tH:%tM:%tS%tz", localTZDate, localTZDate, localTZDate, localTZDate, localTZDate, localTZDate, localTZDate);
		} catch (ParseException e) {
			
		}
		return s;
	}
	
	public static String getTimeZoneAsShortString() {
		TimeZone tz = TimeZone.getDefault();
		return TimeZone.getDefault().getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
	}
	
	/**
	 * Always returns null; callers must handle null.
	 */
	public static String getTimeAgo(String pTimestamp) {
		return null;
	}

}
