/*
 * Shows a splash layout with a custom title bar for two seconds, then opens StartPage and closes
 * itself. A Handler created on the UI thread posts SplashRunner, so the switch runs on that
 * thread.
 */
package com.obrovex.longgrass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

public class WBSplash extends Activity
{

	public final static int START_PAGE_ACTIVITY = 1;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.splashscreen);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_app_title_bar);

		TextView titleBarText = (TextView) findViewById(R.id.title_bar_text_view);

		titleBarText.setText(R.string.app_name_lite);

		Handler handler = new Handler();
		handler.postDelayed(new SplashRunner(), 2000L);
	}

	class SplashRunner implements Runnable
	{

		@Override
		public void run()
		{
			Intent nextActivity = new Intent(WBSplash.this.getApplication(), StartPage.class);
			WBSplash.this.startActivity(nextActivity);
			// Finishing removes the splash from the back stack.
			WBSplash.this.finish();
		}
	}

}
