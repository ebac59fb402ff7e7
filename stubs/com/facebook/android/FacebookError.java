/*
 * Stand-in for the old Facebook Android SDK's error type; sign-in services are not rebuilt here.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
