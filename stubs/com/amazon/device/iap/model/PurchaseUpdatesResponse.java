// Stand-in for the Amazon in-app purchasing SDK's PurchaseUpdatesResponse: nothing was bought.
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseUpdatesResponse extends Response {
	public PurchaseUpdatesResponse(RequestId requestId) {
		super(requestId, "SUCCESSFUL");
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return super.toJSON().put("receipts", new JSONArray()).put("hasMore", false);
	}
}
