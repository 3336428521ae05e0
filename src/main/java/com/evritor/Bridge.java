/*
 * Static entry points called from Unity, each working through UnityPlayer.currentActivity. Two
 * fields carry state between calls: the shared headset receiver, registered and unregistered by
 * the audio-listener pair and read by GetCurrentAudioState, and the keep-alive intent, built once
 * and used to both start and stop KeepAliveService. The rest are one-shot lookups and broadcasts
 * that return null, or an empty or default value, when they fail.
 */
package com.evritor;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class Bridge {
    /**
     * Null until the first StartKeepAliveService call. StopKeepAliveService needs this same intent
     * to stop the service.
     */
    static Intent mKeepAliveServiceIntent = null;
	private static IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	/**
	 * One instance is shared, so the receiver that is unregistered and the state that is read
	 * belong to the receiver that was registered.
	 */
	private static NoisyAudioStreamReceiver oReceiver = new NoisyAudioStreamReceiver();
    
    public static String GetAndroidID()
    {
        // Stays empty if the lookup throws, for example when there is no current activity.
        String androidId= "";
        
        try
        {
            androidId = android.provider.Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), 
                                                                   android.provider.Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            // empty
        }
        return androidId;
    }
    
    public static String GetAppMetaDataString(String metaKey)
    {
    	String metaDataValue = null;
    	
        try
        {
        	Activity currentActivity = UnityPlayer.currentActivity;
            ApplicationInfo ai = currentActivity.getPackageManager().getApplicationInfo(currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // A missing key gives null. A missing meta-data bundle throws, is caught, and also
            // gives null.
            metaDataValue = metaData.getString(metaKey);
        }
        catch (Exception e)
        {
            // empty
        }
        return metaDataValue;
    }

	public static void StartAudioListener()
	{
	    // Registration is posted to the UI thread, so this returns before the receiver is
	    // registered.
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable()
	    {
		    public void run() 
		    {
		    	UnityPlayer.currentActivity.registerReceiver(oReceiver, intentFilter); 
			}
    	}
    	);
	}

	public static void StopAudioListener()
	{
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable()
	    {
		    public void run() 
		    {
		    	// Android throws IllegalArgumentException for a receiver that is not registered,
		    	// so this should follow StartAudioListener. The throw happens on the UI thread,
		    	// outside any catch here.
		    	UnityPlayer.currentActivity.unregisterReceiver(oReceiver); 
			}
    	}
    	);
	}

	public static int GetCurrentAudioState()
	{
		// Returns the receiver's field as it stands, without synchronization.
		return oReceiver.m_nCurrentState;
	}
	
	public static void StartKeepAliveService(String sNotificationTitle, String sNotificationText, String smallIcon, String largeIcon)
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		
		// The extras are fixed by the first call. Later calls reuse that intent and ignore their
		// own title, text and icon arguments.
		if (mKeepAliveServiceIntent == null)
		{
			mKeepAliveServiceIntent = new Intent(currentActivity, KeepAliveService.class);
			
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_TITLE_KEY, sNotificationTitle);
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_TEXT_KEY, sNotificationText);
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_SMALL_ICON_KEY, smallIcon);
			mKeepAliveServiceIntent.putExtra(KeepAliveService.NOTIFICATION_LARGE_ICON_KEY, largeIcon);
		}
		
		currentActivity.startService(mKeepAliveServiceIntent);
	}

	public static void StopKeepAliveService()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		
		// Does nothing before the first start, because the intent is still null.
		if (currentActivity != null && mKeepAliveServiceIntent != null)
			currentActivity.stopService(mKeepAliveServiceIntent);
	}
	
	public static int GetGooglePlayServicesAvailableStatus()
	{
		// ConnectionResult.SUCCESS means the services are usable. Any other code names the
		// problem.
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
		Log.d("EvriTor", "GooglePlayServices available status: " + statusCode);
		
		return statusCode;
	}
	
	// Broadcasts a media scanner scan request for the given file
	public static String RunDummyMediaScannerIntent(String filePath)
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		
		if (currentActivity != null)
		{
			Log.d("EvriTor", "Running dummy media scanner intent on: " + filePath);
			// Asks the media scanner to index the given file.
			Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(filePath);
			Uri uri = Uri.fromFile(file);
			i.setData(uri);
			currentActivity.sendBroadcast(i);
		}
		
		return null;
	}
	
	// Returns the full path to the external cache directory
	public static String GetExternalCacheDir()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		
		if (currentActivity != null)
		{
			File cacheDir = currentActivity.getExternalCacheDir();
			// getExternalCacheDir returns null when external storage is unavailable.
			return cacheDir != null ? cacheDir.getPath() : null;
		}
		
		return null;
	}
}
