package com.obrovex.longgrass;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Size in pixels and corner coordinates of a map view, read from the view each time they are asked
 * for, so they follow its scrolling and zooming.
 */
public class MapViewProperties {
	private MapView mMapView;

	public MapViewProperties(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Both sizes are 0 until the view has been laid out.
	 */
	public int getMapWidth() {
		return mMapView.getWidth();
	}

	public int getMapHeight() {
		return mMapView.getHeight();
	}

	/**
	 * Each corner reads a fresh bounding box, so two corners read at different moments can come
	 * from different scroll or zoom positions.
	 */
	public GeoPoint getTopLeftPoint() {
		BoundingBoxE6 bb = mMapView.getBoundingBox();
		// The top left is north latitude with west longitude, both in microdegrees.
		return new GeoPoint(bb.getLatNorthE6(), bb.getLonWestE6());
	}

	public GeoPoint getTopRightPoint() {
		BoundingBoxE6 bb = mMapView.getBoundingBox();
		return new GeoPoint(bb.getLatNorthE6(), bb.getLonEastE6());
	}

	public GeoPoint getBottomLeftPoint() {
		BoundingBoxE6 bb = mMapView.getBoundingBox();
		return new GeoPoint(bb.getLatSouthE6(), bb.getLonWestE6());
	}

	public GeoPoint getBottomRightPoint() {
		BoundingBoxE6 bb = mMapView.getBoundingBox();
		return new GeoPoint(bb.getLatSouthE6(), bb.getLonEastE6());
	}
}
