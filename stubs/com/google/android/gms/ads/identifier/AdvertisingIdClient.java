// Stand-in for Google Play services' advertising id: a random id made once and kept in the app's
// shared preferences; ad tracking is never limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return false;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).apply();
		}
		return new Info(id);
	}
}
