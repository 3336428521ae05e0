/*
 * Exercises ClientManager, Bridge and GooglePlayAdvertisingIdClient, with Play services present
 * only once installPackage adds its package. Results are read from the messages sent to Unity's
 * ZGooglePlayGamesClient and ZGooglePlayAdvertisingIdClient objects, and from the AndroidNative
 * log tag. Sign-in needs both that package and a Google account, and initPlayServices, with or
 * without an account name, comes before signIn. Without an account, signIn starts an add-account
 * screen for result, and its answer comes back through the activity's onActivityResult. Results
 * passed through the activity reach ClientManager one second later, so those tests idle the looper
 * for 1000 ms.
 */
package com.evritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.evritor.gpg.core.ClientManager;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Play services status, advertising id, Play Games sign-in, achievements, leaderboards, accounts. */
public class PlayServicesTest extends LaunchedGame {
	/**
	 * The account name used for sign-in; accounts are added with type com.google.
	 */
	private static final String PLAYER = "player@example.com";
	/**
	 * Prefix of each Play Games connection message: object name plus a dot.
	 */
	private static final String CONNECTION = "ZGooglePlayGamesClient.";

	private void addAccount(String name) {
		AccountManager.get(activity).addAccountExplicitly(new Account(name, "com.google"), null, null);
	}

	/**
	 * Runs the whole sign-in path and fails at once if it does not connect. Later assertions
	 * therefore start from a connected client that has sent exactly one ServiceConnected.
	 */
	private ClientManager signedIn() {
		installPackage("com.google.android.gms");
		addAccount(PLAYER);
		ClientManager.GetInstance().initPlayServices(PLAYER);
		ClientManager.GetInstance().signIn();
		assertTrue(ClientManager.GetInstance().isConnected());
		return ClientManager.GetInstance();
	}

	/**
	 * The answer arrives asynchronously, so this polls the Unity messages every 50 ms for up to
	 * 100 tries. It then takes the first OnGetAdvertisingId payload and fails with an index error
	 * if none came.
	 */
	private String advertisingIdAnswer() throws InterruptedException {
		GooglePlayAdvertisingIdClient.GetAdvertisingId();
		for (int i = 0; i < 100 && unityMessages().isEmpty(); i++) {
			Thread.sleep(50);
		}
		return unityPayloads("ZGooglePlayAdvertisingIdClient.OnGetAdvertisingId").get(0);
	}

	@Test
	public void playServicesStatusFollowsThePackage() {
		// The status is 1 without the Play services package and 0 with it.
		assertEquals(1, Bridge.GetGooglePlayServicesAvailableStatus());
		installPackage("com.google.android.gms");
		assertEquals(0, Bridge.GetGooglePlayServicesAvailableStatus());
	}

	@Test
	public void advertisingIdReachesTheGame() throws Exception {
		// Without the package the answer is a JSON error object; resetting the log before the
		// second call makes the first payload read the new answer.
		assertEquals("{\"error\":\"SERVICE_MISSING\"}", advertisingIdAnswer());

		ShadowLog.reset();
		installPackage("com.google.android.gms");
		JSONObject answer = new JSONObject(advertisingIdAnswer());
		assertTrue(answer.getBoolean("GooglePlayServicesAvailable"));
		assertFalse(answer.getBoolean("IsLimitAdTrackingEnabled"));
		// Only the length of the id is checked.
		assertEquals(36, answer.getString("AdvertisingId").length());
	}

	@Test
	public void signInConnects() {
		signedIn();
		assertEquals(Collections.singletonList(CONNECTION + "ServiceConnected()"), unityMessages());
	}

	@Test
	public void signInWithoutPlayServicesFails() {
		// With no package installed, the failure message carries a ConnectionResult whose status
		// is SERVICE_MISSING; only its start is compared.
		ClientManager.GetInstance().initPlayServices(PLAYER);
		ClientManager.GetInstance().signIn();
		assertTrue(unityMessages().get(0).startsWith(CONNECTION + "ServiceConnectionFailed(ConnectionResult{statusCode=SERVICE_MISSING"));
	}

	@Test
	public void signInWithoutAccountStartsTheResolutionThatThenConnects() {
		// Without an account name or any account on the device, signIn starts an add-account
		// screen with request code 200 and sends nothing to Unity yet.
		installPackage("com.google.android.gms");
		ClientManager.GetInstance().initPlayServices();
		ClientManager.GetInstance().signIn();

		ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(200, resolution.requestCode);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, resolution.intent.getAction());
		assertTrue(unityMessages().isEmpty());

