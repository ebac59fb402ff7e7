/*
 * Shows a countdown to the next predicted eruption, built from an eruption time kept in
 * OldFaithPreferences. onCreate connects two observable models to this activity. SyncModel reports
 * sync results, and a new eruption restarts the once-per-second OFCTimer. SettingsModel reports
 * preference changes, which clear the warning flag or reschedule the repeating sync alarm. A sync
 * runs either from the sync button, through SyncThread with a progress dialog, or from the
 * AlarmManager alarm that starts SyncService; that alarm is scheduled only while auto-sync is on
 * and no future eruption is known.
 */
package com.obrovex.oldfaithcountdown;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.obrovex.longgrass.StartPage;
import com.obrovex.longgrass.R;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

public class OldFaithfulCountdown extends Activity implements Observer {
	public static final String PERIOD_I_EXTRA = "ASYNC_PERIOD";
	private static final String ERUPTION_SYNC_ACTION = "com.obrovex.oldfaithcountdown.eruption_sync_action";
	public static final String SYNC_INFO_MESSAGE = "Last sync at: ";
	/**
	 * Delay in ms before the first alarm-driven sync; it is added to SystemClock.elapsedRealtime()
	 * to match the ELAPSED_REALTIME_WAKEUP alarm type.
	 */
	private static final long STARTUP_DELAY = 10000;
	/**
	 * OFCTimer tick period in ms, so onTick refreshes the remaining-time text once per second.
	 */
	private static final long TIMER_INTERVAL = 1000;
	/**
	 * Ids for showDialog; onCreateDialog builds only ABOUT_DIALOG and DISCLAIMER_DIALOG, and any
	 * other id goes to the superclass.
	 */
	static final int 
		PROGRESS_DIALOG = 0,
		ABOUT_DIALOG = 1,
		DISCLAIMER_DIALOG = 2,
		PREFERENCES_DIALOG = 3;

	private OldFaithPreferences m_appPreferences;

	/**
	 * Stops onTick from repeating the early warning every second; it is cleared when a sync brings
	 * a new eruption or the warning interval changes.
	 */
	protected boolean m_eruptionNotificationFired;


	private SyncThread m_syncThread;
	private Animation m_eruptionAnimation;
	private Handler mHandler = new Handler();
	
	private long m_eruptionTimestamp;
	private OFCTimer mOFCTimer;
	/**
	 * Set when the countdown finishes and cleared when a sync brings a new eruption.
	 */
	private boolean m_boolTimeExpired;
    /**
     * Wakes the device, and counts from elapsed boot time rather than wall-clock time.
     */
    private int mAlarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
    /**
     * True between onStop and the next onStart or onResume; while it is set, the finish
     * presentation skips the animation.
     */
    private boolean m_appInBackground;
    
	/**
	 * The same intent builds the PendingIntent in both scheduleSyncAlarm and stopSyncAlarm, so
	 * cancel matches the alarm that was scheduled.
	 */
	Intent syncIntent = new Intent(ERUPTION_SYNC_ACTION);
	private SettingsModel m_settingsModel;
	private NotificationManager m_notificationManager;
	NetListener m_netListener;
	private AlarmManager mAm;

	/**
	 * onCreate sets this to StartPage, so only a setReturnActivity call made after onCreate
	 * changes where Back leads.
	 */
	private static Class mReturnActivity;

	/**
	 * @return the m_appPreferences
	 */
	public OldFaithPreferences getPreferences() {
		return m_appPreferences;
	}

	/**
	 * @return the m_syncModel
	 */
	public SyncModel getModel() {
		return m_syncModel;
	}

	/*
	 * gui elements
	 */
	TextView m_countdownTimeTxt,
			 m_countdownDayTxt,
			 m_lastSyncTxt,
			 m_timeRemainingTxt;

	ProgressDialog progressSyncDialog ;

	private SyncModel m_syncModel;

	

	private void setupEruptionAnimation() {
		m_eruptionAnimation = AnimationUtils.loadAnimation(this, R.anim.timer_eruption);		
	}

	/**
	 * Pairs with the unregisterReceiver call in onDestroy, which keeps the receiver tied to the
	 * activity's lifetime.
	 */
	private void setupNetListener() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		m_netListener = new NetListener(this);
		registerReceiver(m_netListener, filter);
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
		// custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		// show the app's custom title bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_app_title_bar);
		mAm = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Makes the intent explicit, so the alarm's PendingIntent starts SyncService.
		syncIntent.setClass(this, SyncService.class);

