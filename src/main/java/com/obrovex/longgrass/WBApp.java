/*
 * Sets up process-wide state when the app starts: it hands the application context to WBDatabase,
 * loads animal and service definitions from JSON string resources into static maps, passes
 * preferences and a device id to WBAppModel, registers a connectivity receiver and installs a
 * default uncaught exception handler. The static getters then translate between subject ids, names
 * and drawable resource ids for the rest of the app, returning 0 or a caller's fallback for an
 * unknown id. The maps and the services list are populated only once onCreate has run.
 */
package com.obrovex.longgrass;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.obrovex.longgrass.db.WBDatabase;
import com.obrovex.longgrass.exceptions.WTBDefaultExceptionHandler;
import com.obrovex.longgrass.service.SyncService;
import com.obrovex.longgrass.service.WBTaskManager;
import com.obrovex.longgrass.service.constants.AlarmConstants;
import com.obrovex.longgrass.utilities.PhoneStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// TODO THIS IS A MESS, IDs & MAPS EVERYWHERE
public class WBApp extends Application {
    public static final String APP_TAG = "WBApp";

    // POSSIBLE NULL FAILURE POINT
    private List<Activity> mActivityList;

    /**
     * Stays false until the last step of onCreate, so a JSON failure, which throws first, leaves
     * getAppInitStatus returning false.
     */
    private boolean mApplicationInit;
    private SharedPreferences mAppPreferences = null;
    /**
     * Static, but replaced by a fresh list in each onCreate before readServicesResources fills it.
     */
    private static ArrayList<ServiceItem> mServicesList;

    // TIMER TO PAUSE GPS
    public static final long GPS_PAUSE_TIMER_DELAY = 2*1000*60; // 2 minutes
    public static final long PAUSE_MINUTES = 2;
    private Timer mPauseTimer;
    private boolean mPauseTimerRunning;
    
    // TASK MANAGER
    private WBTaskManager mTaskManager;

    // MAP AND RESOURCE IDS FOR ANIMALS
    private static Map<Integer, String> mAnimalNameMap = new HashMap<Integer, String>();
    /**
     * Every animal map is keyed by the JSON sid and filled for each entry, with mNameToIDMap as
     * the reverse name lookup; a later entry with the same sid or name overwrites the earlier one.
     */
    private static Map<Integer, Integer> mAnimalResourceMap = new HashMap<Integer, Integer>();
    private static Map<String, Integer> mNameToIDMap = new HashMap<String, Integer>();
    // For animals the id to image reference - not meant for system use
    private static HashMap<Integer, Integer> mImageToIDMap = new HashMap<Integer, Integer>();

    // MAP AND RESOURCE IDS FOR SERVICES
    private static Map<Integer, String> mServiceNameMap = new HashMap<Integer, String>();
    /**
     * Services use the same sid keys; the overlay map holds a second drawable id for each service
     * category.
     */
    private static Map<Integer, Integer> mServiceResourceMap = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> mServiceOverlayMarkerMap = new HashMap<Integer, Integer>();

    private static Map<String, Integer> mServiceNameToIDMap = new HashMap<String, Integer>();
    private static Map<Integer, AnimalItem> mAnimalMap = new HashMap<Integer, AnimalItem>();

    private WTBDefaultExceptionHandler mDefHandler;

    public void appendActivity(Activity act) {
        // Only usable after onCreate, which creates mActivityList.
        mActivityList.add(act);
    }

    public WBAppModel getWBAppModel() {
        return WBAppModel.getInstance();
    }

