package com.evritor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * The purpose of this class is to receive an alarm and launch a local notification that will be displayed to the user.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "AlarmReceiver";

	public final static String TITLES_KEY 		= "titles";
	public final static String SUBTITLES_KEY 	= "subtitles";
	public final static String SECONDS_FROM_NOW_KEY = "secondsFromNow";
	public final static String SMALL_ICON_KEY = "smallIcon";
	public final static String LARGE_ICON_KEY = "largeIcon";
	public final static String TICKER_TEXT_KEY = "tickerText";
	public final static String COUNT_KEY = "count";
	public final static String FIRE_TIME_KEY = "fireTimes";
	public final static String REQUEST_CODE_KEY = "requestCode";
	public final static String LAUNCH_CLASS_KEY = "launchClass";
	public final static String DATA_KEY = "data";
	
	/**
	 * Each alarm in a chain carries the full arrays plus a 1-based count of entries now due. The
	 * newest due entry is index count-1.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any failure, including short or missing arrays, drops this notification silently, and
		// the chain ends because the next alarm is never set.
		try
		{
			// Get intent data
			int nRequestCode = intent.getIntExtra(REQUEST_CODE_KEY, -1);
			String[] arrayTitles = intent.getStringArrayExtra(TITLES_KEY);
			String[] arraySubtitles = intent.getStringArrayExtra(SUBTITLES_KEY);
			String[] arrayTickerText = intent.getStringArrayExtra(TICKER_TEXT_KEY);
			String[] arrayData = intent.getStringArrayExtra(DATA_KEY);
			long[] arrayFireTimes = intent.getLongArrayExtra(FIRE_TIME_KEY);
			String szSmallIcon = intent.getStringExtra(SMALL_ICON_KEY);
			String szLargeIcon = intent.getStringExtra(LARGE_ICON_KEY);
			String szLaunchClass = intent.getStringExtra(LAUNCH_CLASS_KEY);
			// A missing count reads as -1, which the check below treats as nothing to show.
			int nCount = intent.getIntExtra(COUNT_KEY, -1);
			
			if (nCount > 0)
			{
				long nCurrentTimeMs = System.currentTimeMillis();
				
				// Find the pending notifications we can be combined with
				while (nCount < arrayTitles.length)
				{
					// Later entries whose fire time has already passed are absorbed into this
					// post. Example: fire times [t0,t1,t2], count 1 and now past t1 give count 2.
					// The post then uses title 1, lists subtitles 0 and 1, and sets the next alarm
					// for t2 with count 3.
					long nNotificationFireTimeMs = arrayFireTimes[nCount];
					if (nNotificationFireTimeMs < nCurrentTimeMs)
					{
						nCount++;
					}
					else
					{
						break;
					}
				}
				
				// Create an intent which will launch the activity when tapped and contain the notification data
				Intent notifyIntent = new Intent();

				// Resolve the launch class by name within this package
				String szPackageName = context.getPackageName();
				notifyIntent.setComponent(new ComponentName(szPackageName, szLaunchClass));
				
				// Data is optional and is attached only when an entry exists for the newest due
				// notification.
				if (arrayData != null && arrayData.length > nCount -1)
					notifyIntent.putExtra(Notifications.NOTIFICATION_DATA_KEY, arrayData[nCount - 1]);
				
				// Create a PendingIntent which we'll give to the notification manager below
			    PendingIntent pending = PendingIntent.getActivity(context, nRequestCode, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    
			    // Build the notification
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				
				mBuilder.setContentTitle(arrayTitles[nCount - 1]);

				// Optional ticker text, shown briefly in the status bar when the notification arrives
				if (arrayTickerText != null && arrayTickerText.length > nCount-1)
					mBuilder.setTicker(arrayTickerText[nCount-1]);
				
				// A small icon that is not found (lookup gives 0) falls back to the app's icon
				if (getDrawableAssetID(context, szSmallIcon) > 0)
					mBuilder.setSmallIcon(getDrawableAssetID(context, szSmallIcon));
				else
					mBuilder.setSmallIcon(context.getApplicationInfo().icon);
				
				if (getLargeIcon(context, szLargeIcon) != null)
					mBuilder.setLargeIcon(getLargeIcon(context, szLargeIcon));
				
				mBuilder.setAutoCancel(true);
				
				mBuilder.setContentIntent(pending);
				
				mBuilder.setWhen(System.currentTimeMillis());
				
				// A single notification shows its subtitle directly. Several are listed one per
				// line, always starting from index 0, so earlier ones stay visible.
				if (nCount == 1)
				{
					mBuilder.setContentText(arraySubtitles[0]);
				}
				else
				{
					NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
					for (int i = 0; i < nCount; i++)
						style.addLine(arraySubtitles[i]);
					
					mBuilder.setStyle(style);
				}
				
				// Build the notification
				Notification notification = mBuilder.build();
				
				// Post the notification to the system's notification manager under the request code
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Posting under the request code replaces whatever this chain showed before, so
				// the user sees one combined notification.
				notificationManager.notify(nRequestCode, notification);
				
				// Entries remain, so the chain is re-armed for the next fire time with the count
				// advanced by one. Every extra is carried forward because the next receive reads
				// only this intent.
				if (nCount < arrayTitles.length)
				{
					// Create a similar intent that will be posted later
					Intent alarmIntent = new Intent(context, AlarmReceiver.class);
					alarmIntent.putExtra(TITLES_KEY, arrayTitles);
					alarmIntent.putExtra(SUBTITLES_KEY, arraySubtitles);
					alarmIntent.putExtra(TICKER_TEXT_KEY, arrayTickerText);
					alarmIntent.putExtra(DATA_KEY, arrayData);
					alarmIntent.putExtra(FIRE_TIME_KEY, arrayFireTimes);
					alarmIntent.putExtra(SMALL_ICON_KEY, szSmallIcon);
					alarmIntent.putExtra(LARGE_ICON_KEY, szLargeIcon);
					alarmIntent.putExtra(REQUEST_CODE_KEY, nRequestCode);
					alarmIntent.putExtra(LAUNCH_CLASS_KEY, szLaunchClass);
					alarmIntent.putExtra(COUNT_KEY, nCount + 1);
					
					// Create a PendingIntent that will be posted in the future
					PendingIntent alarmPending = PendingIntent.getBroadcast(context, nRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// Use the alarm manager to post the pending intent in the future
					AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The same request code and FLAG_UPDATE_CURRENT make this replace the previous
					// PendingIntent. cancelNotification with that code therefore reaches whichever
					// link is pending.
					alarmMgr.set(AlarmManager.RTC, arrayFireTimes[nCount], alarmPending);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

    /**
     * Gets the asset ID of an image using only a key
     * @param context The application context.
     * @param imageName The image key.
     * @return The asset ID of the image, or -1 on error.
     */
    private static int getDrawableAssetID(Context context, String imageName)
    {
        try
        {
            return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        }
        catch (Exception e)
        {

        }

        return -1;
    }

    /**
     * Gets a bitmap of a large icon from a key.
     * @param context The application context.
     * @param imageName The image key.
     * @return The bitmap of the image.
     */
	private static Bitmap getLargeIcon(Context context, String imageName)
	{
	    try
        {
            int assetID = getDrawableAssetID(context, imageName);

            if (assetID >= 0)
            {
                // Decoding happens only for an ID that passed the check. A decoding exception
                // yields null, and the large icon is left unset.
                return BitmapFactory.decodeResource(context.getResources(), assetID);
            }
        }
        catch (Exception ex)
        {
            // Nop
        }
	    
	    return null;
	}
}
