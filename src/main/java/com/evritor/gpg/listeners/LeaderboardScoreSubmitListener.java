/*
 * Handles the result of a leaderboard score submission by logging its status, its leaderboard id
 * and the raw score for the all-time, weekly and daily spans, then telling Unity the submission
 * finished.
 */
package com.evritor.gpg.listeners;

import static com.google.android.gms.games.leaderboard.LeaderboardVariant.TIME_SPAN_ALL_TIME;
import static com.google.android.gms.games.leaderboard.LeaderboardVariant.TIME_SPAN_DAILY;
import static com.google.android.gms.games.leaderboard.LeaderboardVariant.TIME_SPAN_WEEKLY;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.unity3d.player.UnityPlayer;

public class LeaderboardScoreSubmitListener implements ResultCallback<Leaderboards.SubmitScoreResult> {

	@Override
	public void onResult(Leaderboards.SubmitScoreResult result) {
		Log.d("AndroidNative", "Status: " + result.getStatus().getStatusCode() + " leaderboardId: " + result.getScoreData().getLeaderboardId()) ;
		// Each time span is looked up separately in the same score data, and rawScore is that
		// span's score as a long.
		Log.d("AndroidNative", "New Score TIME_SPAN_ALL_TIME: " + result.getScoreData().getScoreResult(TIME_SPAN_ALL_TIME).rawScore);
		Log.d("AndroidNative", "New Score TIME_SPAN_WEEKLY: " + result.getScoreData().getScoreResult(TIME_SPAN_WEEKLY).rawScore);
		Log.d("AndroidNative", "New Score TIME_SPAN_DAILY: " + result.getScoreData().getScoreResult(TIME_SPAN_DAILY).rawScore);
				
		// The message carries an empty string, so Unity gets neither the score nor the status.
		UnityPlayer.UnitySendMessage("ZGooglePlayGamesClient", "OnScoreSubmitted", "");
	}

}
