/*
 * Holds the short key strings used as JSON field names for sightings, positions, timestamps, trend
 * counts, image corners and application logs, so every user of these keys shares one spelling.
 */
package com.obrovex.longgrass;

public interface JSONConstantsInterface {
	static final String JSON_PUID = "puid"; 			// partner unique id 	
	static final String JSON_USER_COORD= "user_coord"; 	// user app GPS location // lt (latitude), ln(longitude)
	static final String JSON_TIMESTAMP = "ts";			// time stamp
	static final String JSON_LAT = "lt";				// latitude
	static final String JSON_LONG = "ln";				// longitude
	static final String JSON_DIST_TO_SIGHTING = "dist";	//distance to animal sighting.		
	static final String JSON_SIGHTING_LIST = "sightings";
	static final String JSON_SUBJECT_ID = "sid";
	static final String JSON_TREND_COUNT = "count";
	static final String JSON_IMG_WIDTH = "img_w";
	static final String JSON_IMG_LENGTH = "img_l";
	/**
	 * The four corner keys sit alongside the image width and length keys above.
	 */
	static final String JSON_TOP_LEFT_COORD = "tl";
	static final String JSON_TOP_RIGHT_COORD = "tr";
	static final String JSON_BOTTOM_LEFT_COORD = "bl";
	static final String JSON_BOTTOM_RIGHT_COORD = "br";
	static final String JSON_APPLICATION_LOG_CONTENT = "alc";

}
