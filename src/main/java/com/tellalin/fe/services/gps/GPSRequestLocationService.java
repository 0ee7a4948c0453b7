/*
 * A foreground service that stamps queued status logs with the latest GPS fix and then prompts the
 * sync thread to send them. onCreate starts a background HandlerThread, looks up the GPS and
 * pusher singletons and enters the foreground. Each onStartCommand posts one message to that
 * thread. The handler takes every log still lacking a location, writes latitude, longitude and
 * accuracy into it, saves it, and wakes ServerUpdatePusher if it has been initialized. A static
 * flag records whether the service is running, between onCreate and onDestroy.
 */
package com.tellalin.fe.services.gps;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.tellalin.fe.R;
import com.tellalin.fe.activity.SplashActivity;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.orm.QueueSingleton;
import com.tellalin.fe.orm.model.Log;
import com.tellalin.fe.sync.ServerUpdatePusher;

import java.util.List;

public class GPSRequestLocationService extends Service {

    /**
     * Static and volatile so that other components can check through isStarted() whether the
     * service is live. It is set true at the end of onCreate and false in onDestroy.
     */
    private static volatile boolean isStarted = false;
    private GPSRequestLocationHandler requestLocationHandler;
    private HandlerThread handlerThread;
    private GPSFetcherSingleton gpsFetcherSingleton;
    private ServerUpdatePusher serverUpdatePusher;

    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * onCreate has already built requestLocationHandler, so each start request only queues a
     * message and returns at once. START_NOT_STICKY tells the system not to recreate the service
     * on its own after it has been killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = requestLocationHandler.obtainMessage();
        msg.arg1 = startId;
        requestLocationHandler.sendMessage(msg);
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * startForeground needs this notification. Tapping it opens SplashActivity through a
     * PendingIntent with request code 0 and no flags.
     */
    private Notification getForeGroundServiceNotification() {
        Notification notification = null;
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.app);
        notificationBuilder.setTicker("Tellalin Rider is running");
        notificationBuilder.setWhen(System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notificationBuilder.setContentIntent(pendIntent);
        notificationBuilder.setContentInfo(this.getText(R.string.app_name));
        notification = notificationBuilder.build();
        return notification;
    }

    @Override
    public void onCreate() {
        // The background priority keeps queue reads and writes off the main thread, and every
        // message is handled one at a time on this thread's looper.
        handlerThread = new HandlerThread("GPSLocationPendingIntenthandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        requestLocationHandler = new GPSRequestLocationHandler(handlerThread.getLooper());
        gpsFetcherSingleton = GPSFetcherSingleton.getInstance();
        serverUpdatePusher = ServerUpdatePusher.getInstance();
        // The notification id 999 identifies the ongoing notification, and any later update to it
        // would have to use the same id.
        startForeground(999, getForeGroundServiceNotification());
        isStarted = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the background thread, and messages that have not yet been
        // handled are dropped.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        isStarted = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }


    /**
     * Runs on handlerThread's looper, so handleMessage never blocks the main thread.
     */
    class GPSRequestLocationHandler extends Handler {
        private GPSRequestLocationHandler(Looper looper) {
            super(looper);
        }

        /**
         * These fields are reused by every message and cleared at the start of each one, so values
         * from an earlier fix never reach a log.
         */
        String lat = "";
        String lng = "";
        String accuracy = "";

        @Override
        public void handleMessage(Message msg) {
            // Reads the pending logs before the location is read, so logs queued after this peek
            // wait for the next start request.
            List<Log> loglist = QueueSingleton.getInstance().peekAllLocationNotSet();
            //reset location values
            accuracy = lat = lng = "";

            if (gpsFetcherSingleton.getLocation() != null) {
                lat = String.valueOf(gpsFetcherSingleton.getLocation().getLatitude());
                lng = String.valueOf(gpsFetcherSingleton.getLocation().getLongitude());
                accuracy = String.valueOf(gpsFetcherSingleton.getLocation().getAccuracy());
            } else {
                // With no fix, all three values become "-0.9", the same value ServerUpdatePusher
                // uses when it has no location. A log stamped this way still counts as having
                // location data.
                accuracy = lat = lng = String.valueOf(-0.9d);
            }

            // Saving each log moves it out of the not-set set and into what
            // ServerUpdatePusher.sendToServer peeks for.
            for (Log log : loglist) {
                log.longitude = lng;
                log.latitude = lat;
                log.accuracy = accuracy;
                QueueSingleton.getInstance().saveOrUpdateLog(log);
            }
            // Without init, the pusher has no application context, so it is woken only after init.
            // wakeUpSync interrupts its sleep so that the newly stamped logs go out without
            // waiting for the end of its interval.
            if (ServerUpdatePusher.isInitialized()) {
                serverUpdatePusher.wakeUpSync();
            }
        }
    }


}
