// Stand-in for Google Play Games' ScoreSubmissionData: the best score kept for a leaderboard, the
// same for every time span.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
	public static final class Result {
		public final long rawScore;

		Result(long rawScore) {
			this.rawScore = rawScore;
		}
	}

	private final String leaderboardId;
	private final Result result;

	ScoreSubmissionData(String leaderboardId, long rawScore) {
		this.leaderboardId = leaderboardId;
		this.result = new Result(rawScore);
	}

	public String getLeaderboardId() {
		return leaderboardId;
	}

	public Result getScoreResult(int timeSpan) {
		return result;
	}
}