    @Override
    public void onCreate() {
        mApplicationInit = false;
        super.onCreate();
        mActivityList = new ArrayList<Activity>(); // may not be needed
        mServicesList = new ArrayList<ServiceItem>();
        WBDatabase.getInstance(getApplicationContext()); // implant the application context
        WBAppModel.setAppClass(this);

        WBAppModel.getInstance();

        String devID = PhoneStatus.getPuid(getApplicationContext());

        // PhoneStatus can return null; a fixed id is used then, so setDeviceID never receives
        // null.
        if ( devID == null ) { // TODO : HACK SPECIFIC TO EMULATOR
        	devID = "emulator_dev123";
        }

        // Both readers must finish before any static name or marker lookup is used; a malformed
        // resource stops startup with a RuntimeException that carries the JSON message.
        try {
        	// for now the animal and service definitions are read from JSON string resources
        	readAnimalResources();
        	readServicesResources();
        } catch ( JSONException jse ) {
        	// major resource mismatch
        	throw new RuntimeException("Resource error, check install integrity: " + jse.getMessage());
        }

        WBAppModel.getInstance().setDeviceID(devID);
        SyncService.setUpdateInterface(WBAppModel.getInstance());
        // With readAgain false, setDefaultValues writes the XML defaults only for keys that have
        // never been set, so user choices survive restarts.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        mAppPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        WBAppModel.getInstance().setAppPreferences(mAppPreferences);
        WBAppModel.setAppClass(this);
        SyncService.setUpdateInterface(WBAppModel.getInstance());
                
        /* TASK MANAGER */
        mTaskManager = new WBTaskManager(this);
        // The receiver calls scheduleSyncAlarm or stopSyncAlarm on connectivity changes, so
        // mTaskManager has to exist before this registration.
        setupNetListener();
        
        // GPS PAUSE TIMER STUFF
        mPauseTimerRunning = false;
        
        mDefHandler = new WTBDefaultExceptionHandler(this.getApplicationContext());
        String staticDevInfo = getStaticDeviceInfo();
        mDefHandler.setStaticDeviceProperties(staticDevInfo);
        // The handler receives the device model and Android release from getStaticDeviceInfo and
        // then serves every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(mDefHandler);
        mApplicationInit = true;
    }

    public static List<ServiceItem> getServices() {
        // Returns the static list itself, empty until onCreate has run.
        return mServicesList;
    }
    
    private String getStaticDeviceInfo() {
    	return "\nDevice Information:\nModel: " + android.os.Build.MODEL + "\nAndroid Version: " + 
    			android.os.Build.VERSION.RELEASE + "\n";
    }

    public boolean getAppInitStatus() {
        return mApplicationInit;
    }

    // TODO NEED TO HANDLE CASE OF UNSUPPORTED ANIMALS
    private void readAnimalResources() throws JSONException {
        // grab the raw string
        JSONObject jsonData = new JSONObject(getResources().getString(R.string.animal_json));
        // grab the array
        JSONArray jsonArr = jsonData.getJSONArray("animals");

        int l = jsonArr.length();
        // Each entry needs name, sid, iconReference and imageReference, and a missing key throws
        // JSONException and stops the load. getIdentifier returns 0 for a drawable name that
        // doesn't exist, so an entry with sid 3 whose icon name matches no drawable stores 3 → 0,
        // the same value getAnimalMarkerID gives for an unknown sid.
        for (int x = 0; x < l; x++) {
            JSONObject obj = jsonArr.getJSONObject(x);
            String name = obj.getString("name");
            Integer sid = obj.getInt("sid");
            String iconReference = obj.getString("iconReference");
            String imageReference = obj.getString("imageReference");

            mAnimalNameMap.put(sid, name);
            mNameToIDMap.put(name, sid);
            Integer resID = getResources().getIdentifier(iconReference, "drawable", this.getPackageName());
            mAnimalResourceMap.put(sid, resID);

            Integer imgID = getResources().getIdentifier(imageReference, "drawable", this.getPackageName());
            mImageToIDMap.put(sid, imgID);
        }
    }

    // TODO : NEED TO HANDLE CASE WHERE A SERVICE CATEGORY HAS NO ICON
    private void readServicesResources() throws JSONException {
        JSONObject jsonData = new JSONObject(getResources().getString(R.string.services_json));
        JSONArray jsonArr = jsonData.getJSONArray("services");
        
        int l = jsonArr.length();
        // Uses the same keys as the animal reader plus overlayMarker, and each entry also becomes
        // a ServiceItem appended in JSON order with the icon resource id, not the overlay id.
        for ( int x = 0; x < l; x++ ) {
        	JSONObject obj = jsonArr.getJSONObject(x);
        	String name = obj.getString("name");
        	Integer sid = obj.getInt("sid");
        	String iconReference = obj.getString("iconReference");
        	String overlayMarker = obj.getString("overlayMarker");
        	mServiceNameMap.put(sid, name);
        	mServiceNameToIDMap.put(name, sid);    
        	Integer resID = getResources().getIdentifier(iconReference, "drawable", this.getPackageName());
        	mServiceResourceMap.put(sid, resID);
        	Integer overlayResID = getResources().getIdentifier(overlayMarker, "drawable", this.getPackageName());
            mServiceOverlayMarkerMap.put(sid, overlayResID);
        	// CREATE A NEW SERVICE ITEM
        	ServiceItem si = new ServiceItem();
        	si.setName(name);
        	si.setResId(resID);
        	si.setSubject_id(sid);
        	mServicesList.add(si);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(APP_TAG, "On terminate called...");
    }

    public ListAdapter getAnimalListAdapter() {
        ArrayList<AnimalItem> animal_arr = new ArrayList<AnimalItem>();
        // Builds a new list on each call from the HashMap keys, whose iteration order is
        // unspecified, so rows aren't sorted by sid or name; ArrayAdapter shows each AnimalItem
        // through its toString.
        for (Integer animalValue : mAnimalNameMap.keySet()) {
            AnimalItem a = new AnimalItem();
            a.setName(mAnimalNameMap.get(animalValue));
            a.setSubject_id(animalValue);
            animal_arr.add(a);
        }
        return new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, animal_arr.toArray());
    }

