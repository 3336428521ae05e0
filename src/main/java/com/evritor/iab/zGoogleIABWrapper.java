package com.evritor.iab;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that claims the result of the Google purchase flow in ZindagiActivity.onActivityResult
 * and forwards it as JSON to the Unity object named below.
 */
public class zGoogleIABWrapper {

	// Message and class for Unity messaging.
	private static final String UNITY_WRAPPER_CLASS_NAME = "zGoogleIABWrapper";
	private static final String UNITY_MESSAGE_PURCHASE_RESPONSE = "OnPurchaseResponse";

	// Request code of the purchase flow; differs from ClientManager's request codes.
	public static final int PURCHASE_REQUEST_CODE = 10001;

	// Log tag.
	private static final String TAG = "zGoogleIABWrapper";

	// Singleton.
	private static zGoogleIABWrapper m_Instance;

	public static zGoogleIABWrapper instance() {
		if (m_Instance == null) {
			m_Instance = new zGoogleIABWrapper();
		}
		return m_Instance;
	}

	/**
	 * Returns true when the result belongs to the purchase flow and was sent to Unity.
	 */
	public boolean HandleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		if (aRequestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		String message;
		try {
			JSONObject json = new JSONObject();
			json.put("resultCode", aResultCode);
			if (aData != null) {
				json.put("RESPONSE_CODE", aData.getIntExtra("RESPONSE_CODE", 0));
				json.put("INAPP_PURCHASE_DATA", aData.getStringExtra("INAPP_PURCHASE_DATA"));
				json.put("INAPP_DATA_SIGNATURE", aData.getStringExtra("INAPP_DATA_SIGNATURE"));
			}
			message = json.toString();
		} catch (JSONException e) {
			Log.e(TAG, "HandleActivityResult: " + e.getMessage());
			message = "";
		}
		UnitySendMessage(UNITY_MESSAGE_PURCHASE_RESPONSE, message);
		return true;
	}

	private void UnitySendMessage(final String aMethodName, final String aMessage) {
		// Use on the UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(UNITY_WRAPPER_CLASS_NAME, aMethodName, aMessage);
			}
		});
	}
}
