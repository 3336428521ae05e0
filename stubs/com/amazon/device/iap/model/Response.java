// Part of the Amazon in-app purchasing stand-in: what every response holds, its request id and
// status, and its JSON form.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

abstract class Response {
	private final RequestId requestId;
	private final String requestStatus;

	Response(RequestId requestId, String requestStatus) {
		this.requestId = requestId;
		this.requestStatus = requestStatus;
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("requestId", requestId.toString()).put("requestStatus", requestStatus);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + requestId + ", " + requestStatus + ")";
	}
}
