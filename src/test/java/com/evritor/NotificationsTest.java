/*
 * Checks the local notification chain. scheduleNotifications takes parallel arrays of fire times
 * in seconds from now, titles, subtitles and data, and sets a single RTC alarm for the first
 * entry. Each alarm carries the absolute fire times and the 1-based position of the entry it fires
 * for. When fired through the shadow alarm manager, it posts notification 42 and sets the alarm
 * for the next entry. Entries already due when an alarm fires are folded into one notification.
 * cancelNotification removes both the shown notification and the pending alarm, and tap data
 * returns to ZindagiActivity, which hands it to the game once.
 */
package com.evritor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications scheduled, chained by alarms, cancelled, and their tap data. */
public class NotificationsTest extends LaunchedGame {
	private static final String[] TITLES = { "Energy full", "Chest ready", "Come back" };
	private static final String[] SUBTITLES = { "Play now", "Open it", "We miss you" };
	private static final String[] DATA = { "d0", "d1", "d2" };

	private ShadowAlarmManager alarms() {
		return shadowOf(activity.getSystemService(AlarmManager.class));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(activity.getSystemService(NotificationManager.class));
	}

	/**
	 * Uses notification id 42, null for the fourth array and a drawable from the test resources as
	 * icon; success returns the id.
	 */
	private int schedule(long... fireTimes) {
		return Notifications.scheduleNotifications(fireTimes, TITLES, SUBTITLES, null, DATA, "hs__chat_bubble_admin", null, 42);
	}

	/** Fires the pending alarm as AlarmManager does and returns the intent it carried. */
	private Intent fireAlarm() {
		// Fires the earliest pending alarm and idles the looper so it is handled; the intent
		// returned is the one this alarm carried, not the next one's.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		alarms().fireAlarm(alarm);
		runMainLooperFor(0);
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void scheduleSetsTheFirstAlarm() {
		// The trigger must lie 60 s after the clock read before scheduling and no later than 60 s
		// after the read after it.
		long before = System.currentTimeMillis();
		assertEquals(42, schedule(60, 120, 180));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 60_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60_000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// The first alarm carries count 1, the class to launch on tap, and every fire time in
		// absolute milliseconds; entries are 60 s apart, so the third lies 120000 ms after the
		// first.
		assertEquals(1, intent.getIntExtra(AlarmReceiver.COUNT_KEY, 0));
		assertEquals(ZindagiActivity.class.getName(), intent.getStringExtra(AlarmReceiver.LAUNCH_CLASS_KEY));
		long[] fireTimes = intent.getLongArrayExtra(AlarmReceiver.FIRE_TIME_KEY);
		// The stored first time and the trigger are only required to agree within a second.
		assertTrue(Math.abs(alarm.triggerAtTime - fireTimes[0]) < 1000);
		assertEquals(fireTimes[0] + 120_000, fireTimes[2]);
	}

	@Test
	public void badArraysReturnMinusOneAndSetNoAlarm() {
		String[] two = { "a", "b" };
		// Each case makes the call return -1 and set no alarm: a two-element title, subtitle,
		// fourth or data array against three fire times, a null fire time array, or all arrays
		// empty.
		assertEquals(-1, Notifications.scheduleNotifications(new long[] { 1, 2, 3 }, two, SUBTITLES, null, null, null, null, 1));
		assertEquals(-1, Notifications.scheduleNotifications(new long[] { 1, 2, 3 }, TITLES, two, null, null, null, null, 1));
		assertEquals(-1, Notifications.scheduleNotifications(new long[] { 1, 2, 3 }, TITLES, SUBTITLES, two, null, null, null, 1));
		assertEquals(-1, Notifications.scheduleNotifications(new long[] { 1, 2, 3 }, TITLES, SUBTITLES, null, two, null, null, 1));
		assertEquals(-1, Notifications.scheduleNotifications(null, TITLES, SUBTITLES, null, null, null, null, 1));
		assertEquals(-1, Notifications.scheduleNotifications(new long[0], new String[0], new String[0], null, null, null, null, 1));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void alarmPostsTheNotificationAndSetsTheNextAlarm() {
		// Firing the first alarm shows entry 0 as notification 42 with the test icon, and tapping
		// it opens ZindagiActivity with d0 as data.
		schedule(60, 120, 180);
		Intent first = fireAlarm();

		Notification notification = notifications().getNotification(42);
		assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Play now", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(com.galtevio.test.R.drawable.hs__chat_bubble_admin, notification.getSmallIcon().getResId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ZindagiActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("d0", tap.getStringExtra(Notifications.NOTIFICATION_DATA_KEY));

		// The next alarm triggers exactly at the stored second fire time and carries count 2.
		ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
		assertEquals(first.getLongArrayExtra(AlarmReceiver.FIRE_TIME_KEY)[1], next.triggerAtTime);
		assertEquals(2, shadowOf(next.operation).getSavedIntent().getIntExtra(AlarmReceiver.COUNT_KEY, 0));
	}

	@Test
	public void dueEntriesAreCombinedAndTheLastEndsTheChain() {
		// Times of -20 and -10 s are already past, so entries 0 and 1 are both due when the first
		// alarm fires. The notification takes the later title, lists both subtitles as inbox lines
		// and keeps d1 as tap data. The next alarm jumps to count 3.
		schedule(-20, -10, 60);
		fireAlarm();

		Notification combined = notifications().getNotification(42);
		assertEquals("Chest ready", combined.extras.getString(Notification.EXTRA_TITLE));
		assertArrayEquals(new CharSequence[] { "Play now", "Open it" }, combined.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		assertEquals("d1", shadowOf(combined.contentIntent).getSavedIntent().getStringExtra(Notifications.NOTIFICATION_DATA_KEY));
		assertEquals(3, shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra(AlarmReceiver.COUNT_KEY, 0));

		// The last entry replaces notification 42 rather than adding one, and no alarm follows,
		// which ends the chain.
		fireAlarm();
		assertEquals("Come back", notifications().getNotification(42).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, notifications().size());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void cancelRemovesTheShownNotificationAndThePendingAlarm() {
		// Cancelling between alarms, with one notification shown and the second alarm pending,
		// must clear both.
		schedule(60, 120, 180);
		fireAlarm();

		Notifications.cancelNotification(42);

		assertEquals(0, notifications().size());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void tapDataReachesTheGameOnce() {
		// A fresh launch with the data extra stores it, and reading clears it, so a second read
		// gives null.
		Intent tap = new Intent(activity, ZindagiActivity.class).putExtra(Notifications.NOTIFICATION_DATA_KEY, "d1");
		Robolectric.buildActivity(ZindagiActivity.class, tap).setup();
		assertEquals("d1", Notifications.getAndClearNotificationData());
		assertNull(Notifications.getAndClearNotificationData());

		// Each new intent replaces the stored data, and one without the extra clears it, so only
		// the latest intent counts.
		controller.newIntent(tap.putExtra(Notifications.NOTIFICATION_DATA_KEY, "d2"));
		controller.newIntent(new Intent(activity, ZindagiActivity.class));
		assertNull(Notifications.getAndClearNotificationData());
		controller.newIntent(tap);
		assertEquals("d2", Notifications.getAndClearNotificationData());
	}
}
