package com.obrovex.longgrass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.obrovex.longgrass.exceptions.GPSNotFoundException;
import com.obrovex.longgrass.utilities.WBLocationListener;

import java.util.Calendar;

public class LocationTask extends AsyncTask<Context, Message, Void> {
	public static final String PROGRESS_MESSAGE_KEY = "MESSAGE";
	public static final long GPS_INIT_TIMEOUT = 30 * 1000; // 30 seconds
	private final ProgressDialog dialog;
	private Context mCtx;
	private WBLocationListener mLocationListener;
	/**
	 * When false, no dialog is shown and neither GPS callback fires.
	 */
	boolean delayForDialog;
	GPSResultInterface mGPSResult;
	
	public LocationTask(GPSResultInterface pGPSResult, Context ctx) {
		mCtx = ctx;
		mGPSResult = pGPSResult;
		dialog = new ProgressDialog(mCtx);
		mLocationListener = mGPSResult.getLocationListener();
		delayForDialog = true;
	}
	
	public void disableGPSDialog() {
		delayForDialog = false;
	}
	
	@Override
	protected void onPreExecute() {
		if(delayForDialog) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dismissedDialog) {
					// Dismissing the dialog, by the user or in onPostExecute, cancels the task;
					// the result is still read afterwards.
					LocationTask.this.cancel(true);
				}
			});    	
			dialog.setMessage(mCtx.getText(R.string.search_for_gps));
			dialog.show();
		} else {
			// Has no effect, since the flag is already false here.
			delayForDialog = false;
		}
		// start the listener
		if (! mLocationListener.startListening()) {
		}
	}

	@Override
	protected Void doInBackground(Context... params) {
		// Polls every 500 ms for up to 30 s, so at most about 60 checks before giving up.
		Long startTime = Calendar.getInstance().getTimeInMillis();

		while ((WBAppModel.getInstance().isHasLocation() == false) && ((Calendar.getInstance().getTimeInMillis() - startTime) < GPS_INIT_TIMEOUT)
				&& !isCancelled()) {
			try {
				// An interrupt from cancel(true) ends the sleep, and the loop then stops.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// On success a 100% message is published and the task holds for one more second so the
		// user can read it.
		if (WBAppModel.getInstance().isHasLocation() == true) {
			// Report success now that we know we have a valid location.
			publishProgress(getProgressMessageObject(
					(String) mCtx.getText(R.string.gps_found_success), 100));
			// give the user time to see the confirmation
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Message... values) {
		super.onProgressUpdate(values);

		// Only the first message is read; each publishProgress call here passes exactly one.
		Bundle bundle = values[0].getData();
		// Use the value to determine how much progress to show
		int progress_indicator = values[0].arg1;
		String progress_message = bundle.getString(PROGRESS_MESSAGE_KEY);
		dialog.setMessage(progress_message);
		dialog.setProgress(progress_indicator);
	}

	@Override
	protected void onPostExecute(Void unused) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		try {
			// throws if no location was found
			WBAppModel.getInstance().getMyLocation();
			if(delayForDialog) {
				// to unify all result callback failure + success have to check for dialog
				mGPSResult.onGPSPass();
			}
		} catch (GPSNotFoundException ge) {
			if(delayForDialog) {
				// run this only when user was told we were searching
				mGPSResult.onGPSFail();	
			}
		}

	}

	// Wraps a progress text and percentage into a Message for publishProgress
	protected Message getProgressMessageObject(String message_string,
			int progress_indicator) {
		// Obtains a pooled Message; arg1 carries the percentage and the bundle the text.
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putCharSequence(PROGRESS_MESSAGE_KEY, message_string);
		message.arg1 = progress_indicator;
		message.setData(bundle);

		return message;
	}
	
	public void stopGPS() {
		mLocationListener.stopListening();
	}
	
	public void reinitialize() {
		// Stopping first keeps a restart from registering the listener twice.
		mLocationListener.stopListening();
		mLocationListener.startListening();
	}
}
