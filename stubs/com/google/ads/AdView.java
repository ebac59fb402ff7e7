/*
 * Stand-in for the old AdMob SDK's banner view; ad services are not rebuilt here. It is inflated
 * from a layout and shows a plain bar where the banner would be.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0x55, 0x6b, 0x2f));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
