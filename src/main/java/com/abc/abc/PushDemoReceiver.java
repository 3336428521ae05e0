/*
 * Turns a push broadcast into listener calls. The payload extra is parsed as a JSON object, and
 * the two id extras are wrapped in one PushModel that is shared by every call. Each registered
 * listener then gets the four payload fields. A payload that fails to parse ends the broadcast
 * before any listener runs.
 */
package com.abc.abc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a push message (extras taskid, messageid and a JSON payload with title, content, url and
 * subtype) and hands it to every listener in ListenerManager.notificationListener.
 */
public class PushDemoReceiver extends BroadcastReceiver {
	private static final String TAG = "PushDemoReceiver";
	public static final String ACTION_PUSH_MESSAGE = "com.abc.abc.action.PUSH_MESSAGE";

	public interface NotificationListener {
		void onNotificationReceive(String title, String content, String srcurl, String subtype, PushModel pm);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		JSONObject payload;
		try {
			// String.valueOf turns a missing extra into the text "null", which is not a JSON
			// object, so it is dropped like bad JSON.
			payload = new JSONObject(String.valueOf(intent.getStringExtra("payload")));
		} catch (JSONException e) {
			Log.w(TAG, "Dropped a push message whose payload is not JSON");
			return;
		}
		PushModel pm = new PushModel(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"));
		for (NotificationListener listener : ListenerManager.notificationListener) {
			// optString falls back to an empty string for a missing key, so listeners get no null
			// fields.
			listener.onNotificationReceive(payload.optString("title"), payload.optString("content"),
					payload.optString("url"), payload.optString("subtype"), pm);
		}
	}
}
