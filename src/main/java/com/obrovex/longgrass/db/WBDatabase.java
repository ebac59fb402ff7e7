/*
 * Stores and queries the app's sightings, trends, park services, error log and queued
 * social-network posts in one SQLite database, reached through a single shared instance.
 * getInstance(Context) builds that instance once and opens a writable connection through the
 * nested helper. On first creation the helper runs schema and service statements read from string
 * resources and copies a raw map archive to external storage. Callers without a Context use
 * getInstance(), which throws until the first call has run. Writes are grouped in transactions,
 * and most queries turn cursor rows into Sighting, Trend or YellowstoneService objects, throwing a
 * checked not-found exception instead of returning an empty list. A local sighting recorded while
 * the app model reports FB enabled also queues a social_networks row, which
 * getSocialNetworkingUpdates later joins back to its sighting.
 */
package com.obrovex.longgrass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Environment;

import com.obrovex.longgrass.JSONConstantsInterface;
import com.obrovex.longgrass.R;
import com.obrovex.longgrass.Sighting;
import com.obrovex.longgrass.SocialNetworkStatus;
import com.obrovex.longgrass.Trend;
import com.obrovex.longgrass.WBApp;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.WBDateQuery;
import com.obrovex.longgrass.YellowstoneService;
import com.obrovex.longgrass.exceptions.AnimalNotFoundException;
import com.obrovex.longgrass.exceptions.LogWriterException;
import com.obrovex.longgrass.exceptions.ServiceNotFoundException;
import com.obrovex.longgrass.exceptions.SocialNetworkException;
import com.obrovex.longgrass.exceptions.TrendsException;
import com.obrovex.longgrass.exceptions.WBDatabaseException;
import com.obrovex.longgrass.exceptions.WTBInvalidFileFormatException;
import com.obrovex.longgrass.service.constants.SyncConstants;
import com.obrovex.longgrass.utilities.WBTime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class WBDatabase implements JSONConstantsInterface{
	public static final String DB_NAME = "wbData";
	/**
	 * Read only when the helper is constructed inside the first getInstance(Context) call, so a
	 * change made after that has no effect; a value above the installed version makes
	 * SQLiteOpenHelper run onUpgrade.
	 */
	public static int DB_VERSION = 2;
	public static final String SIGHTINGS_TABLE = "sightings";
	public static final String SOCIAL_NETWORKING_TABLE = "social_networks";
	public static final String COL_LATITUDE = "latitude";
	public static final String COL_SOCIAL_NETWORK_SIGHTING_ID = "sightings_id";
	public static final String COL_SOCIAL_NETWORK_TYPE = "social_network_type_id";
	public static final String COL_LONGITUDE = "longitude";
	public static final String COL_SUBJECT_ID = "subject_type_id";
	public static final String COL_TIME_OF_SIGHTING = "time_of_sighting";
	public static final String COL_STATUS = "status";
	public static final String COL_COUNT = "count";
	public static final String SERVICES_TABLE = "services";
	public static final String SERVICES_COL_LATITUDE = "latitude";
	public static final String SERVICES_COL_LONGITUDE = "longitude";
	public static final String SERVICES_COL_SERVICE_NAME = "service_name";
	public static final String SERVICES_COL_SERVICE_CATEGORY_DESC = "service_category_description";
	public static final String SERVICES_COL_SERVICE_CATEGORY_ID = "service_category_id";
	public static final String SERVICES_COL_FACILITY_NAME = "facility_name";
	/**
	 * getTrends looks up latitude, longitude and count by column name, so those names must stay in
	 * this select list.
	 */
	private static final String TREND_SELECT_SQL = "SELECT latitude, longitude, subject_type_id, count from trends where subject_type_id = ?";
	/**
	 * Has no where clause, so callers append their own " where ..." text; status and id are not
	 * selected, so status filtering happens only in the appended clause.
	 */
	private static final String SIGHTING_SELECT_SQL = "SELECT latitude, longitude, time_of_sighting,subject_type_id from sightings";
	/**
	 * Row cap used by findMostRecentAnimal while mMostRecentLimit is 0, and by
	 * findMostRecentByDate in every case.
	 */
	public static final int MOST_RECENT_LIMIT = 150;
	protected WBDatabaseHelper mDbHelper;
	protected Map mColumnIndexes;
	protected Context mContext;
	private SQLiteDatabase mDb;
	/**
	 * Starts at 0, which findMostRecentAnimal reads as "use MOST_RECENT_LIMIT", so the default cap
	 * is 150.
	 */
	private int mMostRecentLimit;
	/**
	 * Set by the first getInstance(Context) call and never replaced afterwards.
	 */
	private static WBDatabase instance;
	/**
	 * Inner rather than static so that getStatus can reach the outer mContext for its string
	 * resource.
	 */
	private class FacebookStatus implements SocialNetworkStatus {
		private String mTimestamp, mAnimalName, mLocationLink;
		private double mLat, mLong;
		@Override
		public int getNetworkType() {
			return SyncConstants.SN_FACEBOOK;
		}
		/**
		 * Reads whatever row the cursor is currently on, so the caller must have positioned it;
		 * all four columns come from the sightings side of the join.
		 */
		public FacebookStatus (Cursor c) throws SocialNetworkException {
			int subject_id  = c.getInt(c.getColumnIndex(COL_SUBJECT_ID));
			mTimestamp  = c.getString(c.getColumnIndex(COL_TIME_OF_SIGHTING));
			mLat = c.getDouble(c.getColumnIndex(COL_LATITUDE));
			mLong = c.getDouble(c.getColumnIndex(COL_LONGITUDE));
			mAnimalName = WBApp.getAnimalNameById(subject_id, "");
			try {
				// The coordinate pair is URL-encoded, so latitude 44.6 and longitude -110.5 become
				// "44.6%2C-110.5", since the comma encodes as %2C while digits, dots and minus
				// signs stay as they are.
				mLocationLink = "http://maps.google.com?q=" + URLEncoder.encode(Double.toString(mLat) + "," + Double.toString(mLong),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}


		}
		/**
		 * Chooses the article from the first letter, matching uppercase vowels only: "Elk" gives
		 * "an Elk", "Bison" gives "a Bison", and a lowercase "elk" gets "a". The phrase is then
		 * the only format argument passed to the fb_status_msg template.
		 */
		public String getStatus() {
			String animalStatus;
			if(mAnimalName.startsWith("A")||mAnimalName.startsWith("E")||mAnimalName.startsWith("I")||mAnimalName.startsWith("U")||mAnimalName.startsWith("O"))
				animalStatus = "an " + mAnimalName;
			else
				animalStatus = "a " + mAnimalName;
            String facebookStatusTemplate = mContext.getResources().getString(R.string.fb_status_msg);
			String facebookStatus = String.format(facebookStatusTemplate,animalStatus);
			return facebookStatus;
		}
		public String getLocationLink() {
			return mLocationLink;
		}
		
	}
	
	/**
	 * The SQL text and argument list are static and shared by every recordSighting call; each call
	 * clears and refills them before use.
	 */
	static String recordSightingSQL;
	static ArrayList<Object> bindArgs = new ArrayList<Object>();
	/**
	 * Stamps the row with SQLite's current local time; the ATTIME variant below instead runs the
	 * caller's timestamp through datetime with the 'localtime' modifier, which treats the input as
	 * UTC.
	 */
	static String sightingInsertSQLNOW = "INSERT INTO  sightings (latitude,longitude,subject_type_id,time_of_sighting,status)  VALUES (?, ?, ?, datetime('now', 'localtime'), ?)";
	static String sightingInsertSQLATTIME = "INSERT INTO  sightings (latitude,longitude,subject_type_id, time_of_sighting, status)  VALUES (?, ?, ?, datetime(?,'localtime'), ?)";


	
	/**
	 * Calling getWritableDatabase here opens the file, so onCreate or onUpgrade runs during the
	 * first getInstance(Context) call.
	 */
	private WBDatabase(Context c) {
		mContext = c;
		mDbHelper = new WBDatabaseHelper(c);
		mDb = mDbHelper.getWritableDatabase();	
		mDb.setLockingEnabled(true);
	}
	/**
	 * The first caller's Context is kept for the life of the instance; the Context passed on later
	 * calls is ignored.
	 */
	public static WBDatabase getInstance(Context c) {
		if(instance == null) {
			instance = new WBDatabase(c);
		}
		return instance;
	}
	/**
	 * Lets code without a Context share the instance; it throws until getInstance(Context) has run
	 * at least once.
	 */
	public static WBDatabase getInstance() throws WBDatabaseException {
		if(instance == null)
			throw new WBDatabaseException("Constructor unavailable");
		return instance;
	}
	/**
	 * Turns off the connection's locking for bulk work; unprepForLargeInsert turns it back on.
	 */
	public void prepForLargeInsert() {
		mDb.setLockingEnabled(false);
	}
	public void unprepForLargeInsert() {
		mDb.setLockingEnabled(true);
	}
	public void beginTransaction() {
		mDb.beginTransaction();
	}
	/**
	 * Ending without setTransactionSuccessful rolls the work back; the inTransaction check makes a
	 * call with no open transaction do nothing.
	 */
	public void endTransaction() {
		if(mDb.inTransaction())
			mDb.endTransaction();
	}
	public void endTransactionSuccessful() {
		if(mDb.inTransaction()) {
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
	}

	/**
	 * Expects a JSON array of objects with keys lt, ln, sid and ts, for example
	 * [{"lt":44.4,"ln":-110.6,"sid":3,"ts":"..."}]. All rows go in one transaction with status 0,
	 * which marks them as not local. A missing key or a failed insert rolls back every row, and
	 * the timestamp is stored as given rather than passed through datetime.
	 */
	public void doBulkSightingInsert(String newSightingsStr) throws WTBInvalidFileFormatException, WBDatabaseException {
		try {
			// Parsing happens before the transaction starts, so a malformed string reaches the
			// catch block with no transaction open; the inTransaction guard in endTransaction
			// makes that call harmless.
			JSONArray sightings = new JSONArray(newSightingsStr);
			int length = sightings.length();
			beginTransaction();
			WBTime.setDefTimeZone();
			// One ContentValues object is reused and cleared after each insert, so no value from a
			// previous row carries over.
			ContentValues cv = new ContentValues();
			for(int x = 0; x < length; x++) {
				JSONObject j  = sightings.getJSONObject(x);
				cv.put(COL_LATITUDE,j.getDouble("lt"));
				cv.put(COL_LONGITUDE, j.getDouble("ln"));
				cv.put(COL_SUBJECT_ID, j.getInt("sid"));
				cv.put(COL_TIME_OF_SIGHTING, j.getString("ts"));
				cv.put(COL_STATUS, 0);
				if(mDb.insert(SIGHTINGS_TABLE, null, cv) == -1) {
					endTransaction();
					throw new WBDatabaseException("Error during bulk insert of sightings");
				}
				cv.clear();
			}
			endTransactionSuccessful();
		} catch (JSONException e) {
			endTransaction();
			throw new WTBInvalidFileFormatException(e.getMessage());
		}
		
	}
	/**
	 * The bound values must follow the placeholder order: latitude, longitude, subject, then the
	 * timestamp only when it is non-empty, then status. An empty timestamp gives four values for
	 * the NOW statement, and a non-empty one gives five for the ATTIME statement.
	 */
	public void recordSighting(Sighting s_obj) throws WBDatabaseException {
		bindArgs.clear();
		recordSightingSQL = sightingInsertSQLNOW;
		bindArgs.add(s_obj.getGps_lat());
		bindArgs.add(s_obj.getGps_long());
		bindArgs.add(s_obj.getSubject_id());
		if(!(s_obj.getTimestamp().equalsIgnoreCase(""))) {
			recordSightingSQL = sightingInsertSQLATTIME;
			bindArgs.add(s_obj.getTimestamp());
		}
		// Local sightings get status 1, which is what getLocalSightings and addLastIDToSocial
		// filter on.
		int isLocal= (s_obj.isLocal()) ? 1 : 0;
		bindArgs.add(isLocal);
		try {
			mDb.execSQL(recordSightingSQL,bindArgs.toArray());
		} catch(SQLException e) {
			throw new WBDatabaseException("Exception occured while trying to write sighting to local database: " + e.getMessage());
		}
		// Runs after the insert has committed, for local sightings only, since the MAX(id) lookup
		// reads the last local row.
		if(s_obj.isLocal() && WBAppModel.getInstance().isFBEnabled()) {
			addLastIDToSocial();
		}
	}

	/**
	 * Takes the highest id among rows with status 1 as the sighting just written. An aggregate
	 * without GROUP BY returns one row even when nothing matches, so the getCount check alone does
	 * not catch that case; the zero-id check covers it when the NULL reads back as 0.
	 */
	private void addLastIDToSocial() throws WBDatabaseException {
		String lastIDSQL = "SELECT MAX(id) as ID from " + SIGHTINGS_TABLE + " where " + COL_STATUS + " = 1";
		Cursor c = mDb.rawQuery(lastIDSQL, null);
		if(c == null)
			throw new WBDatabaseException("SQL Error in select of last ID for social ");
		if(c.getCount() == 0) {
			if(c != null)
				c.close();
			throw new WBDatabaseException("Last local sighting inserted could not be retrieved.");
		}
		c.moveToFirst();
		int last_sighting_insert_id = c.getInt(c.getColumnIndex("ID"));
		c.close();
		if(last_sighting_insert_id == 0) {
			throw new WBDatabaseException("Last insert ID was 0");
		} else {
			ContentValues cv = new ContentValues();
			// Links the sighting id to the Facebook network type; getSocialNetworkingUpdates joins
			// on sightings_id and switches on this type.
			cv.put(COL_SOCIAL_NETWORK_TYPE, SyncConstants.SN_FACEBOOK);
			cv.put(COL_SOCIAL_NETWORK_SIGHTING_ID, last_sighting_insert_id);
			if(mDb.insert(SOCIAL_NETWORKING_TABLE, null, cv) == -1) {
			}			
		}


	}
	private static class WBDatabaseHelper extends SQLiteOpenHelper {
		private Context m_context;
		public WBDatabaseHelper (Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			m_context = context;
		}
		@Override
		public void onCreate(SQLiteDatabase db)	{
			// Each statement in the resource must sit on its own line, because the text is split
			// on newlines and each piece runs separately. Schema and service data use separate
			// transactions, so a failing statement rolls back only its own batch, and creation
			// carries on to the next step.
			String[] sql = m_context.getString(R.string.wb_onCreate).split("\n");
			db.beginTransaction();
			try {
				execMultipleSQL(db, sql);
				db.setTransactionSuccessful();
			} catch (SQLException e)	{
			} finally {
				db.endTransaction();
			}

			String[] sql2 = m_context.getString(R.string.services_population).split("\n");
			db.beginTransaction();
			try {
				execMultipleSQL(db,sql2);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				db.endTransaction();
			}
			// Runs only when the database file is first created, so the archive is copied once per
			// fresh install or data wipe.
			setupOSMTileStore();
		}
		// Copies the bundled map tile archive to external storage for osmdroid
		void setupOSMTileStore() {
			DataOutputStream f_out; 
			// The archive goes to an osmdroid folder at the root of external storage, under the
			// fixed name kanata.zip.
			File f = new File(Environment.getExternalStorageDirectory(),"osmdroid");
			f.mkdirs();
			try {

				f_out = new DataOutputStream(new FileOutputStream(new File(f,"kanata.zip")));
				DataInputStream f_in = new DataInputStream(m_context.getResources().openRawResource(R.raw.kanata));
				// Copies in 8192-byte chunks and writes only the count actually read, so a
				// 20000-byte archive is written as 8192, 8192 and then 3616 bytes, with no
				// padding.
				byte[] buffer = new byte[8192];
				try {
					int read;
					while((read = f_in.read(buffer))!=-1)
						f_out.write(buffer, 0, read);
					f_out.close();
					f_in.close();

				} catch (IOException e) {
				}

			} catch (FileNotFoundException e) {
			}
		}
        /**
         * execSQL runs one statement per call, which is why the resource is split into lines;
         * empty or whitespace-only lines are skipped.
         */
        private void execMultipleSQL(SQLiteDatabase db, String[] sql) 	{
            for( String s : sql )
                if (s.trim().length()>0)
                    db.execSQL(s);
        }
		/**
		 * Only the services table is emptied and reloaded; sightings, trends, logs and queued
		 * social rows survive the upgrade. The delete runs outside the reload transaction.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String clean_services_sql = "delete from " + WBDatabase.SERVICES_TABLE;
			db.execSQL(clean_services_sql);
			String[] sql2 = m_context.getString(R.string.services_population).split("\n");
			db.beginTransaction();
			try {
				execMultipleSQL(db,sql2);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				db.endTransaction();
			}
		}
	 }

	/**
	 * Removes every trend row for all subjects; on failure the open transaction is ended without
	 * success, so nothing is deleted.
	 */
	public void clearTrends() throws TrendsException {
		mDb.beginTransaction();
		String clearTrendsSQL = "delete from trends";
		try {
			mDb.execSQL(clearTrendsSQL);
		} catch (SQLException e) {
			mDb.endTransaction();
			throw new TrendsException("Error clearing trends: " + e.getMessage());
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	/**
	 * Reads coordinates as integers because saveTrends writes getLatitudeE6 and getLongitudeE6
	 * values, for example 44.6 degrees stored as 44600000, which the int GeoPoint constructor
	 * takes directly. It throws when the subject has no trend rows.
	 */
	public ArrayList<Trend> getTrends(int subject_type_id) throws TrendsException {
		ArrayList<Trend> TrendsList = new ArrayList<Trend>();
		String[] selectionArgs = {Integer.toString(subject_type_id)};
		Cursor c = mDb.rawQuery(TREND_SELECT_SQL, selectionArgs);
		if(c.getCount() == 0) {
			if(c != null)
				c.close();
			throw new TrendsException("No animal trends found in local db");
		}
		int latIdx = c.getColumnIndex(WBDatabase.COL_LATITUDE);
		int longIdx = c.getColumnIndex(WBDatabase.COL_LONGITUDE);
		int countIdx = c.getColumnIndex("count");
		try {
			while(c.moveToNext()) {
				int gps_lat = c.getInt(latIdx); //latlng stored as microdegrees in DB
				int gps_long = c.getInt(longIdx);
				GeoPoint gp = new GeoPoint(gps_lat,gps_long);
				int count = c.getInt(countIdx);
				Trend t = new Trend(count,subject_type_id,gp);
				TrendsList.add(t);
			}
		} catch (NumberFormatException nfe) {
			c.close();
			throw new TrendsException("Number Format Exception reading trends from DB: " + nfe.getMessage());
		}
		c.close();
		return TrendsList;
	}
	
	/**
	 * Rejects null or empty input before any transaction opens. It appends rows and replaces
	 * nothing, so older trends for the same subject stay unless clearTrends runs first. One failed
	 * insert rolls back the whole batch.
	 */
	public void saveTrends(List<Trend> trendData) throws TrendsException {
		if(trendData == null) {
			throw new TrendsException("Trend data should not be null");
		}
		int tNum = trendData.size();
		if(tNum == 0) {
			throw new TrendsException("Zero elements found in trend data being saved");
		} 
		mDb.beginTransaction();
		Iterator<Trend> trendIterator = trendData.iterator();
		String sightingInsertSQL;
		while(trendIterator.hasNext()) {
			Trend t = trendIterator.next();
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			sightingInsertSQL = "INSERT INTO  trends(latitude,longitude,subject_type_id,count)  VALUES (?, ?, ?, ?)";
			bindArgs.add(t.getGps_coordinate().getLatitudeE6());
			bindArgs.add(t.getGps_coordinate().getLongitudeE6());
			bindArgs.add(t.getSubject_type_id());
			bindArgs.add(t.getCount());
			try {
				mDb.execSQL(sightingInsertSQL,bindArgs.toArray());
			} catch(SQLException e) {
				mDb.endTransaction();
				throw new TrendsException("Error saving trends data to database: " + e.getMessage());
			}
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		

		
	}
	/**
	 * Scans every sighting of the subject and measures each one with Location.distanceBetween,
	 * which puts the distance in metres in results[0]. The value -1 marks "no candidate yet",
	 * since real distances are never negative. Ties keep the earliest row: distances 500, 120, 120
	 * pick position 1. The winning row is then revisited with moveToPosition.
	 */
	public Sighting findClosestAnimal(int subject_id, Location l) throws AnimalNotFoundException {
		String[] selectionArgs = {Integer.toString(subject_id)};
		Cursor c = mDb.rawQuery(SIGHTING_SELECT_SQL + " where subject_type_id = ?", selectionArgs);
		
		//No animals of given type, immediate return
		if(c.getCount() == 0) {
			c.close();
			throw new AnimalNotFoundException("No animals found of type: " + subject_id);
		}
		
		int latIdx = c.getColumnIndex(WBDatabase.COL_LATITUDE);
		int lonIdx = c.getColumnIndex(WBDatabase.COL_LONGITUDE);
		int timeIdx = c.getColumnIndex(WBDatabase.COL_TIME_OF_SIGHTING);
		double animal_lat,animal_lon;
		
		double my_lat = l.getLatitude();
		double my_lon = l.getLongitude();
		// distanceBetween writes the distance into index 0 and may also write bearings into later
		// slots, so the array needs room for three values.
		float [] results = new float[3];
		int cursorPosition = 0;
		int closestObjectPosition = 0;
		float closestDistance = -1;
		while(c.moveToNext()) {
			animal_lat = c.getDouble(latIdx);
			animal_lon = c.getDouble(lonIdx);
			Location.distanceBetween(my_lat, my_lon, animal_lat, animal_lon, results);
			if(closestDistance == -1) {
				closestDistance = results[0];
				closestObjectPosition = cursorPosition;
			} else {
				if(results[0] < closestDistance) {
					closestDistance = results[0];
					closestObjectPosition = cursorPosition;
				}
			}
			cursorPosition++;
		}
		c.moveToPosition(closestObjectPosition);
		Sighting sightingObj = new Sighting();
		sightingObj.setGps_lat(c.getDouble(latIdx));
		sightingObj.setGps_long(c.getDouble(lonIdx));
		sightingObj.setSubject_id(subject_id);
		sightingObj.setTimestamp(c.getString(timeIdx));
		sightingObj.setName(WBApp.getAnimalNameById(subject_id,""));
		c.close();
		return sightingObj;
	}


	/**
	 * The limit is mMostRecentLimit, or 150 while that is 0. Sorting time_of_sighting text in
	 * descending order gives newest first only because timestamps in the "YYYY-MM-DD HH:MM:SS"
	 * form sort the same as text and as time.
	 */
	public List<Sighting> findMostRecentAnimal(int subject_id) throws AnimalNotFoundException {
		int limit;
		if(mMostRecentLimit == 0) {
			limit = MOST_RECENT_LIMIT;
		} else
			limit = mMostRecentLimit;
		String[] selectionArgs = {Integer.toString(subject_id),Integer.toString(limit)};
		Cursor c = mDb.rawQuery(SIGHTING_SELECT_SQL + " where subject_type_id = ? ORDER BY " + COL_TIME_OF_SIGHTING + " DESC LIMIT ?",selectionArgs);
		
		//No animals of given type, immediate return
		if(c.getCount() == 0) {
			c.close();
			throw new AnimalNotFoundException("No animals found of type: " + subject_id);
		}
		List<Sighting> recentSightings = new ArrayList<Sighting>();	
		while(c.moveToNext()) {
			Sighting s = new Sighting();
			s.setGps_lat(c.getDouble(c.getColumnIndex(WBDatabase.COL_LATITUDE)));
			s.setGps_long(c.getDouble(c.getColumnIndex(WBDatabase.COL_LONGITUDE)));
			s.setSubject_id(subject_id);
			s.setTimestamp(c.getString(c.getColumnIndex(WBDatabase.COL_TIME_OF_SIGHTING)));
			s.setName(WBApp.getAnimalNameById(subject_id,""));
			recentSightings.add(s);
		}
		c.close();
		return recentSightings;
	}

	/**
	 * GROUP BY collapses duplicate names within the category, and each returned object carries
	 * only the category id and name; getServicesByCategoryID takes one of those names to fetch the
	 * full rows.
	 */
	public List<YellowstoneService> getServiceNameGroups(int service_category_id) throws ServiceNotFoundException, WBDatabaseException {
		String[] selectionArgs = {Integer.toString(service_category_id)};
		Cursor c = mDb.rawQuery("select service_name from services where service_category_id = ? GROUP BY service_name",selectionArgs);
		if(c == null)
			throw new WBDatabaseException("SQL Error while retrieving service groups");
		if(c.getCount() == 0) {
			c.close();
			throw new ServiceNotFoundException("No results with service id: " +  service_category_id);
		}
		List<YellowstoneService> yellowstoneServiceList = new ArrayList<YellowstoneService>();
		while(c.moveToNext()) {
			YellowstoneService yss = new YellowstoneService();
			yss.setSubject_id(service_category_id);
			yss.setName(c.getString(c.getColumnIndex("service_name")));
			yellowstoneServiceList.add(yss);
		}
		c.close();
		return yellowstoneServiceList;
	}

    /**
     * Matches both the category and the exact service name, and fills coordinates, category
     * description and facility name from each row.
     */
    public List<YellowstoneService> getServicesByCategoryID(int service_category_id, String service_name) throws ServiceNotFoundException, WBDatabaseException {
        String[] selectionArgs = {Integer.toString(service_category_id), service_name};
        Cursor c = mDb.rawQuery("SELECT * from services where service_category_id = ? and service_name = ?",selectionArgs);
        if(c == null)
            throw new WBDatabaseException("SQL Error while retrieving service groups");
        if(c.getCount() == 0) {
            c.close();
            throw new ServiceNotFoundException("No results with service id: " +  service_category_id);
        }
        List<YellowstoneService> yellowstoneServiceList = new ArrayList<YellowstoneService>();
        while(c.moveToNext()) {
            YellowstoneService yss = new YellowstoneService();
            yss.setSubject_id(service_category_id);
            yss.setGps_lat(c.getDouble(c.getColumnIndex("latitude")));
            yss.setGps_long((c.getDouble(c.getColumnIndex("longitude"))));
            yss.setName(c.getString(c.getColumnIndex("service_name")));
            yss.setCategory_description(c.getString(c.getColumnIndex(SERVICES_COL_SERVICE_CATEGORY_DESC)));
            yss.setFacility_name(c.getString(c.getColumnIndex(SERVICES_COL_FACILITY_NAME)));
            yellowstoneServiceList.add(yss);
        }
        c.close();
        return yellowstoneServiceList;
    }
	/**
	 * Returns sightings of every subject. Unlike the other sighting queries, it passes each stored
	 * timestamp through WBTime.getTimestampWithTimezone before setting it.
	 */
	public List <Sighting> getAll() throws  AnimalNotFoundException {
		String sql = SIGHTING_SELECT_SQL;
		Cursor c = mDb.rawQuery(sql, null);
		
		//No animals at all, immediate return
		if(c.getCount() == 0) {
			if(c != null)
				c.close();
			throw new AnimalNotFoundException("No animals found");
		} 
		List<Sighting> recentSightings = new ArrayList<Sighting>();	
		while(c.moveToNext()) {
			Sighting s = new Sighting();
			s.setGps_lat(c.getDouble(c.getColumnIndex(WBDatabase.COL_LATITUDE)));
			s.setGps_long(c.getDouble(c.getColumnIndex(WBDatabase.COL_LONGITUDE)));
			s.setSubject_id(c.getInt(c.getColumnIndex(WBDatabase.COL_SUBJECT_ID)));
			String ts = c.getString(c.getColumnIndex(WBDatabase.COL_TIME_OF_SIGHTING));
			s.setTimestamp(WBTime.getTimestampWithTimezone(ts));
			s.setName(WBApp.getAnimalNameById(s.getSubject_id(),""));
			recentSightings.add(s);
		}
		c.close();
		return recentSightings;
	}

	/**
	 * The query compares the local-time date of each sighting with getDateSQLView(), so that value
	 * must use SQLite's "YYYY-MM-DD" date form. The row cap here is always MOST_RECENT_LIMIT,
	 * whatever mMostRecentLimit holds.
	 */
	public List<Sighting> findMostRecentByDate(WBDateQuery d, int subject_id) throws AnimalNotFoundException, WBDatabaseException {
		String[] selectionArgs = {d.getDateSQLView(),Integer.toString(subject_id),Integer.toString(MOST_RECENT_LIMIT)};
		String sql = SIGHTING_SELECT_SQL + " where date(time_of_sighting, 'localtime') = ? and subject_type_id = ? ORDER BY " + COL_TIME_OF_SIGHTING +  " DESC LIMIT ?";
		Cursor c = mDb.rawQuery(sql, selectionArgs);
		if(c == null)
			throw new WBDatabaseException("SQL Error while quering recent animals by date ");
		//No animals of given type, immediate return
		if(c.getCount() == 0) {
			if(c != null)
				c.close();
			throw new AnimalNotFoundException("No animals found of type: " + subject_id);
		} 
		List<Sighting> recentSightings = new ArrayList<Sighting>();	
		while(c.moveToNext()) {
			Sighting s = new Sighting();
			s.setGps_lat(c.getDouble(c.getColumnIndex(WBDatabase.COL_LATITUDE)));
			s.setGps_long(c.getDouble(c.getColumnIndex(WBDatabase.COL_LONGITUDE)));
			s.setSubject_id(subject_id);
			s.setTimestamp(c.getString(c.getColumnIndex(WBDatabase.COL_TIME_OF_SIGHTING)));
			s.setName(WBApp.getAnimalNameById(subject_id,""));
			recentSightings.add(s);
		}
		c.close();
		return recentSightings;
	}


	/**
	 * Returns local (status 1) sightings newer than the last sync time by text comparison, or all
	 * local sightings when no sync time is stored. It throws when there is nothing to send, and
	 * the returned objects have no name set.
	 */
	public List<Sighting> getLocalSightings() throws AnimalNotFoundException, WBDatabaseException {
		String sql;
		String lastSyncTime = WBAppModel.getInstance().getLastTXSyncTime();
		Cursor c;
		if(lastSyncTime.equalsIgnoreCase("")) {
			sql = SIGHTING_SELECT_SQL + " where " + COL_STATUS + " = 1";
			c = mDb.rawQuery(sql, null);
		} else {
			sql = SIGHTING_SELECT_SQL + " where " + COL_TIME_OF_SIGHTING + " > ? and " + COL_STATUS + " = 1";
			String[] args = {lastSyncTime};
			c = mDb.rawQuery(sql, args);
		}
		
		if(c == null)
			throw new WBDatabaseException("SQL Error, null cursor retrieving local sightings");
		if(c.getCount() == 0) {
			if(c != null)
				c.close();
			throw new AnimalNotFoundException("No animals to send");
		} 
		List<Sighting> recentSightings = new ArrayList<Sighting>();	
		while(c.moveToNext()) {
			Sighting s = new Sighting();
			s.setGps_lat(c.getDouble(c.getColumnIndex(WBDatabase.COL_LATITUDE)));
			s.setGps_long(c.getDouble(c.getColumnIndex(WBDatabase.COL_LONGITUDE)));
			s.setSubject_id(c.getInt(c.getColumnIndex(WBDatabase.COL_SUBJECT_ID)));
			s.setTimestamp(c.getString(c.getColumnIndex(WBDatabase.COL_TIME_OF_SIGHTING)));
			recentSightings.add(s);
		}
		c.close();
		return recentSightings;
		
	}
	/**
	 * Stamps each entry with SQLite's local time; a failed insert ends the transaction without
	 * success and is reported as LogWriterException.
	 */
	public void writeExceptionLog(String log) throws LogWriterException {
		ArrayList<Object> bindArgs = new ArrayList<Object>();
		String errorInsertSQL = "INSERT INTO  app_log (log_date, log_content)  VALUES (datetime('now', 'localtime'), ?)";
		bindArgs.add(log);
		mDb.beginTransaction();
		try {
			mDb.execSQL(errorInsertSQL,bindArgs.toArray());
		} catch (SQLException e) {
			mDb.endTransaction();
			throw new LogWriterException("Failed to log stacktrace in local db");
		} 
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		
	}
	/**
	 * Unlike the sighting queries, an empty log gives an empty list rather than an exception;
	 * index 0 works because log_content is the only column selected.
	 */
	public List<String> getExceptionLogs() throws WBDatabaseException {
		List<String> eLogs = new ArrayList<String>();
		String sql = "SELECT log_content from app_log";
		Cursor c = mDb.rawQuery(sql, null);
		if(c == null)
			throw new WBDatabaseException("SQL Cursor exception retrieving exception logs");
		while(c.moveToNext()) {
			eLogs.add(c.getString(0));
		}
		c.close();
		return eLogs;
	}
	/**
	 * Deletes every log entry; the result is true whenever execSQL does not throw.
	 */
	public boolean clearExceptionLogs() throws WBDatabaseException {
		String sql = "delete from app_log";
		mDb.execSQL(sql);
		return true;
	}
	public int getMostRecentLimit() {
		return mMostRecentLimit;
	}
	/**
	 * Setting 0 restores the 150-row default in findMostRecentAnimal; SQLite reads a negative
	 * LIMIT as no cap at all.
	 */
	public void setMostRecentLimit(int mMostRecentLimit) {
		this.mMostRecentLimit = mMostRecentLimit;
	}
	/**
	 * The left join keeps every queued row and adds its sighting's coordinates, subject and time
	 * for FacebookStatus. Rows with an unknown network type, or whose FacebookStatus construction
	 * throws, are skipped. An empty queue gives an empty list.
	 */
	public List<SocialNetworkStatus> getSocialNetworkingUpdates() throws WBDatabaseException {
		String sql = "SELECT * from " + SOCIAL_NETWORKING_TABLE + " left join sightings ON (sightings.id = social_networks.sightings_id)";
		Cursor c = mDb.rawQuery(sql, null);
		List<SocialNetworkStatus> snl = new ArrayList<SocialNetworkStatus>();
		if(c == null)
			throw new WBDatabaseException("Null cursor retrieving social network data");
		if(c.getCount() == 0) {
			if(c != null)
				c.close();
		} else {
			while(c.moveToNext()) {
				int network_type = c.getInt(c.getColumnIndex(COL_SOCIAL_NETWORK_TYPE));
				switch(network_type) {
					case SyncConstants.SN_FACEBOOK:
						try {
							SocialNetworkStatus sns = new FacebookStatus(c);
							snl.add(sns);
						} catch (SocialNetworkException e) {}
						break;
				}
			}
			c.close();
		}

		return snl;
	}
	/**
	 * Empties the whole social queue in one statement; the sightings those rows pointed to are
	 * kept.
	 */
	public void clearSocialNetworking() {
		String sql = "delete from " + SOCIAL_NETWORKING_TABLE;
		mDb.execSQL(sql);
	}
	
}
