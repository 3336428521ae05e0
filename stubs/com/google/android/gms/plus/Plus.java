// Stand-in for Google+ sign-in's Plus entry point: its API, and the name of the account a client
// is connected on.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Account AccountApi = new Account();

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}
	}
}
