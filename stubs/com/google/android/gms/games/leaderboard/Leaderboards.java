// Stand-in for Google Play Games' leaderboards: each connected account's best score per
// leaderboard is kept in memory; a client that is not connected gets SIGN_IN_REQUIRED and changes
// nothing.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Submitting keeps the higher of old and new score and answers with that best, or 0 when
 * unconnected.
 */
public class Leaderboards {
	public interface SubmitScoreResult extends Result {
		ScoreSubmissionData getScoreData();
	}

	private final Map<String, Long> bestScores = new HashMap<String, Long>();

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		String key = client.getAccountName() + "/" + leaderboardId;
		final Status status = new Status(client.isConnected() ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
		if (client.isConnected()) {
			// Higher always wins, unlike library leaderboards set to lower-is-better.
			bestScores.merge(key, score, Math::max);
		}
		final ScoreSubmissionData data = new ScoreSubmissionData(leaderboardId, bestScores.getOrDefault(key, 0L));
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
			public Status getStatus() {
				return status;
			}

			public ScoreSubmissionData getScoreData() {
				return data;
			}
		});
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}
}
