/*
 * Performs one full sync pass on a background thread and hands a WBSyncResult to the listener on
 * the UI thread. The pass first checks connectivity and then fetches new sightings. After that it
 * posts local sightings, refreshes trend data when it is due, sends queued social-network status
 * updates and uploads stored exception logs. A failed or malformed fetch returns at once and skips
 * every later step. The POST and later steps record their own failures and let the pass go on.
 * Shared state lives in the WBAppModel and WBDatabase singletons, and the last receive time stored
 * there feeds the next request URL.
 */
package com.obrovex.longgrass.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.obrovex.longgrass.JSONConstantsInterface;
import com.obrovex.longgrass.SocialNetworkStatus;
import com.obrovex.longgrass.SyncUpdateInterface;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.db.WBDatabase;
import com.obrovex.longgrass.exceptions.GPSNotFoundException;
import com.obrovex.longgrass.exceptions.WBDatabaseException;
import com.obrovex.longgrass.exceptions.WTBInvalidFileFormatException;
import com.obrovex.longgrass.service.constants.SyncConstants;
import com.obrovex.longgrass.utilities.Base64;
import com.obrovex.longgrass.utilities.ExceptionLogFormat;
import com.obrovex.longgrass.utilities.TrendUtils;
import com.obrovex.longgrass.utilities.WBServerResponse;
import com.obrovex.longgrass.utilities.WBTime;
import com.facebook.android.Facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sync task run either with a progress dialog or in the background by the SyncService.
 * SyncThread doesn't know anything about the activity, rather it is set with an object
 * that implements the SyncUpdateInterface and reports the result to it.
 */
