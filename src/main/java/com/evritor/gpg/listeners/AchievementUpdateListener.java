/*
 * Logs the status and achievement id of a Google Play Games achievement update, then tells Unity
 * the update finished.
 */
package com.evritor.gpg.listeners;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;
import com.unity3d.player.UnityPlayer;

public class AchievementUpdateListener implements ResultCallback<Achievements.UpdateAchievementResult> {

	@Override
	public void onResult(Achievements.UpdateAchievementResult result) {
		Log.d("AndroidNative", "Status: " + result.getStatus().getStatusCode() + " achivment: " + result.getAchievementId()) ;
		// The message carries an empty payload on success and failure alike, so Unity learns only
		// that the update completed.
		UnityPlayer.UnitySendMessage("ZGooglePlayGamesClient", "OnAchievementUpdated", "");
	}

}
