/*
 * The top-level sections the app can be in: animals, geysers or services.
 */
package com.obrovex.longgrass.utilities;

public enum AppState
{
	ANIMALS,
	GEYSERS,
	SERVICES
}
