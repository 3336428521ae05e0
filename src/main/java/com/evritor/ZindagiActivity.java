/*
 * Hosts the Unity player and wires platform services around it. It starts the push SDK and
 * registers itself as a push listener, turning each message into a system notification whose tap
 * starts ClickReceiver with the message's url and ids. Activity results go to the billing wrapper
 * first and, unless it consumes them, to the game-services client a second later. onDestroy
 * removes the account and push listeners that onCreate adds.
 */
package com.evritor;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.abc.abc.ClickReceiver;
import com.abc.abc.ListenerManager;
import com.abc.abc.PushDemoReceiver;
import com.abc.abc.PushModel;
import com.abc.abc.WindowView;
import com.abc.abc.util.Util;
import com.igexin.sdk.PushManager;
import com.unity3d.player.UnityPlayerActivity;
import com.evritor.gpg.core.ClientManager;
import com.evritor.iab.zGoogleIABWrapper;

@SuppressLint("NewApi")
public class ZindagiActivity extends UnityPlayerActivity implements PushDemoReceiver.NotificationListener {
	private static final String TAG = "ZindagiActivity";
	
	public static WindowView windowView;	
	
	private static ZindagiActivity instance = null;

	AccountsUpdateListener m_pAccountsUpdateListener = null;
	public void setView() {
		PushManager.getInstance().initialize(this.getApplicationContext());
	windowView=new WindowView(this);
	}
	
	public void showNotification(String title,String content,String srcurl,String subtype,PushModel pm)
	{
		
		NotificationManager notificationManager=(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder notificationbuilder=new Notification.Builder(this);
		Intent intent=new Intent(this,ClickReceiver.class);
		intent.putExtra("url", srcurl);
		intent.putExtra("getTaskid", pm.getTaskid());
		intent.putExtra("getMessageid", pm.getMessageid());
		// Request code 0 on every call; FLAG_UPDATE_CURRENT puts this message's extras into the
		// existing PendingIntent.
		PendingIntent pendingIntent=PendingIntent.getActivity(this,0,intent , PendingIntent.FLAG_UPDATE_CURRENT);
		notificationbuilder.setContentIntent(pendingIntent)
		.setSmallIcon(com.facebook.R.drawable.hs__chat_bubble_admin)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setContentTitle(title)
		.setContentText(content);
		Notification notification=notificationbuilder.getNotification();
		notification.defaults=Notification.DEFAULT_SOUND;
		// When both conditions hold, no feedback is sent and nothing is shown; the && means
		// subtype is only read when that package is installed.
		if(Util.checkApkExist(this, "com.m4399.gamecenter")&&subtype.equals("box"))
		{
			
		}
		else
		{
			   PushManager.getInstance().sendFeedbackMessage(this, pm.getTaskid(), pm.getMessageid(), 90002);
			   // A fixed id means a newer notification replaces one still on screen, and with
			   // request code 0 above, its tap intent also carries the newest extras.
			   notificationManager.notify(110, notification);
		}
	 
	}
	
	private void registNotification() {
		// The contains check keeps one entry per activity, so a message is not shown twice for the
		// same instance.
		if (!ListenerManager.notificationListener.contains(this)) {
			ListenerManager.notificationListener.add(this);
		}
	}

	@Override
	public void onNotificationReceive(String title, String content,String srcurl,String subtype,PushModel pm) {
		showNotification(title,content,srcurl,subtype,pm);
	}

	public static ZindagiActivity GetInstance() {
		return instance;
	}
	
	@Override
	protected void onActivityResult(final int arRequest, final int arResult, final Intent arData) {
		
		try {
			try {
				// A result the billing wrapper consumes returns here, so super.onActivityResult is
				// skipped for it.
				if (zGoogleIABWrapper.instance().HandleActivityResult(arRequest, arResult, arData)) {
					return;
				}
								
				if (ClientManager.isStarted()) {
					// Handler() binds to the main thread's looper, so the game-services client
					// gets the result there after a 1000 ms delay, after this method has returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ClientManager.GetInstance().handleActivityResult(arRequest, arResult, arData);
						}
					}, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "onActivityResult. Error: " + e.getMessage());
			}
			
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, "onActivityResult NoClassDefFoundError: " + e.getMessage());
		}
		
		super.onActivityResult(arRequest, arResult, arData);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Push setup and listener registration run before super.onCreate; instance is set only
		// after it, so GetInstance stays null until then.
		setView();
		registNotification();
		super.onCreate(savedInstanceState);
		instance = this;
		m_pAccountsUpdateListener = new AccountsUpdateListener();
		// A null handler delivers callbacks on the main thread, and false skips an immediate
		// callback with the current accounts.
		AccountManager.get(this).addOnAccountsUpdatedListener(m_pAccountsUpdateListener, null, false);
		Notifications.checkNotificationLaunch(this.getIntent());
	}
	
	@Override
	protected void onDestroy() {
		AccountManager.get(this).removeOnAccountsUpdatedListener(m_pAccountsUpdateListener);
		ListenerManager.notificationListener.remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is checked directly; getIntent() still returns the launch intent because
		// setIntent is not called.
		Notifications.checkNotificationLaunch(intent);
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionsManager.HandlePermissionResult(requestCode, permissions, grantResults);
	}
	
	
}
