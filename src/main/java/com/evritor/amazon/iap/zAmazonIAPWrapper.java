/*
 * Bridges the Amazon in-app purchasing service to Unity through a lazily created singleton. The
 * public methods only start asynchronous requests; the service answers through the
 * PurchasingListener callbacks, each of which serializes the response to JSON and sends it to the
 * Unity object named zAmazonIAPWrapper on the UI thread. Logging is off until EnableLogging(true)
 * is called.
 */
package com.evritor.amazon.iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class zAmazonIAPWrapper implements PurchasingListener {
	
	// Message and class for Unity messaging.
	private static final String UNITY_WRAPPER_CLASS_NAME = "zAmazonIAPWrapper";
	/**
	 * These method names must match the receiving methods on the Unity object, as each callback
	 * below sends exactly one of them.
	 */
	private static final String UNITY_MESSAGE_GET_PRODUCT_DATA_RESPONSE = "OnGetProductDataResponse";
	private static final String UNITY_MESSAGE_GET_PURCHASE_RESPONSE = "OnPurchaseResponse";
	private static final String UNITY_MESSAGE_GET_PURCHASE_UPDATES_RESPONSE = "OnGetPurchaseUpdatesResponse";
	private static final String UNITY_MESSAGE_GET_USER_DATA_RESPONSE = "OnGetUserDataResponse";
	
	// Log tag.
    private static final String TAG = "zAmazonIAPWrapper";
    
    // Singleton.
    private static zAmazonIAPWrapper m_Instance;
    
    // Logging option.
    private boolean m_bEnableLogging = false;
    
	// Constructor.
	private zAmazonIAPWrapper() {
		// Registers with the current Unity activity, so instance() must first be called once that
		// activity exists. The sandbox line below is logged only if logging is enabled, and the
		// flag is still false while the constructor runs.
		PurchasingService.registerListener(UnityPlayer.currentActivity, this);
		LogInfo("IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);
	}
	
	public static zAmazonIAPWrapper instance() {
		if (m_Instance == null) {
			m_Instance = new zAmazonIAPWrapper();
		}
		return m_Instance;
	}
	
	/*
	 * Public APIs
	 */
	public void EnableLogging(boolean bFlag) {
		m_bEnableLogging = bFlag;
	}
    public void GetProductData(String[] aSKUs) {
    	// Create the set of SKUs.
    	Set<String> productSkus = new HashSet<String>(Arrays.asList(aSKUs));
    	// Initiate product data retrieval.
    	PurchasingService.getProductData(productSkus);
    }
    public void GetPurchaseUpdates(boolean bResetOffset) {
    	// Passed straight to the service; with true the purchasing API restarts from the beginning
    	// of the user's purchase history instead of continuing from the last returned offset.
    	PurchasingService.getPurchaseUpdates(bResetOffset);
    }
    public void GetUserData() {
    	PurchasingService.getUserData();
    }
    public void NotifyFulfillment(String aRequestId) {
    	// Every call reports FULFILLED; this wrapper offers no way to report any other outcome.
    	PurchasingService.notifyFulfillment(aRequestId, FulfillmentResult.FULFILLED);
    }
    public void Purchase(String aSKU) {
    	PurchasingService.purchase(aSKU);
    }
    
	/*
	 * Private APIs
	 */
	private void LogInfo(String aMessage) {
    	if (m_bEnableLogging) {
    		Log.i(TAG, aMessage);
    	}
    }
	private void LogError(String aMessage) {
    	if (m_bEnableLogging) {
    		Log.e(TAG, aMessage);
    	}
    }
	/**
	 * The send is posted to the UI thread, so the log line below runs right away, possibly before
	 * Unity receives the message.
	 */
	private void UnitySendMessage(final String aMethodName, final String aMessage) {
		// Use on the UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(UNITY_WRAPPER_CLASS_NAME, aMethodName, aMessage);
			}
		});
		
		LogInfo("UnitySendMessage(" + aMethodName + ", " + aMessage + ")");
	}
	
	/*
	 * PurchasingListener
	 */
	@Override
    public void onProductDataResponse(ProductDataResponse aProductDataResponse) {
    	LogInfo("ProductDataResponse: " + aProductDataResponse.toString());
    	
    	// If toJSON or toString throws, Unity still gets the same message with an empty string, so
    	// each response yields one message; the other three callbacks follow the same pattern.
    	try {
    		UnitySendMessage(UNITY_MESSAGE_GET_PRODUCT_DATA_RESPONSE, aProductDataResponse.toJSON().toString());
    	} catch (Exception e) {
    		UnitySendMessage(UNITY_MESSAGE_GET_PRODUCT_DATA_RESPONSE, "");
    	}
    }
	@Override
    public void onPurchaseResponse(PurchaseResponse aPurchaseResponse) {
    	LogInfo("PurchaseResponse: " + aPurchaseResponse.toString());
    	
    	try {
    		UnitySendMessage(UNITY_MESSAGE_GET_PURCHASE_RESPONSE, aPurchaseResponse.toJSON().toString());
    	} catch (Exception e) {
    		UnitySendMessage(UNITY_MESSAGE_GET_PURCHASE_RESPONSE, "");
    	}
    }
	@Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse aPurchaseUpdatesResponse) {
    	LogInfo("PurchaseUpdatesResponse: " + aPurchaseUpdatesResponse.toString());
    	
    	try {
    		UnitySendMessage(UNITY_MESSAGE_GET_PURCHASE_UPDATES_RESPONSE, aPurchaseUpdatesResponse.toJSON().toString());
    	} catch (Exception e) {
    		UnitySendMessage(UNITY_MESSAGE_GET_PURCHASE_UPDATES_RESPONSE, "");
    	}
    }
	@Override
    public void onUserDataResponse(UserDataResponse aUserDataResponse) {
    	LogInfo("UserDataResponse: " + aUserDataResponse.toString());
    	
    	try {
    		UnitySendMessage(UNITY_MESSAGE_GET_USER_DATA_RESPONSE, aUserDataResponse.toJSON().toString());
    	} catch (Exception e) {
    		UnitySendMessage(UNITY_MESSAGE_GET_USER_DATA_RESPONSE, "");
    	}
    }
}
