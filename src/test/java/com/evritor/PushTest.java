/*
 * Drives the push path end to end. A broadcast with ACTION_PUSH_MESSAGE reaches PushDemoReceiver,
 * and the launched activity, registered as its listener, posts notification 110 and logs feedback
 * under the PushManager tag. The tap intent targets ClickReceiver with the url and both ids as
 * extras, and ClickReceiver opens the url and finishes. Messages of subtype box are skipped once a
 * particular package is installed.
 */
package com.evritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.abc.abc.PushDemoReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Launch, a push message shown as a notification, and a tap on it. */
public class PushTest extends LaunchedGame {

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Sends a push with ids t1 and m1 and idles the looper, so the receiver and its listeners have
	 * run before any check.
	 */
	private void push(String payload) {
		activity.sendBroadcast(new Intent(PushDemoReceiver.ACTION_PUSH_MESSAGE).putExtra("taskid", "t1")
				.putExtra("messageid", "m1").putExtra("payload", payload));
		runMainLooperFor(0);
	}

	/**
	 * Only the subtype varies; title, content and url are fixed.
	 */
	private static String payload(String subtype) {
		return "{\"title\":\"Sale\",\"content\":\"Gems half price\",\"url\":\"https://example.com/sale\",\"subtype\":\"" + subtype + "\"}";
	}

	/**
	 * Counts the feedback lines for this message, matched by code 90002 and both ids.
	 */
	private static int feedbackCount() {
		return (int) ShadowLog.getLogsForTag("PushManager").stream().filter(l -> l.msg.startsWith("feedback 90002 task t1 message m1")).count();
	}

	@Test
	public void launchSetsUpPushAndRegistersTheActivity() {
		// Launching must make the activity the shared instance, register it as a push listener and
		// create the window view.
		assertSame(activity, ZindagiActivity.GetInstance());
		assertTrue(ListenerManager.notificationListener.contains(activity));
		assertTrue(ZindagiActivity.windowView != null);
	}

	@Test
	public void pushMessagePostsNotification110AndSendsFeedback() {
		push(payload("news"));

		// The tap extras carry the PushModel ids under the keys getTaskid and getMessageid.
		Notification notification = notifications().getNotification(110);
		assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Gems half price", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(com.facebook.R.drawable.hs__chat_bubble_admin, notification.getSmallIcon().getResId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ClickReceiver.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://example.com/sale", tap.getStringExtra("url"));
		assertEquals("t1", tap.getStringExtra("getTaskid"));
		assertEquals("m1", tap.getStringExtra("getMessageid"));
		assertEquals(1, feedbackCount());

		// A second message reuses id 110, and its tap intent must carry the new url rather than
		// the first one's.
		push(payload("news").replace("sale", "event"));
		Intent nextTap = shadowOf(notifications().getNotification(110).contentIntent).getSavedIntent();
		assertEquals("https://example.com/event", nextTap.getStringExtra("url"));
	}

	@Test
	public void boxMessageIsSkippedOnlyWhenTheGameBoxIsInstalled() {
		// Without the package a box message is shown like any other. After installPackage it shows
		// nothing and adds no feedback line, so the total stays 1, while a news message still
		// shows.
		push(payload("box"));
		assertEquals(1, notifications().size());

		activity.getSystemService(NotificationManager.class).cancelAll();
		installPackage("com.m4399.gamecenter");
		push(payload("box"));
		assertEquals(0, notifications().size());
		assertEquals(1, feedbackCount());

		push(payload("news"));
		assertEquals(1, notifications().size());
	}

	@Test
	public void payloadThatIsNotJsonIsDropped() {
		// A non-JSON payload shows nothing and logs no feedback.
		push("not json");
		assertEquals(0, notifications().size());
		assertEquals(0, feedbackCount());
	}

	@Test
	public void tapOpensTheUrlAndFinishes() {
		// ClickReceiver finishes with or without a url; only a non-empty url starts an ACTION_VIEW
		// activity.
		Intent tap = new Intent().putExtra("url", "https://example.com/sale").putExtra("getTaskid", "t1");
		Activity clickReceiver = Robolectric.buildActivity(ClickReceiver.class, tap).setup().get();

		Intent opened = shadowOf(clickReceiver).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/sale", opened.getDataString());
		assertTrue(clickReceiver.isFinishing());

		Activity withoutUrl = Robolectric.buildActivity(ClickReceiver.class, new Intent()).setup().get();
		assertNull(shadowOf(withoutUrl).getNextStartedActivity());
		assertTrue(withoutUrl.isFinishing());
	}
}
