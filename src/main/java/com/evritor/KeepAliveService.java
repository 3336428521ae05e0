package com.evritor;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

/**
 * IntentService whose handler returns only when the service is destroyed, so the foreground
 * notification stays up for as long as the service runs.
 */
public class KeepAliveService extends IntentService {

	public KeepAliveService() 
	{
		super("KeepAliveService");
	}
	
	/**
	 * Extra keys read in onHandleIntent; Bridge fills them when it starts the service.
	 */
	public static String NOTIFICATION_TITLE_KEY = "NOTIFICATION_TITLE_KEY";
	public static String NOTIFICATION_TEXT_KEY = "NOTIFICATION_TEXT_KEY";
	public static String NOTIFICATION_SMALL_ICON_KEY = "NOTIFICATION_SMALL_ICON_KEY";
	public static String NOTIFICATION_LARGE_ICON_KEY = "NOTIFICATION_LARGE_ICON_KEY";
	
	// Set when the service is destroyed, so that the loop in onHandleIntent ends
	private volatile boolean mDestroyed = false;
	
	private Notification createNotification(String title, String text, String smallIcon, String largeIcon)
	{		
		// Build the push notification intent
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(UnityPlayer.currentActivity);
		
	    PendingIntent contentIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
	    
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(text);
		
		// Icons are looked up by drawable name; a lookup that finds none gives 0. A small icon that
		// is not found falls back to the app's icon, as a notification needs one.
		if (getDrawableAssetID(UnityPlayer.currentActivity, smallIcon) > 0)
			mBuilder.setSmallIcon(getDrawableAssetID(UnityPlayer.currentActivity, smallIcon));
		else
			mBuilder.setSmallIcon(getApplicationInfo().icon);
		
		if (getLargeIcon(UnityPlayer.currentActivity, largeIcon) != null)
			mBuilder.setLargeIcon(getLargeIcon(UnityPlayer.currentActivity, largeIcon));
		
		mBuilder.setAutoCancel(true);
		
		mBuilder.setWhen(System.currentTimeMillis());

		Notification notification = mBuilder.build();
		
		// Make it non-clearable
		notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
		
		return notification;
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
                return BitmapFactory.decodeResource(context.getResources(), assetID);
            }
        }
        catch (Exception ex)
        {
            // Nop
        }

        return null;
    }
	
	/**
	 * The service goes into the foreground before the loop, under the fixed notification id 8657.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Put the service into the foreground
		startForeground(8657, createNotification(intent.getStringExtra(NOTIFICATION_TITLE_KEY),
												 intent.getStringExtra(NOTIFICATION_TEXT_KEY),
												 intent.getStringExtra(NOTIFICATION_SMALL_ICON_KEY),
												 intent.getStringExtra(NOTIFICATION_LARGE_ICON_KEY)));
		
		// This returns only once the service is destroyed, so later start requests queued to this
		// IntentService are not handled while it runs. Interrupts are ignored.
		while (!mDestroyed)
		{
			try 
			{
				Thread.sleep(300);
			} 
			catch (InterruptedException ie) 
			{
				// Nothing
			}
		}
	}

	@Override
	public void onDestroy()
	{
		mDestroyed = true;
		super.onDestroy();
	}

}
