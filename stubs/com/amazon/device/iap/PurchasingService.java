// Stand-in for the Amazon in-app purchasing SDK's PurchasingService: the store is a billing
// service that cannot be had here, so it answers unpaid. Each request gets its own RequestId, and
// its answer reaches the registered listener later on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;
import java.util.function.Consumer;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;

	private static PurchasingListener listener;

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	/** No store account: the answer is FAILED. */
	public static RequestId getUserData() {
		RequestId requestId = new RequestId();
		answer(target -> target.onUserDataResponse(new UserDataResponse(requestId)));
		return requestId;
	}

	/** Every SKU asked for is unavailable. */
	public static RequestId getProductData(Set<String> skus) {
		RequestId requestId = new RequestId();
		answer(target -> target.onProductDataResponse(new ProductDataResponse(requestId, skus)));
		return requestId;
	}

	/** Nothing can be bought: the answer is FAILED. */
	public static RequestId purchase(String sku) {
		RequestId requestId = new RequestId();
		answer(target -> target.onPurchaseResponse(new PurchaseResponse(requestId)));
		return requestId;
	}

	/** Nothing was bought: no receipts. */
	public static RequestId getPurchaseUpdates(boolean reset) {
		RequestId requestId = new RequestId();
		answer(target -> target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId)));
		return requestId;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.i("PurchasingService", "notifyFulfillment " + receiptId + " " + result);
	}

	private static void answer(Consumer<PurchasingListener> delivery) {
		final PurchasingListener target = listener;
		new Handler(Looper.getMainLooper()).post(() -> delivery.accept(target));
	}
}
