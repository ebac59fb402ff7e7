/*
 * Holds one sighting: a name, latitude and longitude, a subject id, a timestamp string, a distance
 * and a local flag, all read and changed through getters and setters. toString builds the
 * multi-line text used to display the sighting.
 */
package com.obrovex.longgrass;

public class Sighting {
	protected double mGPSLat;
	protected double mGPSLong;
	protected int mSubjectId;
	protected String mTimestamp;
	protected boolean mIsLocal;
	protected long mDistance;
	protected String mName;

	/**
	 * Note the argument order: longitude comes before latitude. mIsLocal is not set here, so it
	 * keeps the Java default of false.
	 */
	public Sighting (String name, double lon, double lat, int subId ,String ts, long distance) {
		this.mGPSLong = lon;
		this.mGPSLat = lat;
		this.mSubjectId = subId;
		this.mTimestamp = ts;
		this.mDistance = distance;
		this.mName = name;
	}

	/**
	 * The timestamp starts as an empty string rather than null, which makes toString leave out the
	 * date line.
	 */
	public Sighting() {
		this.mTimestamp = "";
		mIsLocal = false;
	}

	public void setDistance(long pDistance) {
		mDistance = pDistance;
	}
	
	public long getDistance() {
		return mDistance;
	}
	
	public void setLocal(boolean l) {
		this.mIsLocal = l;
	}

	public boolean isLocal() {
		return mIsLocal;
	}

	public double getGps_long() {
		return mGPSLong;
	}

	public void setGps_long(double gpsLong) {
		this.mGPSLong = gpsLong;
	}

	public double getGps_lat() {
		return mGPSLat;
	}

	public void setGps_lat(double gpsLat) {
		this.mGPSLat = gpsLat;
	}

	public int getSubject_id() {
		return mSubjectId;
	}

	public void setSubject_id(int subjectId) {
		this.mSubjectId = subjectId;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(String timestamp) {
		this.mTimestamp = timestamp;
	}
	
	@Override
	public String toString() {
		// For name "Elk" and timestamp "noon" the result is "Animal:\nElk\nDate recorded: \nnoon";
		// with an empty timestamp it is just "Animal:\nElk".
		String displayString = "Animal:\n" + mName
				+ (!"".equals(mTimestamp)?"\nDate recorded: \n" + mTimestamp:"");
		return displayString;
	}
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
