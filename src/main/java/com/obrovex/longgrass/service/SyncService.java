package com.obrovex.longgrass.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrovex.longgrass.SyncUpdateInterface;

/*
 * Starts a BackgroundSyncAgent that reports back through the SyncUpdateInterface
 * object set with setUpdateInterface.
 */
public class SyncService extends Service {
	
	/**
	 * Static so it survives between service instances. It must be set before the service is
	 * started, or the service stops at once.
	 */
	private static SyncUpdateInterface m_syncUpdateInterface;
	int notification_warning_time;

	@Override
	public IBinder onBind(Intent intent) {
		// this service is not supporting binding
		return null;
	}
	
	public static void setUpdateInterface(SyncUpdateInterface sync_ui){
		m_syncUpdateInterface = sync_ui;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		// the service is being created
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(m_syncUpdateInterface != null) {
			// create an object of the BackgroundSyncAgent and execute the AsyncTask
			BackgroundSyncAgent syncAgent = new BackgroundSyncAgent(m_syncUpdateInterface,this);
			// Each start command launches another agent, and the first one to finish calls
			// stopSelf() for the whole service.
			syncAgent.execute();
		} else {
			// no agent to stop the service when it is done
			stopSelf();
		}
		// After a restart by the system, the static listener is only there if it was set again in
		// that process. Otherwise the else branch stops the service.
		return Service.START_STICKY;
	}
}
