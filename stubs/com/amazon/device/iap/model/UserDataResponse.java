// Stand-in for the Amazon in-app purchasing SDK's UserDataResponse: there is no store account.
package com.amazon.device.iap.model;

public final class UserDataResponse extends Response {
	public UserDataResponse(RequestId requestId) {
		super(requestId, "FAILED");
	}
}
