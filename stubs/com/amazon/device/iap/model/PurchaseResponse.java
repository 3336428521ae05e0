// Stand-in for the Amazon in-app purchasing SDK's PurchaseResponse: nothing can be bought.
package com.amazon.device.iap.model;

public final class PurchaseResponse extends Response {
	public PurchaseResponse(RequestId requestId) {
		super(requestId, "FAILED");
	}
}
