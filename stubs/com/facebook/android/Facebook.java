/*
 * Stand-in for the old Facebook Android SDK's sign-in and Graph requests; sign-in services are not
 * rebuilt here. authorize signs in at once with a token made on the spot, and request answers a
 * small JSON with a new id for each call, without any network.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	private static final AtomicLong sNextId = new AtomicLong(1);
	private final String mAppId;
	private String mAccessToken;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Completes at once with a made-up token, unlike the real SDK, which shows a sign-in dialog.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = mAppId + "|" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		return "{\"id\":\"" + sNextId.getAndIncrement() + "\"}";
	}
}
