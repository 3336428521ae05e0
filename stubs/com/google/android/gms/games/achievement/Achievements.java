// Stand-in for Google Play Games' achievements: each connected account's achievements are kept in
// memory; a client that is not connected gets SIGN_IN_REQUIRED and changes nothing.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Applies each update to a per account and id state, then wraps the status and id in an already
 * answered result.
 */
public class Achievements {
	public interface UpdateAchievementResult extends Result {
		String getAchievementId();
	}

	/** The state of one achievement of one account. */
	private static final class State {
		boolean revealed;
		boolean unlocked;
		int steps;
	}

	private final Map<String, State> states = new HashMap<String, State>();

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return update(client, id, state -> state.revealed = state.unlocked = true);
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
		return update(client, id, state -> state.revealed = true);
	}

	/**
	 * Steps grow without limit and never unlock, unlike the library's incremental achievements.
	 */
	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		return update(client, id, state -> state.steps += numSteps);
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		return update(client, id, state -> state.steps = Math.max(state.steps, numSteps));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, final String id, Consumer<State> change) {
		final Status status = new Status(client.isConnected() ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
		if (client.isConnected()) {
			change.accept(states.computeIfAbsent(client.getAccountName() + "/" + id, key -> new State()));
		}
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
			public Status getStatus() {
				return status;
			}

			public String getAchievementId() {
				return id;
			}
		});
	}
}
