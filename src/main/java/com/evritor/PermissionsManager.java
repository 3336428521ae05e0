/*
 * Wraps the support-library permission calls on UnityPlayer.currentActivity for Unity. The checks
 * and the rationale query return at once. A request completes later, and HandlePermissionResult
 * then notifies the Unity object ZAndroidPermissionsManager through OnPermissionResult.
 */
package com.evritor;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionsManager
{
    // Constants
    private final static String TAG = "PermissionsManager";
    private final static String UNITY_WRAPPER_CLASS_NAME = "ZAndroidPermissionsManager";
    private final static String UNITY_MESSAGE_PERMISSION_RESULT = "OnPermissionResult";
    
    // Methods
    public static boolean CheckAndroidPermission(String permission)
    {
        return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    public static void RequestAndroidPermission(String permission, int nRequestCode)
    {
        // Asynchronous. The request code comes back with the result so it can be matched to this
        // request.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{permission}, nRequestCode);
    }
    
    public static boolean ShouldShowAndroidRequestPermissionRationale(String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
    }
    
    public static void HandlePermissionResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The argument is empty. Unity learns only that a result arrived and must call
        // CheckAndroidPermission to see what was granted.
        UnitySendMessage(UNITY_MESSAGE_PERMISSION_RESULT, "");
    }

    // Sends a message to the Unity script
    private static void UnitySendMessage(final String funcName, final String arg)
    {
        // Posts the Unity call to the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(
            new Runnable()
            {
                public void run()
                {
                    UnityPlayer.UnitySendMessage(UNITY_WRAPPER_CLASS_NAME, funcName, arg);
                }
            }
        );
    }
}