		mReturnActivity = StartPage.class;
		m_boolTimeExpired = false;
		m_appInBackground = false;
		// Both models share this one preferences object, so a value written through one model is
		// the one the other reads.
		m_appPreferences = new OldFaithPreferences(this);
		m_syncModel = new SyncModel(m_appPreferences);
		// Registering before initActivityAndServices matters: applicationInit notifies observers
		// synchronously, so update runs during onCreate.
		m_syncModel.addObserver(this);
		m_settingsModel = new SettingsModel(m_appPreferences);
		m_settingsModel.addObserver(this);
		setupEruptionAnimation();
		/*
		 * dynamically instance the interface from model to the service object;
		 * this allows the model to appear to the service runnable as a singleton.
		 */
		SyncService.setUpdateInterface(m_syncModel);
		/*
		 * Now do the same with SettingsModel
		 */
		OFPreferencesActivity.setModel(m_settingsModel, this);
		m_notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		setupNetListener();
		m_eruptionNotificationFired = false;
		
		// Views are looked up before initActivityAndServices because the update it triggers writes
		// to m_lastSyncTxt and the countdown views.
		Button m_syncBtn = (Button)findViewById(R.id.countdown_sync_btn);
		m_countdownTimeTxt = (TextView)findViewById(R.id.countdown_time_txt);
		m_countdownDayTxt = (TextView)findViewById(R.id.countdown_day_txt);
		m_lastSyncTxt = (TextView)findViewById(R.id.last_sync_txt);
		m_timeRemainingTxt = (TextView)findViewById(R.id.time_remaining_txt);
		/*
		 * also restart service in background if we're already running.
		 */
		initActivityAndServices();

