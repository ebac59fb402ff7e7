/*
 * Runs the sync task for SyncService with no progress dialog, using the service's application
 * context, and once the base class has handed the result to the listener it stops the service.
 */
package com.obrovex.longgrass.service;

import android.app.Service;
import android.os.Message;

import com.obrovex.longgrass.SyncUpdateInterface;

public class BackgroundSyncAgent extends SyncThread {
	private Service mService;
	
	public BackgroundSyncAgent(SyncUpdateInterface mSyncUpdateObj, Service service) {
		super(mSyncUpdateObj,service.getApplicationContext());
		mService = service;
	}
	
	@Override
	protected void onProgressUpdate(Message... values) {
		
	}
	
	@Override
	protected void onPostExecute(WBSyncResult m_syncResults) {
		super.onPostExecute(m_syncResults);
		if(m_syncResults.isSightingSent()){
			
		}
		// stop the service when done
		mService.stopSelf();
		
	}
}
