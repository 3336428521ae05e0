/*
 * Drives the static Bridge and PermissionsManager calls against the activity that LaunchedGame
 * launches. Their effects are checked in Robolectric's shadows of settings, the package manager,
 * broadcasts, services and permission requests. Each test starts from a fresh launch, so the audio
 * listener and the keep-alive intent begin reset. Broadcast checks idle the main looper first,
 * because queued broadcasts are only delivered then. The keep-alive checks start the service by
 * hand from its recorded start intent, because starting a service in Robolectric only records the
 * intent.
 */
package com.evritor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

/** Device id and meta-data, headset state, keep-alive service, media scan, permissions. */
public class BridgeTest extends LaunchedGame {

	@Test
	public void deviceIdAndMetaData() throws Exception {
		// Writing ANDROID_ID into secure settings lets the test expect that exact value back.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", Bridge.GetAndroidID());

		Bundle metaData = new Bundle();
		metaData.putString("store", "amazon");
		// The package's application info is edited in place, so the lookup sees the store key; a
		// key absent from the bundle must give null rather than an empty string.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("amazon", Bridge.GetAppMetaDataString("store"));
		assertNull(Bridge.GetAppMetaDataString("missing"));
	}

	@Test
	public void headsetStateFollowsPlugBroadcastsWhileListening() {
		// The receiver listens only between StartAudioListener and StopAudioListener; the looper
		// is idled so the queued broadcast is delivered before the state is read.
		Bridge.StartAudioListener();
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		runMainLooperFor(0);
		assertEquals(1, Bridge.GetCurrentAudioState());

		// Once stopped, an unplug broadcast changes nothing: the state stays at the last value
		// received, 1, instead of dropping to 0.
		Bridge.StopAudioListener();
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		runMainLooperFor(0);
		assertEquals(1, Bridge.GetCurrentAudioState());
	}

	@Test
	public void keepAliveServiceRunsInTheForeground() throws Exception {
		// Starting only records the intent, which must name KeepAliveService.
		Bridge.StartKeepAliveService("Downloading", "Keep playing", "hs__chat_bubble_admin", null);
		ShadowApplication application = shadowOf(activity.getApplication());
		Intent started = application.getNextStartedService();
		assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());

		ShadowService service = startedKeepAliveService(started);
		// The service must go to the foreground with notification id 8657, the given title and
		// text, and a notification the user cannot clear.
		assertEquals(8657, service.getLastForegroundNotificationId());
		Notification notification = service.getLastForegroundNotification();
		assertEquals("Downloading", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Keep playing", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);

		// StopKeepAliveService must stop the very intent that was started.
		Bridge.StopKeepAliveService();
		assertEquals(started, application.getNextStoppedService());
	}

	@Test
	public void keepAliveServiceWithAnUnknownIconStillHasASmallIcon() throws Exception {
		// An icon name that matches no drawable must still leave the foreground notification with
		// some small icon.
		Bridge.StartKeepAliveService("Downloading", "Keep playing", "no_such_icon", null);
		ShadowService service = startedKeepAliveService(shadowOf(activity.getApplication()).getNextStartedService());
		assertNotNull(service.getLastForegroundNotification().getSmallIcon());
	}

	/**
	 * Creates the service from the recorded intent and runs onStartCommand with flags 0 and start
	 * id 1. The foreground notification can appear after that returns, so this polls every 50 ms
	 * for at most 100 tries (about five seconds) and returns the shadow either way.
	 */
	private static ShadowService startedKeepAliveService(Intent started) throws InterruptedException {
		ShadowService service = shadowOf(Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get());
		for (int i = 0; i < 100 && service.getLastForegroundNotification() == null; i++) {
			Thread.sleep(50);
		}
		return service;
	}

	@Test
	public void mediaScanRequestAndCacheDir() {
		assertNull(Bridge.RunDummyMediaScannerIntent("/sdcard/shot.png"));
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/shot.png", scan.getDataString());

		// The cache path must equal the activity's own external cache directory.
		assertEquals(activity.getExternalCacheDir().getPath(), Bridge.GetExternalCacheDir());
	}

	@Test
	public void permissionsAreCheckedRequestedAndAnswered() {
		// Robolectric starts with permissions ungranted, so the check turns true only after
		// grantPermissions.
		assertFalse(PermissionsManager.CheckAndroidPermission(Manifest.permission.CAMERA));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(PermissionsManager.CheckAndroidPermission(Manifest.permission.CAMERA));

		// The rationale answer comes from the package manager shadow, false until it is set for
		// RECORD_AUDIO.
		assertFalse(PermissionsManager.ShouldShowAndroidRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		assertTrue(PermissionsManager.ShouldShowAndroidRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));

		// Request code 7 must reach the activity's request unchanged, with a one-element
		// permission array.
		PermissionsManager.RequestAndroidPermission(Manifest.permission.RECORD_AUDIO, 7);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, request.requestedPermissions);

		// Passing the result back through the activity must send one message to
		// ZAndroidPermissionsManager.OnPermissionResult, with an empty payload.
		activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("ZAndroidPermissionsManager.OnPermissionResult()", unityMessages().get(0));
	}
}
