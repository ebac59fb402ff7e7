package com.obrovex.oldfaithcountdown;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Parses eruption dates of the form
 * 2010-07-14 04:30:00 MDT
 */
public class SyncResult {
	/**
	 * Fills the map with the keys that SyncModel.updateSyncInfo reads. An unparsable date adds
	 * nothing, so the caller must handle the missing result key.
	 */
	public static void formatDate(String in_date, Map<String, String> m_eruptionResults) throws ParseException {
		DateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		// The time zone written in the string sets the instant, and setTimeZone only affects the
		// zone used for formatting fields afterwards.
		defaultDateFormat.setTimeZone(TimeZone.getDefault());
		Date myDate;
		
		try {
			myDate = defaultDateFormat.parse(in_date);
			long l_time = myDate.getTime();
			Calendar c = Calendar.getInstance();
			c.setTime(myDate);
			
			m_eruptionResults.put("result_map_key", "SUCCESS");
			m_eruptionResults.put("geyser_day",String.format("%tB %td, %tY", myDate,myDate,myDate));
			m_eruptionResults.put("geyser time",String.format("%tl:%tM %tp", l_time,myDate, c));
			// Epoch milliseconds of the parsed instant. This is compared with and stored as the
			// raw eruption time.
			m_eruptionResults.put("raw_date_map_key", String.valueOf(c.getTimeInMillis()));
		} catch (ParseException pe) {
			/*
			 * Not a parsable date; but it's a valid response nonetheless; 
			 * it only doesn't contain a date.
			 * I.e., either it's down, or there's an error, but SOME form of
			 * server result at least.
			 */
		};
	}
}
