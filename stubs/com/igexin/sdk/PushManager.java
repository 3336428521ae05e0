// Stand-in for the push service's SDK, which cannot be had here: it keeps the application context
// it is initialised with and logs each feedback message under the tag "PushManager".
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Context context;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.i("PushManager", "feedback " + actionid + " task " + taskid + " message " + messageid);
		return this.context != null;
	}
}
