package com.obrovex.oldfaithcountdown;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers of the countdown screen.
 */
public class OFStaticHelpers {

	public static void notifyUserLonger(Context c, String message) {
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Now as readable text, for example "Jul 14, 2010 4:30 AM".
	 */
	public static String getDateNow() {
		// This uses the default locale and time zone. A new format is made on every call because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("MMM d, yyyy h:mm a").format(new Date());
	}
}
