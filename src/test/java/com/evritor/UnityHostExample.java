package com.evritor;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.evritor.amazon.iap.zAmazonIAPWrapper;
import com.evritor.gpg.core.ClientManager;

import org.junit.Test;

/**
 * The start: Android launches ZindagiActivity, then this does the Unity side's part, making a few of
 * the calls that the game's scripts make and printing each answer and each message sent to Unity.
 * Not a test; run it with: mvn -B test -Dtest=UnityHostExample
 */
public class UnityHostExample extends LaunchedGame {
	private int printed = 0;

	private void call(String what, Object answer) {
		System.out.println(what + " -> " + answer);
		runMainLooperFor(1000);
		for (String message : unityMessages().subList(printed, unityMessages().size())) {
			System.out.println("    to Unity: " + message);
		}
		printed = unityMessages().size();
	}

	@Test
	public void run() {
		installPackage("com.google.android.gms");
		AccountManager.get(activity).addAccountExplicitly(new Account("player@example.com", "com.google"), null, null);

		call("Bridge.GetAndroidID()", Bridge.GetAndroidID());
		call("Bridge.GetGooglePlayServicesAvailableStatus()", Bridge.GetGooglePlayServicesAvailableStatus());
		call("Notifications.scheduleNotifications(...)", Notifications.scheduleNotifications(new long[] { 60 },
				new String[] { "Energy full" }, new String[] { "Play now" }, null, null, "hs__chat_bubble_admin", null, 7));
		ClientManager.GetInstance().initPlayServices();
		ClientManager.GetInstance().signIn();
		call("ClientManager initPlayServices, signIn", "void");
		ClientManager.GetInstance().unlockAchievement("first_win");
		call("ClientManager.unlockAchievement(first_win)", "void");
		zAmazonIAPWrapper.instance().GetUserData();
		call("zAmazonIAPWrapper.GetUserData()", "void");
	}
}
