/*
 * Two static factories build the countdown screen's dialogs without showing them. One inflates a
 * layout and fills its three text views from string resources. The other is a plain titled
 * message. Each closes through a positive button that has no listener of its own.
 */
package com.obrovex.oldfaithcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obrovex.longgrass.R;

/**
 * Builds the about and disclaimer dialogs of the countdown screen.
 */
public class OFDialogs {

	public static Dialog getAboutDialog(Activity activity) {
		// The layout is inflated with no parent, so its root layout params are dropped; the alert
		// then holds it as its custom view.
		View layout = activity.getLayoutInflater().inflate(R.layout.about_dialog, null);
		((TextView)layout.findViewById(R.id.about_title_text)).setText(R.string.about_us_title);
		((TextView)layout.findViewById(R.id.about_content_text)).setText(R.string.about_us_content);
		((TextView)layout.findViewById(R.id.about_link_text)).setText(R.string.about_us_link);
		return new AlertDialog.Builder(activity)
			.setTitle("About")
			.setView(layout)
			.setPositiveButton("Close", null)
			.create();
	}

	public static Dialog getDisclaimerDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.disclaimer_title)
			.setMessage(R.string.disclaimer_content)
			.setPositiveButton("I Understand", null)
			.create();
	}
}
