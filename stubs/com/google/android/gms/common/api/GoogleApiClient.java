// Stand-in for Google Play services' GoogleApiClient: it connects on a Google account of the
// device (the one named to the builder, else the first), and fails when the services or the
// account are missing.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects on a device Google account chosen by the builder, telling its callbacks or failure
 * listeners; isConnected and getAccountName read that account.
 */
public class GoogleApiClient {
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private String accountName;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Ignored, unlike the library, which records each added API.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			this.accountName = accountName;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private String connectedAccountName;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Listeners run inside connect itself, unlike the library, which connects asynchronously and
	 * calls back later.
	 */
	public void connect() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(builder.context);
		if (status != ConnectionResult.SUCCESS) {
			fail(new ConnectionResult(status, null));
			return;
		}
		for (Account account : AccountManager.get(builder.context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (builder.accountName == null || builder.accountName.equals(account.name)) {
				connectedAccountName = account.name;
				for (ConnectionCallbacks callbacks : builder.callbacks) {
					callbacks.onConnected(null);
				}
				return;
			}
		}
		Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
				.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { GOOGLE_ACCOUNT_TYPE });
		fail(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
	}

	private void fail(ConnectionResult result) {
		for (OnConnectionFailedListener listener : builder.failedListeners) {
			listener.onConnectionFailed(result);
		}
	}

	public void disconnect() {
		connectedAccountName = null;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return connectedAccountName != null;
	}

	/** The account the client is connected on, null when it is not connected. */
	public String getAccountName() {
		return connectedAccountName;
	}
}
