package com.abc.abc;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners that PushDemoReceiver hands each push message to.
 */
public class ListenerManager {
	public static List<PushDemoReceiver.NotificationListener> notificationListener = new ArrayList<PushDemoReceiver.NotificationListener>();
}
