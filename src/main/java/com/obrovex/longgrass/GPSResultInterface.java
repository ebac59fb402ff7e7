/*
 * Reports a GPS search outcome and supplies the location listener it uses.
 */
package com.obrovex.longgrass;

import com.obrovex.longgrass.utilities.WBLocationListener;

public interface GPSResultInterface {
	
	public void onGPSPass();
	public void onGPSFail();

	WBLocationListener getLocationListener();
}
