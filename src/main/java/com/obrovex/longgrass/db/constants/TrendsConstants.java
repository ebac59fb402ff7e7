/*
 * String keys that name the four corners of a map region and a park level.
 */
package com.obrovex.longgrass.db.constants;

public class TrendsConstants
{
	public static final String TOP_LEFT_CORNER = "top_left";
	public static final String BOTTOM_LEFT_CORNER = "bottom_left";
	public static final String TOP_RIGHT_CORNER = "top_right";
	public static final String BOTTOM_RIGHT_CORNER = "bottom_right";

	public static final String PARK_LEVEL = "park_level";
}
