/*
 * Builds a Sighting for one subject id from the current location held by WBAppModel, writes it to
 * WBDatabase inside a transaction and keeps it so getLastSighting can return it afterwards.
 */
package com.obrovex.longgrass;

import android.content.Context;
import android.location.Location;

import com.obrovex.longgrass.db.WBDatabase;
import com.obrovex.longgrass.exceptions.GPSNotFoundException;
import com.obrovex.longgrass.exceptions.WBDatabaseException;

public class SightingReportManager {

    protected Context mContext;
    protected Sighting mSighting;

    public SightingReportManager(Context c) {
        mContext = c;
    }

    /**
     * mSighting is replaced before anything can throw, so after a GPSNotFoundException or
     * WBDatabaseException getLastSighting returns the new, partly filled sighting and not the
     * previous one.
     */
    public void report(int subject_id) throws GPSNotFoundException, WBDatabaseException {
        mSighting = new Sighting();
        try {
            Location gpsData = WBAppModel.getInstance().getMyLocation();
            // UNKNOWN ANIMALS GET A BLANK NAME INSTEAD OF NULL
            mSighting.setName(WBApp.getAnimalNameById(subject_id, ""));
            mSighting.setSubject_id(subject_id);
            mSighting.setGps_lat(gpsData.getLatitude());
            mSighting.setGps_long(gpsData.getLongitude());
            // SIGHTINGS ARE ALWAYS STORED IN THE LOCAL DATABASE
            mSighting.setLocal(true);
            WBDatabase.getInstance().beginTransaction();
            WBDatabase.getInstance().recordSighting(mSighting);
            WBDatabase.getInstance().endTransactionSuccessful();
        }  catch (WBDatabaseException wbdbe) {
            // A database failure ends the transaction through endTransaction rather than
            // endTransactionSuccessful before the exception is rethrown with the same message.
            WBDatabase.getInstance().endTransaction();
            throw new WBDatabaseException(wbdbe.getMessage());
        } catch (GPSNotFoundException e) {
            throw new GPSNotFoundException(); // pass this up the chain
        }
    }

    /**
     * Returns null until report has been called at least once.
     */
    public Sighting getLastSighting() {
        return mSighting;
    }
}
