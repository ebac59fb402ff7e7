/*
 * Draws the shared model's trend list as translucent red circles on an osmdroid map. Each trend
 * gets one circle per count at the same spot, so busier trends look darker. The circle radius is
 * computed from the first trend's latitude on the first draw with a non-empty list, and again on
 * each zoom event. Every trend is then drawn with that one cached radius.
 */
package com.obrovex.longgrass.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.obrovex.longgrass.Trend;
import com.obrovex.longgrass.WBAppModel;
import com.obrovex.longgrass.exceptions.InvalidAccuracy;
import com.obrovex.longgrass.utilities.TrendUtils;

import java.util.List;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class TrendOverlay extends Overlay implements MapListener  {


	/**
	 * Radius used when TrendUtils.getPointRadius throws InvalidAccuracy.
	 */
	private static final int DEFAULT_TREND_RADIUS = 10; 
	
	// ===========================================================
	// Fields
	// ===========================================================

	private List<Trend> mTrendList;
	/**
	 * Stays true until a draw finds a non-empty list, so the sample trend and radius are only set
	 * once trends exist.
	 */
	private boolean mBoolFirstRendering;
	/**
	 * Circle radius in pixels. It is 0 until computeRadius runs with a sample trend.
	 */
	private int mRadius;
	/**
	 * The first trend in the list; its latitude alone sets the radius for every trend.
	 */
	private Trend mSampleTrend;

	/** Paint settings. */
	private Paint mPaintObj;
	
	
	// ===========================================================
	// Constructor
	// ===========================================================

	public TrendOverlay(final Context pContext) {
		super(pContext);
		this.mTrendList = WBAppModel.getInstance().getTrends();
		mPaintObj = new Paint();
		mBoolFirstRendering = true;
		mPaintObj.setColor(Color.RED);			
		mPaintObj.setStyle(Paint.Style.FILL);
		// Alpha 10 of 255 per circle, so a single circle is faint and each further circle at the
		// same point darkens it.
		mPaintObj.setAlpha(10);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void draw(final Canvas c, final MapView osmv, final boolean shadow) {
		// Nothing is drawn while the map is animating, nor in the shadow pass, so each circle is
		// painted once per count.
		if (!shadow && !osmv.isAnimating()) {

			final MapView.Projection pj = osmv.getProjection();
			Point coords = new Point(); 
			
			// An empty list draws nothing and leaves mBoolFirstRendering set.
			if(mTrendList.size() <= 0) {
				return;
			}
			
			if(mBoolFirstRendering) {
				mSampleTrend = mTrendList.get(0);
				computeRadius(osmv);
				mBoolFirstRendering = false;
			}
			
			for(Trend t : mTrendList) {
				// The one Point is reused, overwritten with each trend's map pixels.
				pj.toMapPixels(t.getGps_coordinate(), coords);
					int depthCount = t.getCount();
					for(int x=0;x<depthCount;x++) {
						c.drawCircle(coords.x, coords.y, mRadius, mPaintObj);
				}
			
			}
		}
	}

	private void computeRadius(MapView mv) {
		if(mSampleTrend != null) {
			double dLatCoord;
			GeoPoint trendPoint = mSampleTrend.getGps_coordinate();
			// LatitudeE6 is in millionths of a degree, so 51500000 becomes 51.5.
			dLatCoord = (double)trendPoint.getLatitudeE6() / 1000000;
			try {
				mRadius = TrendUtils.getPointRadius(dLatCoord ,mv);
			} catch (InvalidAccuracy e) {
				mRadius = DEFAULT_TREND_RADIUS;
			}
		}
	}

	@Override
	public boolean onScroll(ScrollEvent e) {
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent zoomEvent) {
		Log.d("WBApp", "Re-calculating trend radius on zoom");
		// Before the first draw, mSampleTrend is still null and the radius is left unchanged.
		computeRadius(zoomEvent.getSource());
		return true;
	}
	
	
}
