/*
 * Extends osmdroid's MyLocationOverlay to copy each fix into the shared WBAppModel and to apply
 * the GPS frequency preference as the minimum update time. When it is enabled while the model has
 * no location, it shows a progress dialog while a background task polls the model. Polling ends
 * when a location appears, when LocationTask.GPS_INIT_TIMEOUT passes, or when the dialog is
 * dismissed, which cancels the task. After that the model is asked for the location and the user
 * is notified if none is found. Disabling clears the model's location, and the first draw stores
 * MapViewProperties in the model if they are absent.
 */
package com.obrovex.longgrass.overlay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.obrovex.longgrass.LocationTask;
import com.obrovex.longgrass.MapViewProperties;
import com.obrovex.longgrass.R;
import com.obrovex.longgrass.WBApp;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.exceptions.GPSNotFoundException;
import com.obrovex.longgrass.utilities.GPSDialog;

import java.util.Calendar;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

public class V2LocationOverlay extends MyLocationOverlay implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final long DEFAULT_MIN_UPDATE_TIME = 20000;
	public static final float DEFAULT_MIN_DISTANCE = 500;
	public static final long SLEEP_UPDATE_TIME = 3600000;
	public static final float SLEEP_UPDATE_DISTANCE = 1000;
	private static final long INVALIDATE_DELAY_TIME = 3000;
	/**
	 * Static, so it holds the last frequency string read by any instance, in milliseconds.
	 */
	private static String mTimePrefString;
	
	protected Context mContext;
	public V2LocationOverlay(Context ctx, MapView mapView, ResourceProxy pResourceProxy) {
		super(ctx, mapView, pResourceProxy);
		mContext = ctx;
	}

	public void onLocationChanged(Location location) {
		WBAppModel.getInstance().setCurrentLocation(location);
		super.onLocationChanged(location);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences , String key) {
		if (key.equalsIgnoreCase("list_gps_frequency") ) {
			// The stored value must parse as a long, or Long.parseLong throws. A missing value
			// falls back to 20000 ms.
			mTimePrefString = sharedPreferences.getString("list_gps_frequency", Long.toString(DEFAULT_MIN_UPDATE_TIME));
			setLocationUpdateMinTime(Long.parseLong(mTimePrefString));
		}

	}

	@Override
	public boolean enableMyLocation() {
		super.enableMyLocation();

		/*
		 * Check if location is had - this could be a quick resume, in which case we don't want to restart the GPS Wait thread
		 */
		if(!WBAppModel.getInstance().isHasLocation() ) {
			GPSWaitTask gpsTask = new GPSWaitTask();
			gpsTask.execute(mContext);
		}
		return true;
	}
	

	@Override
	public void disableMyLocation() {
		super.disableMyLocation();
		WBAppModel.getInstance().setCurrentLocation(null);
	}

	@Override
	public void draw(android.graphics.Canvas canvas, org.osmdroid.views.MapView mapView, boolean shadow) {
		// Only a draw that finds no properties in the model creates them; later draws reuse the
		// stored ones.
		if(WBAppModel.getInstance().getMapViewProperties() == null) {
			MapViewProperties mapViewProps = new MapViewProperties(mapView);
			WBAppModel.getInstance().setMapViewProperties(mapViewProps);
		}
		super.draw(canvas,mapView,shadow);
	}
	/*
	 * AsyncTask to hold up and wait for GPS thread
	 * to return
	 */
	private class GPSWaitTask extends AsyncTask<Context, Message, Void>  {

		private ProgressDialog dialog;
		GPSDialog mGPSDialog;

		@Override
		protected void onPreExecute() {
			mGPSDialog = new GPSDialog(mContext);
			dialog = new ProgressDialog(mContext);

			// Dismissing the dialog, by the user or by onPostExecute, cancels the task.
			// cancel(true) also interrupts the sleeping worker, and the loop then stops on
			// isCancelled.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					GPSWaitTask.this.cancel(true);
				}
			});

			dialog.setMessage(mContext.getText(R.string.search_for_gps));
			dialog.show();
		}



		@Override
		protected Void doInBackground(Context... params) {
			// Start time for the timeout; the loop re-checks the model every 500 ms.
			Long t = Calendar.getInstance().getTimeInMillis();

			/*
			 * Wait for location to return successfully
			 */
			while(!WBAppModel.getInstance().isHasLocation() 
					&& (Calendar.getInstance().getTimeInMillis() - t < LocationTask.GPS_INIT_TIMEOUT)
					&& !isCancelled()
			) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			/*
			 * Fake update all progress to 100% complete 
			 */
			if(WBAppModel.getInstance().isHasLocation()) {
				// Shows the success text at 100 and holds it for one second before onPostExecute
				// dismisses the dialog.
				publishProgress(getProgressMessageObject((String)mContext.getText(R.string.gps_found_success), 100));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			return null;
		}

		/**
		 * Packs the text into a Bundle under "MESSAGE" and the progress into arg1, which is the
		 * layout onProgressUpdate reads back.
		 */
		protected Message getProgressMessageObject(String message_string, int progress_indicator) {
			Message m = Message.obtain();
			Bundle b = new Bundle();
			b.putCharSequence("MESSAGE", message_string);
			m.arg1 = progress_indicator;
			m.setData(b);
			return m;
		}

		@Override
		protected void onProgressUpdate(Message... values) {
			dialog.setMessage(values[0].getData().getString("MESSAGE"));
			dialog.setProgress(values[0].arg1);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The dialog may already be gone if the user dismissed it. A cancelled task gets
			// onCancelled instead of this method.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// Called only for its exception: a missing location leads to the failure notice.
				WBAppModel.getInstance().getMyLocation();
			} catch (GPSNotFoundException e) {
				WBApp.notifyUser(mContext,"GPS Failed, go back");
			}
		}
	}

}
