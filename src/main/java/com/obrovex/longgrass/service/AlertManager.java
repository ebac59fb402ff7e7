package com.obrovex.longgrass.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obrovex.longgrass.JSONConstantsInterface;
import com.obrovex.longgrass.MainMapActivity;
import com.obrovex.longgrass.R;
import com.obrovex.longgrass.Sighting;
import com.obrovex.longgrass.WBApp;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.exceptions.WTBInvalidFileFormatException;
import com.obrovex.longgrass.utilities.AppMode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the incoming sightings of enabled animals within the alert range, stores them on the
 * model and posts one notification for each.
 */
public class AlertManager implements JSONConstantsInterface {
	/* each alert PendingIntent object passes this information with an extra */
	public static final String ALERT_INDEX = "com.obrovex.alert_index_key";
	/* converts from kilometres to miles */
	private static final double MILE_CONVERSION = 0.62;
	private ArrayList<Sighting> mAlertList;
	/* Context used in all the notification interfaces. */
	private Context mContext;
	private NotificationManager mNotificationManager;
	/* overall alert range from the app model */
	private float mAlertRange;
	/* list of supported animals for alerting loaded from the strings file */
	private String[] mAnimalList;
	/* the basic icon for local notifications */
	private int notification_icon = R.drawable.icon;
	
	public AlertManager(Context ctx) 
	{
		// Position x here must match flag x in getEnabledAnimals(), because the loop below reads
		// both with the same index.
		mAnimalList = ctx.getResources().getStringArray(R.array.animal_names);
		mContext = ctx;
		mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/**
	 * Replaces the previous alert list on every call. An empty array stores an empty list and
	 * posts nothing. Missing "sid", "lt", "ln" or "ts" fails the whole batch as
	 * WTBInvalidFileFormatException.
	 */
	public void processIncomingSightings(String newSightingsString) throws WTBInvalidFileFormatException
	{
		mAlertList = new ArrayList<Sighting>();
		int subject_id;
		
		ArrayList<Boolean> mEnabledAnimals = WBAppModel.getInstance().getEnabledAnimals();
		ArrayList<Integer> sids_to_watch = new ArrayList<Integer>();
		int len = mEnabledAnimals.size();
		// get all the sighting IDS that match the flipped bits in mEnabledAnimals
		for(int x = 0; x < len; x++){	
			if(mEnabledAnimals.get(x).booleanValue()){
				// we need to translate names to ids here
				sids_to_watch.add(WBApp.getAnimalIDByName(mAnimalList[x]));
			}
		}
		// deserialize the incoming data
		JSONArray sightings;
		try {
			sightings = new JSONArray(newSightingsString);
			int length = sightings.length();
			for(int x = 0; x < length; x++) {
				JSONObject j = sightings.getJSONObject(x);
				subject_id = j.getInt("sid");
				double lt = j.getDouble("lt");
				double ln = j.getDouble("ln");
				String ts = j.getString("ts");
				String name = WBApp.getAnimalNameById(subject_id, "Unknown");
				// Without "dist" the distance stays 0. That always passes in_range and is shown
				// with no distance.
				long distance = 0;
				if(j.has("dist")){
					distance = j.getLong("dist");
				}
				Sighting subj;
				// only alert about watched animals within range
				if(sids_to_watch.contains(subject_id) && in_range(distance)){
					subj = new Sighting(name,ln,lt,subject_id,ts,distance);
					mAlertList.add(subj);
				}
				
			}
			/* keep this list on the model */
			WBAppModel.getInstance().setAlertList(mAlertList);
			showAlerts();
			
		} catch (JSONException e) {
			throw new WTBInvalidFileFormatException(e.getMessage());
		}
		
	}
	
	private void showAlerts()
	{
		// Starts at 0 on every batch, so a new batch replaces the notifications that share its
		// indexes.
		int alert_id = 0;
		// we have a list of sightings worth alerting on
		// configure the notification manager
		CharSequence tickerText = "Alert: Animal Sighting!";
		long when = System.currentTimeMillis();
		CharSequence contentTitle = "Alert: Animal Sighting!";
		String intentActionString = "com.obrovex.longgrass.alert_action";
		for(Sighting alert : mAlertList)
		{
			CharSequence contentText = getAlertText(alert);
			Intent notificationIntent = new Intent(mContext, MainMapActivity.class);/* the launching activity */
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			notificationIntent.putExtra(ALERT_INDEX, alert_id);
			notificationIntent.setAction(intentActionString);
			/* set the app mode for the map view so we can tell what needs to be drawn */
			WBAppModel.getInstance().setAppMode(AppMode.ANIMAL_ALERTS);
			// The request code differs per alert. Otherwise the intents, which share action and
			// component, would match one PendingIntent, and FLAG_UPDATE_CURRENT would give every
			// notification the last index.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext,
					alert_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notification = new Notification(notification_icon, tickerText, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults     = Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(mContext, contentTitle, contentText,
					contentIntent);
			
			mNotificationManager.notify(alert_id, notification);
			alert_id++;
		}
		
		
	}
	
	/**
	 * Reads the range from the model on each call. A range of 0 or less means no limit. Range 5000
	 * keeps 5000 m and drops 5001 m.
	 */
	private boolean in_range(long distance){
		//distances are in meters
		mAlertRange = WBAppModel.getInstance().getAnimalAlertRange();
		// an unset mAlertRange means that no threshold is set and all distances are good!
		if(mAlertRange > 0f){
			if(distance <= mAlertRange){
				return true;
			}
			return false;
		} else {
			/* return true to indicate that all sightings are in range */
			return true;
		}
		
	}
	
	/**
	 * Distance 0 gives no distance text, and anything that truncates to 0 miles reads "less than 1
	 * mile". For example, 1500 m gives 0.93, which reads as less than 1 mile.
	 */
	private String getAlertText(Sighting pAlert){
		
		long distanceAway = pAlert.getDistance();
		String alertText = "";
		String subject = WBApp.getAnimalNameById(pAlert.getSubject_id(), "");
		/* result can be objects at the users location or at various distances away */
		if(distanceAway == 0){
			alertText = "Found : " + subject + " at " + pAlert.getTimestamp();
			
		} else {
			long miles = meters2Miles(distanceAway);
			if(miles == 0){	
				alertText = "Found : " + subject + " less than 1 mile away at " + pAlert.getTimestamp();
			} else {
				alertText = "Found : " + subject + " " + miles + " miles away at " + pAlert.getTimestamp();
			}
		}
		return alertText;
	}
	
	/**
	 * Truncates rather than rounds: 2500 m is 2.5 km, which is 1.55 miles and returns 1.
	 */
	private long meters2Miles(long meters)
	{
		double metersToKm = ((double)(meters) / 1000);
		double kmToMiles = metersToKm * MILE_CONVERSION;
		return (long)kmToMiles;
				
	}
	
	
}
