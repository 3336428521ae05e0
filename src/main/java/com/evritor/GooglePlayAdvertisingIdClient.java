/*
 * Looks up the device's advertising ID on a new thread and reports the result to Unity as a JSON
 * string, sent to the object ZGooglePlayAdvertisingIdClient's method OnGetAdvertisingId.
 * GetAdvertisingId returns at once, so callers must wait for that callback. A successful lookup
 * gives GooglePlayServicesAvailable, AdvertisingId and IsLimitAdTrackingEnabled. Any failure gives
 * only an "error" entry.
 */
package com.evritor;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GooglePlayAdvertisingIdClient {

    private final static String UNITY_MESSAGE_LISTENER_NAME = "ZGooglePlayAdvertisingIdClient";
    private final static String ON_GET_ADVERTISING_ID_CALLBACK = "OnGetAdvertisingId";
    
    private final static String GOOGLE_PLAY_SERVICES_AVAILABLE_KEY = "GooglePlayServicesAvailable";
    private final static String ADVERTISING_ID_KEY = "AdvertisingId";
    private final static String IS_LIMIT_AD_TRACKING_ENABLED_KEY = "IsLimitAdTrackingEnabled";
    private final static String ERROR_KEY = "error";
    
    public static void GetAdvertisingId()
    {
        // Look up the advertising id on a background thread
        new Thread(new GetAdvertisingIdThread()).start();
    }
    
    /**
     * Filled by the worker thread and read only by that thread when it builds the JSON.
     */
    private static class AdvertisingIdData
    {
        public boolean m_GooglePlayServicesAvailable;
        public String m_AdvertisingId = null;
        public boolean m_IsLimitAdTrackingEnabled = false;
        public String m_Error = null;
    }
    
    private static class GetAdvertisingIdThread implements Runnable
    {
        public void run()
        {
            AdvertisingIdData advertisingIdData = new AdvertisingIdData();
            
            try
            {
                int nAvailabilityStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
                // Only SUCCESS goes on to the ID lookup. Every other status becomes an error.
                if (nAvailabilityStatus == ConnectionResult.SUCCESS)
                {
                    advertisingIdData.m_GooglePlayServicesAvailable = true;
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
                    advertisingIdData.m_AdvertisingId = info.getId();
                    advertisingIdData.m_IsLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                }
                else
                {
                    advertisingIdData.m_GooglePlayServicesAvailable = false;
                    // Setting m_Error means the JSON will carry only the error text, not the
                    // availability flag.
                    advertisingIdData.m_Error = GooglePlayServicesUtil.getErrorString(nAvailabilityStatus);
                }
            }
            catch (Exception e)
            {
                // Exceptions from the ID lookup land here as well. The availability flag may
                // already be true, but it is not sent once an error is set.
                advertisingIdData.m_Error = e.toString();
            }
            finally
            {
                // Compose the Json object and send it to Unity
                String jsonString = null;
                // This runs in finally, so Unity gets exactly one message per call, whatever the
                // outcome.
                try
                {
                    JSONObject json = new JSONObject();
                    if (advertisingIdData.m_Error == null)
                    {
                        json.put(GOOGLE_PLAY_SERVICES_AVAILABLE_KEY, advertisingIdData.m_GooglePlayServicesAvailable);
                        // The ID and the tracking flag are added only when an ID was obtained.
                        if (advertisingIdData.m_AdvertisingId != null)
                        {
                            json.put(ADVERTISING_ID_KEY, advertisingIdData.m_AdvertisingId);
                            json.put(IS_LIMIT_AD_TRACKING_ENABLED_KEY, advertisingIdData.m_IsLimitAdTrackingEnabled);
                        }
                    }
                    else
                    {
                        json.put(ERROR_KEY, advertisingIdData.m_Error);
                    }
                    
                    jsonString = json.toString();
                }
                catch (Exception e)
                {
                    // Used if building the JSON fails, so the callback still receives valid JSON.
                    jsonString = "{\"error\":\"Unknown Error\"}";
                }
                
                // Call the Unity callback
                UnityPlayer.UnitySendMessage(UNITY_MESSAGE_LISTENER_NAME, ON_GET_ADVERTISING_ID_CALLBACK, jsonString);
            }
        }
    }
}
