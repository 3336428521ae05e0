/*
 * Checks with the package manager whether a package is installed, answering false for an empty
 * name without a lookup.
 */
package com.abc.abc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Util {
	/**
	 * True when the package is installed on the device.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flags 0 asks for no extra data; only the exception for an unknown package is caught.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