public class SyncThread extends AsyncTask<Void, Message, WBSyncResult> 
implements JSONConstantsInterface {
	public static final String POST_RESULT_KEY = "JSON_POST_RESULT ";
	public static final String GET_USER_LT = "ult";
    public static final String GET_USER_LN = "uln";
    public static final String TREND_DATA = "trend_data";
    public static final String OVERRIDE_URL = "override_url";
	
	/**
	 * Bundle key that getProgressMessageObject writes and onProgressUpdate reads, so both must use
	 * the same value.
	 */
	private static final String PROGRESS_MESSAGE_KEY = "MESSAGE";
	
	// web database credentials
	private static final String SYNC_USER = "wtb_reader";
	private static final String SYNC_USER_PASS = "SYNC_USER_PASSWORD";
	private static final String APP_LOG_USER = "app_log_writer";
	private static final String APP_LOG_USER_PASS = "APP_LOG_USER_PASSWORD";
	// web service URLs
	private static final String SYNC_SERVICE_URL = "http://data.wildlife-sync.example/wtb/encounters?lts=";
	private static final String DEBUG_SYNC_SERVICE_URL = "http://data.wildlife-sync.example/wtb/encounters_debug?lts=";
	private static final String SYNC_POST_URL = "http://data.wildlife-sync.example/wtb/encounters";
	private static final String SYNC_POST_KEY = "wtb_sighting_report";
	private static final String APP_LOG_POST_URL = "http://data.wildlife-sync.example/wtb/recordLogs";
	private static final String APP_LOG_POST_KEY = "application_log";
	// trends request things
	private static final String TRENDS_GET_URL = "http://data.wildlife-sync.example/wtb/trends";
	/**
	 * Query parameter that carries the region JSON for the current animal type in the trends
	 * request.
	 */
	private static final String TRENDS_PARAM = "tdr";
	private static final String TRENDS_USER = "wtb_reader";
	private static final String TRENDS_PASS = "SYNC_USER_PASSWORD";
	private static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    
	public static final String GET_SYNC_RESULT = "JSON_GET_SYNC_RESULT";
	public static final String POST_SYNC_RESULT = "JSON_POST_SYNC_RESULT";
	public static final String GET_RESULT_DATA = "JSON_RESULT_DATA";
	
	/**
	 * The empty string means no override is set, and doInBackground then builds the URL with
	 * getRESTURL.
	 */
	protected String m_overrideURL = "";
	protected Context m_context;
	protected ProgressDialog m_progressDialog;
	protected SyncUpdateInterface m_syncUpdateObj;
	
	/**
	 * Selectors passed to getCredentials to choose which account signs a request.
	 */
	private static final int SYNC_SERVICE = 1;
	private static final int LOG_SERVICE = 2;
	protected boolean m_progressEnabled;
	
	/**
	 * getRESTURL only builds a URL for GET_LIST; any other value falls through and returns null.
	 */
	public enum REST_URL_TYPE {
		GET_LIST,
		POST_LIST;
	}
	// progress is reported to the given dialog
	public SyncThread(SyncUpdateInterface m_syncUpdateObj, ProgressDialog m_progressDialog) {
		super();
		this.m_syncUpdateObj = m_syncUpdateObj;
		this.m_progressDialog = m_progressDialog;
		this.m_context = m_progressDialog.getContext();
		m_progressEnabled = true;
		
	}
	
	// no progress dialog, used for syncing in the background
	public SyncThread(SyncUpdateInterface m_syncUpdateObj, Context c) {
		super();
		this.m_syncUpdateObj = m_syncUpdateObj;
		this.m_context = c;
		m_progressEnabled = false;
		
	}
	
	
	
	/*
	 * Overrides the URL used for fetching sightings
	 */
	public void setSyncServiceURL(String syncURL){
		m_overrideURL = syncURL;
	}

	/**
	 * Runs on the UI thread after doInBackground, so the listener may touch views; with no
	 * listener set the result is dropped.
	 */
	@Override
	protected void onPostExecute(WBSyncResult m_syncResult) {
		super.onPostExecute(m_syncResult);
		if(m_syncUpdateObj != null) {
			m_syncUpdateObj.onSyncReturn(m_syncResult);
		}
		// Dismissing the progress dialog is now the job of the caller
	}

	/**
	 * Reads only the first message: arg1 holds the progress value and the bundle holds the text.
	 * m_progressDialog is set only by the dialog constructor, which is why BackgroundSyncAgent
	 * replaces this method with an empty one.
	 */
	@Override
	protected void onProgressUpdate(Message... values) {
		super.onProgressUpdate(values);
		Bundle b = values[0].getData();
		int progress_indicator = values[0].arg1;
		String progress_message = b.getString(PROGRESS_MESSAGE_KEY);
		m_progressDialog.setMessage(progress_message);
		m_progressDialog.setProgress(progress_indicator);
	}

	/**
	 * Builds the value for an HTTP Basic Authorization header, which is the Base64 of
	 * "user:password" for the chosen account. Any selector other than the two service constants
	 * throws a RuntimeException.
	 */
	private String getCredentials(int service_type) {
		String s;
		if(service_type == SYNC_SERVICE) {
			 s = Base64.encodeBytes((SYNC_USER +":"+ 
					SYNC_USER_PASS).getBytes());
		} else if (service_type == LOG_SERVICE){
			s = Base64.encodeBytes((APP_LOG_USER +":"+ 
					APP_LOG_USER_PASS).getBytes());
			
		} else {
			throw new RuntimeException("Invalid credential type....");
			
		}
		
		return s;
	}
	
	@Override
	protected WBSyncResult doInBackground(Void... jsonData) {
		String encodedCred;
		WBSyncResult syncResultObj = new WBSyncResult();
		// When offline, the result records only the missing connectivity, and none of the other
		// steps are attempted.
		if(!this.isNetworkAvailable()) {
			// no network connectivity
			syncResultObj.setNetworkConnectivity(false);
			return syncResultObj;
		} else {
			syncResultObj.setNetworkConnectivity(true);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String getURL;
			if(!m_overrideURL.equalsIgnoreCase("")){
				getURL= m_overrideURL;
			} else {
				getURL = getRESTURL(REST_URL_TYPE.GET_LIST);
			}
			try {
				HttpGet httpget = new HttpGet(getURL);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// the auth header is added to every request
				encodedCred = getCredentials(SYNC_SERVICE);
				httpget.addHeader("Authorization", "Basic " + encodedCred);
				
				String netResponse = httpClient.execute(httpget, responseHandler);
				// An empty JSON array means the server has nothing new. The receive time is still
				// advanced, so the next lts parameter asks only for data after this request.
				if(netResponse.equalsIgnoreCase("[]")) {
					// NO DATA CALL BACK
					syncResultObj.setSightingReceived(false);
					syncResultObj.setFailConditionRX(WBSyncResult.SYNC_CONDITIONS.NO_DATA);
					WBAppModel.getInstance().setLastRXSyncTime(WBTime.getCurrentTimestamp());
				} else {
					// feed events from the server to the live tracker
					try {
						// The receive time is set only after the sightings load, so a failed load
						// is requested again from the same time on the next sync.
						WBAppModel.getInstance().loadNewSightings(netResponse);
						WBAppModel.getInstance().setLastRXSyncTime(WBTime.getCurrentTimestamp());
						syncResultObj.setSightingReceived(true);
					} catch (WTBInvalidFileFormatException e) {
						// the connection was good, the feed isn't, it's not going to get better.
						syncResultObj.setSightingReceived(false);
						syncResultObj.setFailConditionRX(WBSyncResult.SYNC_CONDITIONS.INVALID_FORMAT);
						return syncResultObj;
					} catch (WBDatabaseException e1) {
						syncResultObj.setSightingReceived(false);
						syncResultObj.setFailConditionRX(WBSyncResult.SYNC_CONDITIONS.INVALID_FORMAT);
						
						return syncResultObj;
					}
				}
				
			} catch (MalformedURLException ex) {
				syncResultObj.setSightingReceived(false);
				syncResultObj.setFailConditionRX(WBSyncResult.SYNC_CONDITIONS.HTTP_ERROR);
				return syncResultObj;
			} catch (IOException ex){
				syncResultObj.setSightingReceived(false);
				syncResultObj.setFailConditionRX(WBSyncResult.SYNC_CONDITIONS.HTTP_ERROR);
				return syncResultObj;
			}
			/**************
			 * POST
			 **************/
			// post the local sightings to the server
			JSONObject postData = WBAppModel.getInstance().getLocalSightingsJSON();
			// A null result from the model means there are no local sightings to send, which is
			// recorded as NO_DATA for the send side.
			if(postData != null){
				try {
					HttpPost httpPost = new HttpPost(SYNC_POST_URL);
					DefaultHttpClient httpClientPOST = new DefaultHttpClient();
					encodedCred = getCredentials(SYNC_SERVICE);
					httpPost.addHeader("Authorization", "Basic " + encodedCred);
						List<NameValuePair> nvList = new ArrayList<NameValuePair>();
						nvList.add(new BasicNameValuePair(SYNC_POST_KEY, 
								postData.toString()));
						// The sightings JSON travels as a single form field, URL-encoded as UTF-8.
						httpPost.setEntity(new UrlEncodedFormEntity(nvList, "UTF-8"));
						ResponseHandler<String> resHandler = new BasicResponseHandler();
						String serverResponseData = httpClientPOST.execute(httpPost, resHandler);
						WBServerResponse response = new WBServerResponse(serverResponseData);
						// A reply that WBServerResponse does not mark as a result counts as a
						// rejected send. The send time moves forward only on success.
						if(!response.isResult()) {
							syncResultObj.setSightingSent(false);
							syncResultObj.setFailConditionTX(WBSyncResult.SYNC_CONDITIONS.INVALID_FORMAT);
						} else {
							syncResultObj.setSightingSent(true);
							WBAppModel.getInstance().setLastTXSyncTime(WBTime.getCurrentTimestamp());
						}
						
				} catch (MalformedURLException ex) {
					syncResultObj.setSightingSent(false);
					syncResultObj.setFailConditionTX(WBSyncResult.SYNC_CONDITIONS.HTTP_ERROR);
				} catch (IOException ex){
					syncResultObj.setSightingSent(false);
					syncResultObj.setFailConditionTX(WBSyncResult.SYNC_CONDITIONS.HTTP_ERROR);
				} 
			
			} else {
				syncResultObj.setSightingSent(false);
				syncResultObj.setFailConditionTX(WBSyncResult.SYNC_CONDITIONS.NO_DATA);
				
			}
			// is it time to sync trends?
			if(WBAppModel.getInstance().getMapViewProperties() == null){
			}
			// Trends are fetched only when TrendUtils reports them expired and map view properties
			// exist.
			if(TrendUtils.checkTrendsExpiry() &&
					WBAppModel.getInstance().getMapViewProperties() != null){
				WBAppModel mAppModel = WBAppModel.getInstance();
				// A null region JSON for the current animal type skips the trends request.
				JSONObject regionNameJSON = mAppModel.getTrendsJSON(mAppModel.getAnimalType());
				if(regionNameJSON != null) { 
					Map<String,String> requestParams = new HashMap<String,String>();
					requestParams.put(TRENDS_PARAM, regionNameJSON.toString());
					WBHttpGet wbGetObj = new WBHttpGet(TRENDS_GET_URL);
					wbGetObj.setCredentials(TRENDS_USER, TRENDS_PASS);
					try {
						// add the returned data to the WBAppModel
						String resultMsg = wbGetObj.send(requestParams);
						WBAppModel.getInstance().loadTrendData(resultMsg);
						// The trends sync time is stored in milliseconds, and only after the data
						// loads. When the request or the load throws, this line is skipped and the
						// time keeps its old value.
						WBAppModel.getInstance().setLastTrendsSyncTime(WBTime.getTimeInMilliseconds());
					} catch (ClientProtocolException ex) {
					} catch (IOException ex1) {
					} catch (WTBInvalidFileFormatException e) {
					}
				}
			}
			/*
			 *  POST AN UPDATE TO FACEBOOK IF THE USER HAS ENABLED FB SUPPORT
			 */
			List<SocialNetworkStatus> mSocialList = WBAppModel.getInstance().getSocialNetworkUpdates();
			if(mSocialList.size() > 0){
				// One client object is shared by all status entries in this pass.
				Facebook facebook = new Facebook(FB_APP_ID);
				for(SocialNetworkStatus sns : mSocialList) {
					// network type 0 is Facebook
					if(sns.getNetworkType() == SyncConstants.SN_FACEBOOK){
						//post a snippet to FB wall if FB is enabled
						if(WBAppModel.getInstance().isFBEnabled()){
							postToWall(facebook,sns);
						}
					}
					
				}
				// all of the social updates have been sent, clear them out
				try {
					// The stored updates are cleared after the loop even when an entry was not
					// posted, because its type did not match or sharing was disabled.
					WBDatabase.getInstance().clearSocialNetworking();
				} catch (WBDatabaseException e) {

				}
			}
			// send the stored exception logs to the server
			try {
				// A database error while reading or clearing the logs ends this step silently, and
				// the result already built is still returned.
				List<String> eLogs = WBDatabase.getInstance().getExceptionLogs();
				if(eLogs.size() > 0){
					HttpPost httpPost;
					try {
						// The location is set once for all log entries. Without a GPS fix,
						// whatever location ExceptionLogFormat already held is kept.
						ExceptionLogFormat.setLocation(WBAppModel.getInstance().getMyLocation());
					} catch (GPSNotFoundException e1) {
						// we lack GPS FIX
					}
					int sentLogs = 0;
					// Each log goes in its own POST with a fresh client. A failure in one entry is
					// caught inside the loop, so the remaining entries are still sent.
					for(String log : eLogs){
						httpPost = new HttpPost(APP_LOG_POST_URL);
						DefaultHttpClient httpClientPOST = new DefaultHttpClient();
						encodedCred = getCredentials(LOG_SERVICE);
						httpPost.addHeader("Authorization", "Basic " + encodedCred);
					
						ExceptionLogFormat format = new ExceptionLogFormat(log);
						try {
							String exceptionData = format.getJSONMessage();
							List<NameValuePair> nvList = new ArrayList<NameValuePair>();
							nvList.add(new BasicNameValuePair(APP_LOG_POST_KEY, 
									exceptionData));
							httpPost.setEntity(new UrlEncodedFormEntity(nvList, "UTF-8"));
							ResponseHandler<String> resHandler = new BasicResponseHandler();
							httpClientPOST.execute(httpPost, resHandler);
							// The counter is raised only after execute returns, so it counts
							// requests that did not throw.
							sentLogs++;
							
						} catch(MalformedURLException ex){
						
						} catch(IOException ex){
						
						} catch (JSONException e) {
						
						}
					}
					// the logs are cleared only once all of them were sent, so a failed one is kept
					if(sentLogs == eLogs.size()) {
						WBDatabase.getInstance().clearExceptionLogs();
					}
				}
			} catch (WBDatabaseException e) {
			}
		}
		
		// On the online path this returns the receive outcome together with the send outcome;
		// trend, social and log failures leave no mark in the result.
		return syncResultObj;
	}

	/**
	 * Posts the status text and location link to the user's feed with the stored access token. The
	 * response is only logged, and request errors are ignored, so the caller gets no signal either
	 * way.
	 */
	private void postToWall(Facebook facebook, SocialNetworkStatus sns) {
		Bundle params = new Bundle();
        params.putString("message", sns.getStatus());
        params.putString("link", sns.getLocationLink());
        params.putString("access_token", WBAppModel.getInstance().getFBAccessToken());
		try {
			String response = facebook.request("me/feed", params, "POST");
			Log.d("MyFBApp", "Got response back: " + response);
			/* 
			 * TODO - need to analyze the response and flag failure to send
			 */
		} catch (FileNotFoundException e) {
		} catch (MalformedURLException e) {
		} catch (IOException e) {

		}
		
	}

	/**
	 * For GET_LIST it appends the timezone-qualified last receive time (URL-encoded), the short
	 * timezone and the device ID to the sync URL. When a last good location exists and location
	 * alerts are enabled, it also appends the location JSON URL-encoded as user_coord. The result
	 * then has the form lts=<time>&tz=<tz>&user_coord=<json>&uid=<id>. UTF-8 is always supported
	 * by Java, so the catch that would leave the URL null is not reached in practice.
	 */
	protected String getRESTURL(REST_URL_TYPE rt) {
		switch(rt) {
			case GET_LIST:
				String lastSyncTime = WBTime.getTimestampWithTimezone(WBAppModel.getInstance().getLastRXSyncTime());
				String tz = WBTime.getTimeZoneAsShortString();
				Location lastKnownLocation = WBAppModel.getInstance().getLastGoodLocation();
				String userPhoneIdSnippet = "&uid=" + WBAppModel.getInstance().getDeviceID();
				String getURL = null;
				try {
					if(lastKnownLocation != null && WBAppModel.getInstance().isLocationAlertEnabled()) {
						// do a location based request from the server
						String lklString = WBAppModel.getInstance().getLastKnownLocationAsJSON().toString();
						getURL = SYNC_SERVICE_URL + 
						URLEncoder.encode(lastSyncTime,"UTF-8") +"&tz="+tz+"&user_coord="+
						URLEncoder.encode(lklString,"UTF-8") + userPhoneIdSnippet;
					} else {
						// just send the time parameter, no location can be inferred from the request
						getURL = SYNC_SERVICE_URL + 
								URLEncoder.encode(lastSyncTime,"UTF-8") +"&tz="+tz + userPhoneIdSnippet;
				
					}
				} catch (UnsupportedEncodingException uex){
				}
				return getURL;
		}
		return null;
	
	}
	
	/**
	 * Only the mobile and Wi-Fi network types are checked, and the result is true when either of
	 * them is connected.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)
				m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// devices without a mobile or wifi radio report no info for it
		return (mobileNet != null && mobileNet.isConnected()) || (wifi != null && wifi.isConnected());
		
	}
	
	/**
	 * Builds the Message that onProgressUpdate expects, with the progress value in arg1 and the
	 * text in a Bundle under PROGRESS_MESSAGE_KEY. Message.obtain reuses a pooled instance rather
	 * than allocating a new one.
	 */
	protected Message getProgressMessageObject(String message_string, int progress_indicator) {
		Message m = Message.obtain();
		Bundle b = new Bundle();
		b.putCharSequence(PROGRESS_MESSAGE_KEY, message_string);
		m.arg1 = progress_indicator;
		m.setData(b);
		
		return m;
	}
	
	
}
