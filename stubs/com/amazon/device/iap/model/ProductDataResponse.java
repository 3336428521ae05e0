// Stand-in for the Amazon in-app purchasing SDK's ProductDataResponse: every SKU asked for is
// unavailable.
package com.amazon.device.iap.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public final class ProductDataResponse extends Response {
	private final Set<String> unavailableSkus;

	public ProductDataResponse(RequestId requestId, Set<String> unavailableSkus) {
		super(requestId, "SUCCESSFUL");
		this.unavailableSkus = unavailableSkus;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return super.toJSON().put("productData", new JSONObject()).put("unavailableSkus", new JSONArray(unavailableSkus));
	}
}
