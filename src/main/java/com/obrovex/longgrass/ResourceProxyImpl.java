/*
 * Each lookup takes the name of the osmdroid enum constant and reads the static field with the
 * same name from the app's generated R.string or R.drawable class using reflection. If there is no
 * such field, or any other exception occurs while reading or loading it, the catch passes the same
 * id to DefaultResourceProxyImpl. For example, a bitmap constant named person resolves to
 * R.drawable.person, which is declared in R.
 */
package com.obrovex.longgrass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

/** Looks up osmdroid resources by name in the app's own resources first,
 * falling back to the library defaults when no matching resource exists.
 */
public class ResourceProxyImpl extends DefaultResourceProxyImpl {

	/**
	 * Context used to resolve the reflected ids against the app's resources.
	 */
	private final Context mContext;

	public ResourceProxyImpl(Context pContext) {
		super(pContext);
		mContext = pContext;
	}

	@Override
	public String getString(ResourceProxy.string pResId) {
		String result;
		try {
			// getInt(null) is valid here because R fields are static, so no instance is needed.
			int res = R.string.class.getDeclaredField(pResId.name())
					.getInt(null);
			result = mContext.getString(res);
		} catch (Exception e) {
			result = super.getString(pResId);
		}
		return result;
	}

	@Override
	public Bitmap getBitmap(ResourceProxy.bitmap pResId) {
		Bitmap result;
		try {
			int res = R.drawable.class.getDeclaredField(pResId.name())
					.getInt(null);
			// The bitmap is decoded through BitmapFactory on every call; no result is cached.
			result = BitmapFactory.decodeResource(mContext.getResources(), res);
		} catch (Exception e) {
			result = super.getBitmap(pResId);
		}
		return result;
	}

	@Override
	public Drawable getDrawable(ResourceProxy.bitmap pResId) {
		Drawable result;
		try {
			int res = R.drawable.class.getDeclaredField(pResId.name())
					.getInt(null);
			result = mContext.getResources().getDrawable(res);
		} catch (Exception e) {
			result = super.getDrawable(pResId);
		}
		return result;
	}
}