		// Each click makes a new dialog and a new SyncThread; the dialog is not cancelable, so
		// only Cancel or a SyncModel notification in update dismisses it.
		m_syncBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressSyncDialog = new ProgressDialog(OldFaithfulCountdown.this); 
				progressSyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressSyncDialog.setMessage("Contacting server...");
				progressSyncDialog.setCancelable(false);
				progressSyncDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,  "Cancel",new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {
						m_syncThread.cancel(true);
						progressSyncDialog.dismiss();
					}
				});

				progressSyncDialog.show();
				// This is assigned in the same UI-thread callback as show(), so the Cancel
				// handler, which runs later on that thread, sees this thread.
				m_syncThread = new SyncThread(m_syncModel, progressSyncDialog);
				m_syncThread.execute();
			}
		});
	}

	/**
	 * Turns the remaining seconds into ms: an eruption 1,000 s away gives a 1,000,000 ms timer
	 * that ticks every 1,000 ms.
	 */
	private void startCountdownThread() {
		m_eruptionTimestamp = getEruptionTimestamp();
		long time_remaining = getTimeRemaining();
		mOFCTimer = new OFCTimer((time_remaining*1000),TIMER_INTERVAL);
		mOFCTimer.start();
	}
	
	public void scheduleSyncAlarm() {
		// The alarm is set only when auto-sync is on and no future eruption is known; a
		// counting-down eruption needs no background sync.
		if (m_appPreferences.getAutoSync() && eruptionExpired()) {
	        PendingIntent operation = PendingIntent.getService(this, 0,
	                syncIntent, 0);
	        // The first sync comes about 10 s from now, then repeats at the settings period, which
	        // AlarmManager reads as ms.
	        mAm.setInexactRepeating(mAlarmType,SystemClock.elapsedRealtime()+STARTUP_DELAY,
	        		m_settingsModel.getAutoSyncPeriod(), operation);
		}
	}

	public void stopSyncAlarm() {
		// An equal PendingIntent (same request code and intent) identifies the alarm set by
		// scheduleSyncAlarm; if none is set, there is nothing to cancel.
		PendingIntent operation = PendingIntent.getService(this, 0, syncIntent, 0);
		mAm.cancel(operation);
	}
	
	/**
	 * The stored raw value is epoch milliseconds held as a string; this returns whole seconds, or
	 * 0 when it is empty. For example, "5000500" gives 5000.
	 */
	long getEruptionTimestamp() {
		long next_eruption_time= 0;

		String next_eruption_raw = m_appPreferences.getRawEruptionTime();
		if (!next_eruption_raw.equalsIgnoreCase("")) {
			next_eruption_time = (Long.parseLong(next_eruption_raw)/1000);
		}
		return next_eruption_time;
	} //getEruptionTimestamp()

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel any sync still running, and the countdown, so neither reports into this activity
		// after it is destroyed.
		if (m_syncThread != null) m_syncThread.cancel(true);
		if (mOFCTimer != null) mOFCTimer.cancel();
		// Stops the repeating alarm so it no longer starts SyncService after the activity is
		// destroyed.
		stopSyncAlarm();
		unregisterReceiver(m_netListener);

	} //onDestroy()
	

	/**
	 * With no future eruption, it shows the unavailable lines at size 22 and blanks the remaining
	 * time; otherwise it shows the model's day and time at size 32.
	 */
	private void updateCountdownDisplay() {
		if (eruptionExpired()) {
			m_countdownTimeTxt.setTextSize(22);
			m_countdownDayTxt.setTextSize(22);

			m_countdownTimeTxt.setText(this.getText(R.string.eruption_unavailable_line2));
			m_countdownDayTxt.setText(this.getText(R.string.eruption_unavailable_line1));
			m_timeRemainingTxt.setText("");
		}
		else {
			m_countdownTimeTxt.setTextSize(32);
			m_countdownDayTxt.setTextSize(32);

			m_countdownTimeTxt.setText(m_syncModel.getCountdownTime());
			m_countdownDayTxt.setText(m_syncModel.getCountdownDay());
		}
	} //updateCountdownDisplay()



	/**
	 * applicationInit pushes the stored state into update first. A stored eruption still in the
	 * future starts the countdown; an empty or past one falls back to the sync alarm.
	 */
	protected void initActivityAndServices() {
		m_syncModel.applicationInit();
		if (!m_appPreferences.getRawEruptionTime().equalsIgnoreCase("")) {
			if (getTimeRemaining() > 0) {
				startCountdownThread();
			} else {
				scheduleSyncAlarm();
			}
		} else {
			scheduleSyncAlarm();
		}
	} //initActivityAndServices()



	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	} //onCreateOptionsMenu()



	/**
	 * Returns false for items not listed, so the superclass treats them as unhandled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.preferences_btn:
				startActivity(new Intent(this, OFPreferencesActivity.class));
				handled = true;
				break;
			case R.id.about_btn:
				showDialog(ABOUT_DIALOG);
				handled = true;
				break;
			case R.id.quit_btn:
				finish();
				handled = true;
				break;
		}
		return handled;
	} //onOptionsItemSelected()


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case ABOUT_DIALOG:
				dialog = OFDialogs.getAboutDialog(this);
				break;
			case DISCLAIMER_DIALOG:
				dialog = OFDialogs.getDisclaimerDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	} //onCreateDialog()



	/**
	 * Seconds until the stored eruption: 0 when none is stored, negative once it has passed. For
	 * example, eruption 10,000 s and now 9,400 s gives 600.
	 */
	private long getTimeRemaining() {
		long eruptionTimestamp = getEruptionTimestamp();
		long time_now, timeRemaining;
		if (eruptionTimestamp == 0) {
			return 0;
		}
		// Truncates wall-clock ms to seconds, so both operands are in the same unit.
		time_now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

		timeRemaining = eruptionTimestamp - time_now;
		return timeRemaining;
	}


	/**
	 * Zero counts as expired, which covers "no eruption stored" as well as "eruption right now".
	 */
	boolean eruptionExpired() {
		return (getTimeRemaining() <= 0);
	}



	/**
	 * The eruption is now in the past, so scheduleSyncAlarm sets the alarm whenever auto-sync is
	 * on.
	 */
	private void doEruptionPresentation() {
		m_timeRemainingTxt.setText("0:00");
		if (!m_appInBackground) {
			m_timeRemainingTxt.setAnimation(m_eruptionAnimation);
		}
		doEruptionNotifications();
		scheduleSyncAlarm();
		m_eruptionNotificationFired = true;
	}

	/**
	 * Sound, lights and vibration share one notification with id 0, posted only if at least one is
	 * enabled; the visual notice is separate.
	 */
	private void doEruptionNotifications() {
		Notification notification = new Notification();
		boolean runNotifier = false;
		if (m_appPreferences.playAudioNotifications()) {
			runNotifier = true;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		}
		if (m_appPreferences.vibrateNotification()) {
			runNotifier = true;
			// The pattern alternates wait and vibrate durations in ms, starting with a 0 ms wait.
			notification.vibrate = new long[] { 0, 2000, 200 , 2000, 200, 2000, 50, 4000 };
		}
		if (runNotifier) {
			m_notificationManager.notify(0, notification);
		}
		if (m_appPreferences.showVisualNotifications()) {
			OFStaticHelpers.notifyUserLonger(this, 
					 (String)this.getText(R.string.eruption_notification_string));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_appInBackground = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		m_appInBackground = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		m_appInBackground = true;
	}
	
	@Override
	public void update(Observable observable, Object object) {
		if (observable instanceof SyncModel) {
			
			SyncModel model = (SyncModel)observable;
			// The first notification after install shows only the disclaimer and clears the flag,
			// so the sync text and countdown are not refreshed on that pass.
			if (m_appPreferences.isNewInstall()) {
				m_appPreferences.unsetNewInstall();
				showDialog(DISCLAIMER_DIALOG);
			} else {
				m_lastSyncTxt.setText(SYNC_INFO_MESSAGE+model.getLastSyncTime());
				if (model.isNewEruption()) {
					// The old timer is cancelled first so two timers do not both tick and fire.
					// The alarm stops because a future eruption is now known.
					if (mOFCTimer != null) mOFCTimer.cancel();
					startCountdownThread();
					stopSyncAlarm();
					m_boolTimeExpired = false;
					// The new eruption gets its own early warning.
					m_eruptionNotificationFired = false;
				}
				
				updateCountdownDisplay();
				if (progressSyncDialog != null) {
					progressSyncDialog.dismiss();
				}
			}
			
		} else if (observable instanceof SettingsModel) {
			/*
			 * We updated preferences, if appropriate, adjust settings
			 */
			SettingsModel model = (SettingsModel)observable;
			// The argument is the OldFaithStates value that SettingsModel passes; values not
			// listed are ignored.
			OldFaithStates state = (OldFaithStates)object;
			switch (state) {
				case NOTIFICATION_INTERVAL:
					m_eruptionNotificationFired = false;
					break;
				case AUTOSYNC_PERIOD:
					// Cancel, then reschedule, so the new period replaces the old alarm;
					// scheduling still needs auto-sync on and no future eruption.
					stopSyncAlarm();
					scheduleSyncAlarm();
					break;
				case AUTOSYNC_ENABLED:
					if (model.getAutoSync()) {
						scheduleSyncAlarm();
					} else {
						stopSyncAlarm();
					}
					break;
			}
			
		}

	}

	/**
	 * CountDownTimer delivers callbacks on the thread that created it, here the UI thread, so the
	 * callbacks can touch views directly.
	 */
	private class OFCTimer extends CountDownTimer {
		public OFCTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			doEruptionPresentation();
			m_boolTimeExpired = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Truncates to whole seconds: 59,900 ms gives 59.
			long secondsLeft = (millisUntilFinished/1000);
			int warning_threshold = m_settingsModel.getNotificationWarningTime();


			// With a 60 s threshold, the first tick under 60 s fires the warning once.
			if (secondsLeft < warning_threshold && !m_eruptionNotificationFired) {
				doEruptionNotifications();
				m_eruptionNotificationFired = true;
			}
			showTime(secondsLeft);

		} //onTick()

		/**
		 * 3,725 s gives "1 hour 2 min."; 3,600 s gives "1 hour "; 90 s gives "1 min."; 45 s gives
		 * "45 seconds".
		 */
		private void showTime(long secondsLeft) {
			long total_minutes = secondsLeft/60;
			long hours = total_minutes/60;
			long minutes = total_minutes%60;
			String hourString="",
				   minuteString;

			if (hours > 0) {
				if (hours == 1) hourString = String.valueOf(hours) + " hour ";
				else hourString = String.valueOf(hours) + " hours ";
			}

			if (minutes !=0)  minuteString =String.valueOf(minutes) + " min.";
			else minuteString = "";

			if (secondsLeft < 60) { //*should* be in seconds...
				m_timeRemainingTxt.setText(String.valueOf(secondsLeft) + " seconds");
			} else {
				m_timeRemainingTxt.setText(hourString + minuteString);
			}
		} //showTime()
	}//OFCTimer

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default finish, it launches mReturnActivity, which is StartPage unless
		// setReturnActivity changed it.
		this.startActivity(new Intent(this, mReturnActivity));
	}

	public static void setReturnActivity(Class returnActivityClass) {
		mReturnActivity = returnActivityClass;
	}
}
