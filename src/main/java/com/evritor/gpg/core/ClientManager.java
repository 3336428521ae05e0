/*
 * Wraps a single GoogleApiClient for the Games and Plus APIs and reports its state to the Unity
 * object ZGooglePlayGamesClient. initPlayServices must run first to build the client, then signIn
 * connects it; onConnected, onConnectionFailed and the resolution path send results to Unity. A
 * failure with a resolution starts a resolution activity under RESOLUTION_REQUEST_CODE, and its
 * result returns via the host activity's onActivityResult into handleActivityResult, which
 * connects again on success. Achievement and leaderboard calls use the same client, and the UI
 * screens it opens report sign-out through the same handleActivityResult.
 */
package com.evritor.gpg.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.evritor.gpg.listeners.AchievementUpdateListener;
import com.evritor.gpg.listeners.LeaderboardScoreSubmitListener;
import com.unity3d.player.UnityPlayer;

@SuppressLint("NewApi")
public class ClientManager implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final String CONNECTION_LISTENER_NAME = "ZGooglePlayGamesClient";
	public static final String TAG = "ZGPG";
	/**
	 * handleActivityResult tells its three flows apart by these codes, and the host activity
	 * offers every result to its billing wrapper first, so they must not be codes that wrapper
	 * consumes.
	 */
	protected static final int RESOLUTION_REQUEST_CODE = 200;
	public static final int ACHIEVEMENTS_UI_REQUEST_CODE = 100;
	public static final int LEADERBOARDS_UI_REQUEST_CODE = 101;

	private GoogleApiClient m_pGoogleApiClient;

	// Singleton.
	private static ClientManager instance = null;
	/**
	 * Static and set only in initPlayServices; nothing here resets it, and signIn and the host
	 * activity both check it.
	 */
	private static boolean ms_bIsStarted = false;

	public static ClientManager GetInstance() {
		if (instance == null) {
			instance = new ClientManager();
		}
		return instance;
	}

	public static Activity GetLauncherActivity() {
		return UnityPlayer.currentActivity;
	}

	private void attemptResolveConnection(ConnectionResult aResult) {
		try {
			aResult.startResolutionForResult(GetLauncherActivity(),
					RESOLUTION_REQUEST_CODE);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	private void connectionResolutionFailed(int aResCode) {
		Log.d(TAG,
				"connectionResolutionFailed. resultCode: "
						+ Integer.toString(aResCode));
		// userInitiated is false only for RESULT_SIGN_IN_FAILED; any other code, e.g.
		// RESULT_CANCELED, sends "true" to Unity.
		boolean userInitiated = true;
		if (aResCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
			userInitiated = false;
		}
		UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
				"ServiceConnectionResolutionFailed",
				Boolean.toString(userInitiated));
	}

	public static boolean isStarted() {
		return ms_bIsStarted;
	}

	public GoogleApiClient API() {
		return m_pGoogleApiClient;
	}

	public String GetClientAccountName() {
		if (m_pGoogleApiClient != null) {
			return Plus.AccountApi.getAccountName(m_pGoogleApiClient);
		}
		return null;
	}

	public void disconnectService() {
		if (m_pGoogleApiClient != null) {
			m_pGoogleApiClient.disconnect();
		}
	}

	/**
	 * Runs one second after the host activity gets a result. A reconnect-required result first
	 * disconnects, whatever the request code; for a UI screen code it also sends
	 * ServiceManualSignoutDetected, while for the resolution code it is reported as a failed
	 * resolution. Unknown request codes only get the disconnect check.
	 */
	public void handleActivityResult(int aRequestCode, int aResultCode,
			Intent aData) {
		Log.d(TAG, "handleActivityResult. requestCode: " + aRequestCode
				+ ", resultCode: " + aResultCode);

		boolean manualSignoutDetected = false;

		if (aResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			Log.d(TAG,
					"GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED - will disconnect");
			disconnectService();
		}

		switch (aRequestCode) {
		case RESOLUTION_REQUEST_CODE:
			Log.d(TAG, "\trequestCode: RESOLUTION_REQUEST_CODE");
			// RESULT_OK means the user resolved the problem, so connect() is retried with the same
			// client.
			if (aResultCode == Activity.RESULT_OK) {
				if (m_pGoogleApiClient != null) {
					m_pGoogleApiClient.connect();
				}
			} else {
				connectionResolutionFailed(aResultCode);
			}
			break;
		case ACHIEVEMENTS_UI_REQUEST_CODE:
			Log.d(TAG, "\trequestCode: ACHIEVEMENTS_UI_REQUEST_CODE");
			manualSignoutDetected = (aResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
			break;
		case LEADERBOARDS_UI_REQUEST_CODE:
			Log.d(TAG, "\trequestCode: LEADERBOARDS_UI_REQUEST_CODE");
			manualSignoutDetected = (aResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
			break;
		}

		if (manualSignoutDetected) {
			UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
					"ServiceManualSignoutDetected", "");
		}
	}

	public void incrementAchievement(String aAchievementID, int aNumSteps) {
		Log.d(TAG, "incrementAchievement received. AchievementID: "
				+ aAchievementID + ", NumSteps: " + aNumSteps);

		// Zero or negative step counts are dropped without a call or a Unity message; e.g. 0 steps
		// does nothing.
		if (aNumSteps > 0) {
			Games.Achievements.incrementImmediate(m_pGoogleApiClient, aAchievementID,
					aNumSteps).setResultCallback(new AchievementUpdateListener());
		}
	}

	public void initPlayServices() {
		initPlayServices(null);
	}

	public void initPlayServices(String aRegisteredAccountName) {
		Log.d(TAG, "Initializing Google Play Services");

		// Only the first call has effect: a later call, even with another account name, leaves the
		// existing client and its account unchanged.
		if (ms_bIsStarted == false) {
			ms_bIsStarted = true;
			if (m_pGoogleApiClient == null) {
				// Built against the current Unity activity, which is also used for resolution and
				// UI launches.
				GoogleApiClient.Builder lAPIBuilder = new GoogleApiClient.Builder(
						GetLauncherActivity());
				lAPIBuilder.addApi(Games.API)
						.addScope(Games.SCOPE_GAMES);
				lAPIBuilder.addApi(Plus.API);
				if (aRegisteredAccountName != null) {
					lAPIBuilder.setAccountName(aRegisteredAccountName);
				}
				lAPIBuilder.addConnectionCallbacks(this);
				lAPIBuilder.addOnConnectionFailedListener(this);

				m_pGoogleApiClient = lAPIBuilder.build();
			}
		}
	}

	public boolean isConnected() {
		// False when the client has not been built yet.
		return (m_pGoogleApiClient != null) ? m_pGoogleApiClient.isConnected() : false;
	}

	@Override
	public void onConnected(Bundle aConnectionHint) {
		Log.d(TAG, "onConnected");

		UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
				"ServiceConnected", "");
	}

	@Override
	public void onConnectionFailed(ConnectionResult aConnResult) {
		boolean reportFailure = true;
		Log.d(TAG, "onConnectionFailed. Error code: "
				+ Integer.toString(aConnResult.getErrorCode())
				+ ", hasResolution: " + String.valueOf(aConnResult.hasResolution()));

		// Both checks can apply to the same result, so a resolvable
		// SERVICE_VERSION_UPDATE_REQUIRED starts the resolution and also reconnects; Unity hears
		// of the failure only when neither applies, with ConnectionResult.toString() as the
		// payload.
		if (aConnResult.hasResolution()) {
			attemptResolveConnection(aConnResult);
			reportFailure = false;
		}
		if (aConnResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			reconnectService();
			reportFailure = false;
		}
		if (reportFailure) {
			UnityPlayer.UnitySendMessage(CONNECTION_LISTENER_NAME,
					"ServiceConnectionFailed", aConnResult.toString());
		}
	}

	@Override
	public void onConnectionSuspended(int aCause) {
		// Suspension is only logged; Unity is not told.
		Log.d(TAG,
				"onConnectionSuspended. Cause: " + Integer.toString(aCause));
	}

	public void reconnectService() {
		if (m_pGoogleApiClient != null) {
			m_pGoogleApiClient.reconnect();
		}
	}

	public void revealAchievement(String aAchievementID) {
		Log.d(TAG, "revealAchievement received. AchievementID: "
				+ aAchievementID);

		Games.Achievements.revealImmediate(m_pGoogleApiClient, aAchievementID).setResultCallback(new AchievementUpdateListener());
	}

	public void setAchievementSteps(String aAchievementID, int aNumSteps) {
		Log.d(TAG, "setAchievementSteps received. AchievementID: "
				+ aAchievementID + ", NumSteps: " + aNumSteps);

		if (aNumSteps > 0) {
			Games.Achievements.setStepsImmediate(m_pGoogleApiClient, aAchievementID,
					aNumSteps).setResultCallback(new AchievementUpdateListener());
		}
	}

	public void showAchievementsUI() {
		Log.d(TAG, "showAchievementsUI received");

		// The result comes back under ACHIEVEMENTS_UI_REQUEST_CODE, where a
		// RESULT_RECONNECT_REQUIRED result is sent to Unity as ServiceManualSignoutDetected.
		GetLauncherActivity().startActivityForResult(
				Games.Achievements.getAchievementsIntent(m_pGoogleApiClient),
				ACHIEVEMENTS_UI_REQUEST_CODE);
	}

	public void showLeaderboardUI(String aLeaderboardID) {
		Log.d(TAG, "showLeaderboardsUI received");

		GetLauncherActivity().startActivityForResult(
				Games.Leaderboards.getLeaderboardIntent(m_pGoogleApiClient,
						aLeaderboardID), LEADERBOARDS_UI_REQUEST_CODE);
	}

	public void showLeaderboardsUI() {
		Log.d(TAG, "showLeaderboardsUI received");

		// Uses the same request code as the single-leaderboard screen, so both results are handled
		// alike.
		GetLauncherActivity().startActivityForResult(
				Games.Leaderboards.getAllLeaderboardsIntent(m_pGoogleApiClient),
				LEADERBOARDS_UI_REQUEST_CODE);
	}

	public void signIn() {
		// Does nothing unless initPlayServices has already built the client.
		if (ms_bIsStarted == true && m_pGoogleApiClient != null) {
			Log.d(TAG, "connecting to Google Play Services");
			m_pGoogleApiClient.connect();
		}
	}

	public void submitLeaderboardScore(String aLeaderboardID, long aScore) {
		Log.d(TAG, "submitLeaderboardScore received. LeaderboardID: "
				+ aLeaderboardID + ", Score: " + aScore);

		// Only positive scores are submitted; a score of 0 is dropped silently.
		if (aScore > 0) {
			Games.Leaderboards.submitScoreImmediate(m_pGoogleApiClient, aLeaderboardID,
					aScore).setResultCallback(new LeaderboardScoreSubmitListener());
		}
	}

	public void unlockAchievement(String aAchievementID) {
		Log.d(TAG, "unlockAchievement received. AchievementID: "
				+ aAchievementID);

		Games.Achievements.unlockImmediate(m_pGoogleApiClient, aAchievementID).setResultCallback(new AchievementUpdateListener());
	}
}