		// Once an account exists, RESULT_OK for 200, passed through the activity, connects after
		// the one-second delay.
		addAccount(PLAYER);
		activity.onActivityResult(200, Activity.RESULT_OK, null);
		runMainLooperFor(1000);
		assertEquals(Collections.singletonList(CONNECTION + "ServiceConnected()"), unityMessages());
	}

	@Test
	public void failedResolutionTellsWhetherTheUserCancelled() {
		// Calling handleActivityResult directly skips the activity's delay; a cancelled resolution
		// reports true and RESULT_SIGN_IN_FAILED reports false, in call order.
		installPackage("com.google.android.gms");
		ClientManager.GetInstance().initPlayServices();
		ClientManager.GetInstance().handleActivityResult(200, Activity.RESULT_CANCELED, null);
		ClientManager.GetInstance().handleActivityResult(200, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
		assertEquals(Arrays.asList(CONNECTION + "ServiceConnectionResolutionFailed(true)",
				CONNECTION + "ServiceConnectionResolutionFailed(false)"), unityMessages());
	}

	@Test
	public void versionUpdateRequiredReconnectsInsteadOfFailing() {
		// After sign-in, a ConnectionResult with code 2 leads to a second ServiceConnected rather
		// than a failure message.
		ClientManager client = signedIn();
		client.onConnectionFailed(new com.google.android.gms.common.ConnectionResult(2, null));
		assertEquals(Arrays.asList(CONNECTION + "ServiceConnected()", CONNECTION + "ServiceConnected()"), unityMessages());
	}

	@Test
	public void reconnectRequiredDisconnectsForAnyScreen() {
		// RESULT_RECONNECT_REQUIRED disconnects whatever the request code, 12345 here, and sends
		// nothing beyond the first ServiceConnected.
		ClientManager client = signedIn();
		client.handleActivityResult(12345, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(client.isConnected());
		assertEquals(1, unityMessages().size());
	}

	@Test
	public void achievementsAreUpdatedAndShown() {
		// Six updates give four OnAchievementUpdated messages, and the fourth AndroidNative entry
		// reports status 0 for collector.
		ClientManager client = signedIn();
		client.unlockAchievement("first_win");
		client.revealAchievement("secret");
		client.incrementAchievement("collector", 2);
		client.setAchievementSteps("collector", 5);
		client.incrementAchievement("collector", 0);
		client.setAchievementSteps("collector", -1);
		assertEquals(4, unityPayloads("ZGooglePlayGamesClient.OnAchievementUpdated").size());
		assertEquals("Status: 0 achivment: collector", ShadowLog.getLogsForTag("AndroidNative").get(3).msg);

		// The achievements screen uses ACHIEVEMENTS_UI_REQUEST_CODE; answering it through the
		// activity with RESULT_RECONNECT_REQUIRED is reported as a manual sign-out and
		// disconnects.
		client.showAchievementsUI();
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ClientManager.ACHIEVEMENTS_UI_REQUEST_CODE, screen.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());

		activity.onActivityResult(ClientManager.ACHIEVEMENTS_UI_REQUEST_CODE, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		runMainLooperFor(1000);
		assertTrue(unityMessages().contains(CONNECTION + "ServiceManualSignoutDetected()"));
		assertFalse(client.isConnected());
	}

	@Test
	public void leaderboardKeepsTheBestScoreAndIsShown() {
		// Submitting 50, 30 and 0 gives two OnScoreSubmitted messages, and the entry three from
		// the end of the AndroidNative log gives 50 as the all-time score.
		ClientManager client = signedIn();
		client.submitLeaderboardScore("weekly_coins", 50);
		client.submitLeaderboardScore("weekly_coins", 30);
		client.submitLeaderboardScore("weekly_coins", 0);
		assertEquals(2, unityPayloads("ZGooglePlayGamesClient.OnScoreSubmitted").size());
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("AndroidNative");
		assertEquals("New Score TIME_SPAN_ALL_TIME: 50", log.get(log.size() - 3).msg);

		// One leaderboard opens with its id in the leaderboardId extra; the full list uses the
		// SHOW_LEADERBOARDS action.
		client.showLeaderboardUI("weekly_coins");
		ShadowActivity.IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ClientManager.LEADERBOARDS_UI_REQUEST_CODE, one.requestCode);
		assertEquals("weekly_coins", one.intent.getStringExtra("leaderboardId"));
		client.showLeaderboardsUI();
		Intent all = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", all.getAction());
	}

	@Test
	public void removingTheSignedInAccountDisconnects() {
		// Removing another account leaves the client connected, while removing the signed-in one
		// disconnects it; the looper is idled so each change is delivered.
		ClientManager client = signedIn();
		AccountManager accounts = AccountManager.get(activity);
		Account other = new Account("other@example.com", "com.google");
		accounts.addAccountExplicitly(other, null, null);
		accounts.removeAccountExplicitly(other);
		runMainLooperFor(0);
		assertTrue(client.isConnected());

		accounts.removeAccountExplicitly(new Account(PLAYER, "com.google"));
		runMainLooperFor(0);
		assertFalse(client.isConnected());
	}
}
