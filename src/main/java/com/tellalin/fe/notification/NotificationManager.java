/*
 * Posts notifications through the system notification service from one lazily created instance.
 * init must store a context before getInstance first runs, since both the title field and the
 * constructor read it. Each showNotification call takes the next id from a static counter and
 * returns it, so the caller can later pass it to disappearNotification.
 */
package com.tellalin.fe.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.tellalin.fe.R;

public class NotificationManager {

	private static NotificationManager _singleInstance;
	private static android.app.NotificationManager notificationManager;

	int icon = R.drawable.ic_launcher;
	/**
	 * Field initializers run before the constructor body, so appContext must already be set by the
	 * time this line runs.
	 */
	String title = appContext.getString(R.string.app_name);

	private static Context appContext;
	private static int nid;

	private NotificationManager() throws IllegalStateException {
		if (appContext == null) {
			throw new IllegalStateException("initialize app context at first!");
		}
		notificationManager = (android.app.NotificationManager) appContext
				.getApplicationContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
	}
	
	public static void init(Context applicationContext){
		appContext = applicationContext;
	}
	
	public static NotificationManager getInstance(){
		if(_singleInstance == null){
			synchronized (NotificationManager.class) {
				if(_singleInstance == null){
					_singleInstance = new NotificationManager();
				}
			}
		}
		return _singleInstance;
	}

	public int showNotification(String msg, @Nullable PendingIntent pendingIntent) {
		// The counter starts at 0, so the first id is 1 and later calls get 2, 3 and so on.
		nid++;

		Notification.Builder notificationbuild = new Notification.Builder(
				appContext).setSmallIcon(icon)
				.setWhen(System.currentTimeMillis()).setContentText(msg)
				.setContentTitle(title)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setSound(
						Uri.parse("android.resource://"
								+ appContext.getPackageName() + "/"
								+ R.raw.ring)).setAutoCancel(true)
				.setTicker(msg);
		
		if(pendingIntent != null){
			notificationbuild.setContentIntent(pendingIntent);
		}
		
		notificationManager.notify(nid, notificationbuild.build());

		return nid;
	}

	public void disappearNotification(int nid) {
		notificationManager.cancel(nid);
	}

}
