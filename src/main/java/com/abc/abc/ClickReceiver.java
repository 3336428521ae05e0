package com.abc.abc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Started by a tap on a push notification: opens the message's url, when it has one, and finishes.
 */
public class ClickReceiver extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		finish();
	}
}
