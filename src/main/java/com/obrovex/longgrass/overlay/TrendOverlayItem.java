package com.obrovex.longgrass.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.obrovex.longgrass.Trend;
import com.obrovex.longgrass.exceptions.InvalidAccuracy;
import com.obrovex.longgrass.utilities.TrendUtils;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * A marker whose drawable is a circle recorded into a Picture. Its size comes from this trend's
 * latitude and the map view.
 */
public class TrendOverlayItem extends OverlayItem  {

	private static final int DEFAULT_TREND_RADIUS = 10; 
	private Picture mPicture;
	private PictureDrawable mPictureDrawable;
	private Trend mTrend;
	private int mRadius;
	private Paint mPaint;
	private Canvas mCanvas;
	private int mBaseAlpha = 0x21;

	public TrendOverlayItem(String aTitle, String aDescription, Trend pTrend,MapView osmv) {
		super(aTitle, aDescription, pTrend.getGps_coordinate());
		
		// Center the marker in the middle
		this.setMarkerHotspot(HotspotPlace.CENTER);
		mTrend = pTrend;
		mPicture = new Picture();
		mPaint = new Paint();
		mPaint.setColor(Color.RED);			
		mPaint.setStyle(Paint.Style.FILL);
		// Opacity rises by 10 per count on a base of 0x21 (33), up to 255. For example, count 3
		// gives alpha 63 of 255, and counts from 23 on are opaque.
		int alpha = (pTrend.getCount() * 10) + mBaseAlpha; 
		mPaint.setAlpha(Math.min(alpha, 255));
		// The radius must be set before generateDrawable, because the recording size depends on
		// it.
		computeRadius(osmv);
		generateDrawable();
	}

	private void generateDrawable() {
		// The picture is 2r square with the circle centred at (r, r). Together with the CENTER
		// hotspot, the circle's centre sits on the geo point.
		mCanvas = mPicture.beginRecording(mRadius * 2, mRadius *2);
		mCanvas.drawCircle(mRadius,mRadius,mRadius,mPaint);
		mPicture.endRecording();
		mPictureDrawable = new PictureDrawable(mPicture);
		mPictureDrawable.setBounds(0,0,mPictureDrawable.getIntrinsicWidth(), mPictureDrawable.getIntrinsicHeight()); 
	}

	@Override
	public Drawable getMarker(int stateBitset) {
		// will only ever use the primary marker here, regardless of stateBitSet
		this.mMarker = mPictureDrawable;
		return super.getMarker(stateBitset);
	}


	/*
	 * Recalculate marker on zoom
	 * @param mv MapView - owning mapview to calculate zoom level  
	 */
	public void regenerateMarker(MapView mv) {
		// The radius must be recomputed first, because generateDrawable reads mRadius.
		computeRadius(mv);
		generateDrawable();
	}



	private void computeRadius(MapView mv) {
		if(mTrend != null) {
			double dLatCoord;
			GeoPoint trendPoint = mTrend.getGps_coordinate();
			dLatCoord = (double)trendPoint.getLatitudeE6() / 1000000;
			try {
				mRadius = TrendUtils.getPointRadius(dLatCoord ,mv);
			} catch (InvalidAccuracy e) {
				mRadius = DEFAULT_TREND_RADIUS;
			}
		}
	}
}
