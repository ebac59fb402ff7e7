/*
 * Enumerates the modes the application can be in, including MODE_NULL.
 */
package com.obrovex.longgrass.utilities;

//Application Mode contained here

public enum AppMode
{
	SERVICES, 
	ANIMAL_TRENDS,
	ANIMAL_CLOSEST,
	ANIMAL_MOST_RECENT,
	ANIMAL_MOST_RECENT_BY_DATE,
	ANIMAL_INIT,
	GEYSER_INIT,
	REPORT_ANIMAL,
	MODE_NULL,
	ANIMAL_ALERTS,
	FIND_ANIMAL
}
