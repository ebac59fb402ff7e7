/*
 * Holds a count for a subject type at a GeoPoint, with plain getters and setters and no checks on
 * any value.
 */
package com.obrovex.longgrass;

import org.osmdroid.util.GeoPoint;

public class Trend {

    private int count;
    private int subject_type_id;
    /**
     * The constructor and setter store the GeoPoint reference they are given, so later changes to
     * that object show through getGps_coordinate.
     */
    private GeoPoint gps_coordinate;

    public Trend(int count, int subject_type_id, GeoPoint gps_coordinate) {
        this.count = count;
        this.subject_type_id = subject_type_id;
        this.gps_coordinate = gps_coordinate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSubject_type_id() {
        return subject_type_id;
    }

    public void setSubject_type_id(int subject_type_id) {
        this.subject_type_id = subject_type_id;
    }

    public GeoPoint getGps_coordinate() {
        return gps_coordinate;
    }

    public void setGps_coordinate(GeoPoint gps_coordinate) {
        this.gps_coordinate = gps_coordinate;
    }
}
