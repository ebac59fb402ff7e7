package com.obrovex.longgrass.utilities;

import android.location.LocationListener;

/**
 * location listener that can be started and stopped
 */
public interface WBLocationListener extends LocationListener {


	/**
	 * starts listening for location changes
	 * @return true if listening was started
	 */
	public boolean startListening();
	
	/**
	 * stops listening for location changes
	 */
	public void stopListening();
		
}
