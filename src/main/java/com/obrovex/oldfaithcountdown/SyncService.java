/*
 * A background service started by the sync alarm; each start command runs a new
 * BackgroundSyncAgent that reports to the SyncUpdateInterface set statically by the activity's
 * onCreate. Returning START_STICKY asks the system to recreate the service if it is killed while
 * started.
 */
package com.obrovex.oldfaithcountdown;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class SyncService extends Service {
	private Handler m_handler = new Handler();
	int notification_warning_time;
	private long m_sync_interval = 30000;
	/**
	 * Static, so the activity can set it without binding; onBind returns null.
	 */
	private static SyncUpdateInterface m_syncUpdateInterface;
	private Context context;
	
	public static void  setUpdateInterface(SyncUpdateInterface sync_ui) {
		m_syncUpdateInterface = sync_ui;
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BackgroundSyncAgent syncAgent = new BackgroundSyncAgent(m_syncUpdateInterface, this); 
		syncAgent.execute();
		return START_STICKY;
	} //onStartCommand()
	
	public void stopSelfI() {
		this.stopSelf();
	}
	
	
} //SyncService
