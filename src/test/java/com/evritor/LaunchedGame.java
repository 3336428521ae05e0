/*
 * Each test class extends this base, so every @Before resets the shared statics and then builds
 * one activity through create, start and resume. The helpers read Unity messages back in the order
 * they were sent, fake installed packages and advance the main looper.
 */
package com.evritor;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.abc.abc.ListenerManager;
import com.evritor.gpg.core.ClientManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Launches ZindagiActivity as Android does, after resetting the static state that outlives a test,
 * and reads what the game was sent through UnityPlayer.UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedGame {
	protected ActivityController<ZindagiActivity> controller;
	protected ZindagiActivity activity;

	@Before
	public void launch() throws Exception {
		// Cleared before the launch because launching adds the activity to this list; a listener
		// left from an earlier test would still get push messages.
		ListenerManager.notificationListener.clear();
		// The ClientManager singleton and its started flag are private, hence reflection; clearing
		// them makes each test see Play Games as not yet started.
		setStatic(ClientManager.class, "instance", null);
		setStatic(ClientManager.class, "ms_bIsStarted", false);
		Bridge.mKeepAliveServiceIntent = null;
		controller = Robolectric.buildActivity(ZindagiActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Sets a static field by name, even a private one; the null receiver works only for static
	 * fields, and a wrong name throws NoSuchFieldException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Each message sent to Unity so far, as "object.method(message)". */
	protected static List<String> unityMessages() {
		// ShadowLog keeps entries in order, so index 0 is the first message sent.
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** The messages sent to Unity's object.method, by their payload. */
	protected static List<String> unityPayloads(String objectAndMethod) {
		// For example, with objectAndMethod a.b the entry a.b(xyz) yields xyz; the closing
		// parenthesis goes by dropping the last character.
		return unityMessages().stream().filter(m -> m.startsWith(objectAndMethod + "("))
				.map(m -> m.substring(objectAndMethod.length() + 1, m.length() - 1)).collect(Collectors.toList());
	}

	/**
	 * A bare package with application info is enough for lookups by name, such as
	 * Util.checkApkExist, to find it.
	 */
	protected static void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Runs the main looper tasks due within the given time; 0 runs only what is already due, such
	 * as queued broadcasts.
	 */
	protected static void runMainLooperFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