    /**
     * Starts the sync alarm through the task manager; WBNetworkListener calls this and
     * stopSyncAlarm only when auto-sync is enabled.
     */
    public void scheduleSyncAlarm() {
        // START THE SYNC SERVICE
        mTaskManager.startStopAlarm(AlarmConstants.ALARM_TYPES.SYNC_ALARM, true);
    }

    public void stopSyncAlarm() {
        mTaskManager.startStopAlarm(AlarmConstants.ALARM_TYPES.SYNC_ALARM, false);
    }

    private Intent getServiceIntent() {
        Intent i = new Intent(this, SyncService.class);
        return i;
    }

    /**
     * onCreate calls this once; each further call would register one more receiver.
     */
    public void setupNetListener() {
        Log.d(APP_TAG , "SETUP NET LISTENER...");
        IntentFilter i = new IntentFilter();
        // TODO : SECURE THIS WITH GRANT USES PERMISSIONS FOR THIS BROADCAST
        i.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver wbNetListener = new WBNetworkListener(this);
        registerReceiver(wbNetListener, i);
    }

    public static String getAnimalNameById(int subject_id, final String def_val) {
    	// Returns def_val for any sid not loaded from the animal JSON, including every sid before
    	// onCreate; SightingReportManager passes "" so that unknown subjects get a blank name.
    	return (mAnimalNameMap.containsKey(subject_id)) ? mAnimalNameMap.get(subject_id) : def_val;
    }
    
    public static String getServiceNameById(int service_category_id, final String def_val) {
    	return (mServiceNameMap.containsKey(service_category_id)) ? mServiceNameMap.get(service_category_id) : def_val;
    }

    public static int getAnimalIDByName(String animal_name) {
        // A name not in the JSON yields 0, the same value a sid of 0 would give.
        return (mNameToIDMap.containsKey(animal_name)) ? mNameToIDMap.get(animal_name) : 0;
    }

    public static int getAnimalMarkerID(int subject_type_id) {
        return (mAnimalResourceMap.containsKey(subject_type_id)) ? mAnimalResourceMap.get(subject_type_id) : 0;
    }

    /**
     * Looks up the current animal type from WBAppModel and gives 0 when that type has no entry;
     * getServiceMarkerID() does the same with the service type.
     */
    public static int getAnimalMarkerID() {
        return (mAnimalResourceMap.containsKey(WBAppModel.getInstance().getAnimalType())) ?
                mAnimalResourceMap.get(WBAppModel.getInstance().getAnimalType()) : 0;
    }

    public static int getAnimalImageID(int subject_type_id) {
        return (mImageToIDMap.containsKey(subject_type_id)) ? mImageToIDMap.get(subject_type_id) : 0;
    }
    
    public static int getServiceMarkerID(int subject_type_id) {
    	return (mServiceResourceMap.containsKey(subject_type_id)) ? mServiceResourceMap.get(subject_type_id) : 0;
    }
    
    public static int getServiceOverlayMarkerID(int subject_type_id) {
    	return (mServiceOverlayMarkerMap.containsKey(subject_type_id)) ? 
    			mServiceOverlayMarkerMap.get(subject_type_id) : 0;
    }
    
    public static int getServiceMarkerID() {
    	return (mServiceResourceMap.containsKey(WBAppModel.getInstance().getServiceType())) ?
    		mServiceResourceMap.get(WBAppModel.getInstance().getServiceType()) : 0;
    }

    public static void notifyUser(Context c, CharSequence m_message) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(c, m_message, Toast.LENGTH_LONG).show();
    }

    public static void notifyUserLonger(Context c, CharSequence m_message) {
        Toast.makeText(c, m_message, Toast.LENGTH_LONG).show();
    }
}
