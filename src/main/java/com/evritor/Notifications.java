package com.evritor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The purpose of this class is to display local notifications to the user (at a given point in time).
 * The android implementation uses the alarm manager to schedule the notifications into the future.
 */
public class Notifications 
{
	private static final String TAG = "Notifications";
	/**
	 * Set from the launching intent and handed out once by getAndClearNotificationData.
	 */
	private static String notificationData = null;
	public static final String NOTIFICATION_DATA_KEY = "NOTIFICATION_DATA_KEY";
	
	// Returns true if the parameter array all have the correct sizes to schedule notifications
	private static boolean AreParametersValid(long[] fireTimes, String[] titles, String[] subtitles, String[] tickerTexts, String[] data)
	{
		// Fire times set the count. Titles and subtitles must match it, while ticker text and data
		// need to match only when given.
		if (fireTimes == null)
			return false;
		
		int numNotifications = fireTimes.length;
		
		if (titles == null || titles.length != numNotifications)
			return false;
		
		if (subtitles == null || subtitles.length != numNotifications)
			return false;
		
		// Both ticker text and data are optional
		if (tickerTexts != null && tickerTexts.length != numNotifications)
			return false;
		
		if (data != null && data.length != numNotifications)
			return false;
		
		return true;
	}

	/**
	 * Stores the notification data carried by the launch intent, if any.
	 */
	public static void checkNotificationLaunch(Intent intent)
	{
		// Cleared first, so a launch without data wipes any value left by an earlier launch.
		notificationData = null;
		
		if (null != intent)
		{
    		Bundle extras = intent.getExtras();
        	if (null != extras)
        	{
        		notificationData = extras.getString(Notifications.NOTIFICATION_DATA_KEY);
        	}
		}
	}

    @SuppressLint("NewApi")
	public static String getAndClearNotificationData()
	{
		// One-shot read: a second call returns null until another launch stores data.
		String temp = notificationData;
		notificationData = null;
		return temp;
	}
    
    /**
     * Cancels the notification with the given request code, both if showing and if still scheduled.
     * @param requestCode
     */
    public static void cancelNotification(int requestCode)
    {

		// Cancel the notification if it's currently showing
		try
		{
			 NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			 // The request code is also the notification id that AlarmReceiver posts under.
			 notificationManager.cancel(requestCode);
		}
		catch (Exception e)
		{
			// Nothing
		}
		
		// Cancel the pending alarm if the notification is scheduled in the future
		try
		{
			// Extras need not match, because PendingIntent identity uses the component and request
			// code. This finds whichever chained alarm is pending for the code.
			Intent alarmIntent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
			PendingIntent alarmPending = PendingIntent.getBroadcast(UnityPlayer.currentActivity, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmMgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			alarmMgr.cancel(alarmPending);
		}
        catch (Exception e)
		{
			// Nothing
		}
    }
    
    /**
	 * @method scheduleNotifications schedules local notifications with the arrays parameters
	 * @param fireTimes  Seconds from now of when to fire the notifications.
	 * @param titles  Titles to be shown in the pull-down notification panel.
	 * @param subtitles  Subtitles to be shown in the pull-down notification panel.
	 * @param tickerText  Ticker text shown briefly in the status bar when a notification arrives.
     * If set to null, the ticker text will be ignored.
	 * @param data Optional data to attach to the notification
	 * @param smallIcon  Asset name "myIcon" will use /res/drawable-[resolution]/myIcon.png
	 * @param largeIcon  Asset name "myIcon" will use /res/drawable-[resolution]/myIcon.png
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int scheduleNotifications(long[] fireTimes, String[] titles, String[] subtitles, String[] tickerText, String[] data,
			String smallIcon, String largeIcon, int requestCode)
	{
    	try
    	{
    		if (AreParametersValid(fireTimes, titles, subtitles, tickerText, data))
    		{
		    	// Convert the seconds-from-now fire times to absolute times in milliseconds
		    	int numFireTimes = fireTimes.length;
		    	long[] adjustedFireTimes = new long[numFireTimes];
		    	long nCurrentMillis = System.currentTimeMillis();
		    	for (int i = 0; i < numFireTimes; i++)
		    	{
		    		// Seconds become absolute milliseconds. Example: now 1,000,000 with [60, 3600]
		    		// gives [1,060,000, 4,600,000].
		    		adjustedFireTimes[i] = nCurrentMillis + (1000 * fireTimes[i]);
		    	}

		        // Create a similar intent that will be posted later
				Intent alarmIntent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
				alarmIntent.putExtra(AlarmReceiver.TITLES_KEY, titles);
				alarmIntent.putExtra(AlarmReceiver.SUBTITLES_KEY, subtitles);
				alarmIntent.putExtra(AlarmReceiver.TICKER_TEXT_KEY, tickerText);
				alarmIntent.putExtra(AlarmReceiver.DATA_KEY, data);
				alarmIntent.putExtra(AlarmReceiver.FIRE_TIME_KEY, adjustedFireTimes);
				alarmIntent.putExtra(AlarmReceiver.SMALL_ICON_KEY, smallIcon);
				alarmIntent.putExtra(AlarmReceiver.LARGE_ICON_KEY, largeIcon);
				alarmIntent.putExtra(AlarmReceiver.REQUEST_CODE_KEY, requestCode);
				// The launch class is the current Unity activity, which a tap on the notification
				// reopens with the data extra.
				alarmIntent.putExtra(AlarmReceiver.LAUNCH_CLASS_KEY, UnityPlayer.currentActivity.getClass().getName());
				// Count 1 means the first entry is due, and AlarmReceiver advances the count
				// through the rest.
				alarmIntent.putExtra(AlarmReceiver.COUNT_KEY, 1);

				// Create a PendingIntent that will be posted in the future
				PendingIntent alarmPending = PendingIntent.getBroadcast(UnityPlayer.currentActivity, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Only the first alarm is set here; AlarmReceiver sets each later one. Empty
				// arrays pass validation but fail on this index, which returns -1.
				long nFutureTimeMs = System.currentTimeMillis() + (1000 * fireTimes[0]);

		    	// Schedule the notification with the alarm manager
		    	AlarmManager alarmMgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		    	alarmMgr.set(AlarmManager.RTC, nFutureTimeMs, alarmPending);
				
		    	// The caller's request code identifies the chain for cancelNotification.
		    	return requestCode;
    		}
    		
    		// -1 signals mismatched array sizes or any scheduling failure.
    		return -1;
    	}
    	catch (Exception e)
    	{
    		return -1;
    	}
	}
}
