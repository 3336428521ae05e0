// Stand-in for Google Play services' ConnectionResult (sign-in and game services cannot be had
// here): an error code and, where the user can fix it, the screen that does so.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final Intent resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(resolution, requestCode);
	}

	static String codeName(int code) {
		switch (code) {
		case SUCCESS: return "SUCCESS";
		case SERVICE_MISSING: return "SERVICE_MISSING";
		case SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
		case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
		default: return "UNKNOWN_ERROR_CODE(" + code + ")";
		}
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + codeName(errorCode) + ", resolution=" + resolution + "}";
	}
}
