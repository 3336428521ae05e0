/*
 * Checks two paths that end at Unity. zAmazonIAPWrapper queues its answers for the main looper.
 * Activity results are offered to zGoogleIABWrapper first and to ClientManager otherwise. Purchase
 * results go to Unity and never to Play Games. Other request codes reach ClientManager only after
 * initPlayServices, and only once a second has passed.
 */
package com.evritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evritor.amazon.iap.zAmazonIAPWrapper;
import com.evritor.gpg.core.ClientManager;
import com.evritor.iab.zGoogleIABWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Amazon purchases, and activity results for purchases and Play Games. */
public class PurchasesTest extends LaunchedGame {

	/**
	 * Parses the first payload sent to the named zAmazonIAPWrapper method; the final count
	 * confirms there is only one of each.
	 */
	private static JSONObject onlyAnswer(String method) throws Exception {
		return new JSONObject(unityPayloads("zAmazonIAPWrapper." + method).get(0));
	}

	/**
	 * Play Games counts as asked when ClientManager logged a line under its tag starting with
	 * handleActivityResult.
	 */
	private static boolean playGamesAsked() {
		return ShadowLog.getLogsForTag(ClientManager.TAG).stream().anyMatch(l -> l.msg.startsWith("handleActivityResult"));
	}

	@Test
	public void amazonAnswersReachTheGameUnpaid() throws Exception {
		// Nothing is sent until the looper runs. After that, user data and purchase fail, and the
		// skus a, a, b come back as two unavailable ones. No receipts are returned and the two
		// request ids differ. NotifyFulfillment sends nothing, which leaves four messages.
		zAmazonIAPWrapper store = zAmazonIAPWrapper.instance();
		store.GetUserData();
		store.GetProductData(new String[] { "a", "a", "b" });
		store.Purchase("a");
		store.GetPurchaseUpdates(true);
		store.NotifyFulfillment("receipt-1");
		assertTrue(unityMessages().isEmpty());
		runMainLooperFor(0);

		assertEquals("FAILED", onlyAnswer("OnGetUserDataResponse").getString("requestStatus"));
		JSONObject products = onlyAnswer("OnGetProductDataResponse");
		assertEquals("SUCCESSFUL", products.getString("requestStatus"));
		assertEquals(2, products.getJSONArray("unavailableSkus").length());
		assertEquals("FAILED", onlyAnswer("OnPurchaseResponse").getString("requestStatus"));
		assertEquals(0, onlyAnswer("OnGetPurchaseUpdatesResponse").getJSONArray("receipts").length());
		assertNotEquals(onlyAnswer("OnPurchaseResponse").getString("requestId"), products.getString("requestId"));
		assertEquals(4, unityMessages().size());
	}

	@Test
	public void purchaseResultIsClaimedAndSentToTheGame() throws Exception {
		// Play Games is started first, so the test shows that the purchase result is kept from it
		// rather than dropped by an unstarted client.
		ClientManager.GetInstance().initPlayServices();
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "sig");
		activity.onActivityResult(zGoogleIABWrapper.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, data);
		runMainLooperFor(1000);

		JSONObject answer = new JSONObject(unityPayloads("zGoogleIABWrapper.OnPurchaseResponse").get(0));
		assertEquals(Activity.RESULT_OK, answer.getInt("resultCode"));
		assertEquals(0, answer.getInt("RESPONSE_CODE"));
		assertEquals("{\"productId\":\"gems\"}", answer.getString("INAPP_PURCHASE_DATA"));
		assertEquals("sig", answer.getString("INAPP_DATA_SIGNATURE"));
		assertFalse(playGamesAsked());
	}

	@Test
	public void cancelledPurchaseWithoutDataIsStillAnswered() {
		// Without data, only the result code is sent, RESULT_CANCELED being 0.
		assertTrue(zGoogleIABWrapper.instance().HandleActivityResult(zGoogleIABWrapper.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null));
		assertEquals("{\"resultCode\":0}", unityPayloads("zGoogleIABWrapper.OnPurchaseResponse").get(0));
	}

	@Test
	public void otherResultsGoToPlayGamesOnlyOnceStartedAndAfterOneSecond() {
		// Before initPlayServices, a non-purchase result is dropped even after a second.
		// Afterwards it reaches ClientManager at 1000 ms but not at 999 ms, and an OK result from
		// the achievements screen sends nothing to Unity.
		activity.onActivityResult(ClientManager.ACHIEVEMENTS_UI_REQUEST_CODE, Activity.RESULT_OK, null);
		runMainLooperFor(1000);
		assertFalse(playGamesAsked());

		ClientManager.GetInstance().initPlayServices();
		activity.onActivityResult(ClientManager.ACHIEVEMENTS_UI_REQUEST_CODE, Activity.RESULT_OK, null);
		runMainLooperFor(999);
		assertFalse(playGamesAsked());
		runMainLooperFor(1);
		assertTrue(playGamesAsked());
		assertTrue(unityMessages().isEmpty());
	}
}
