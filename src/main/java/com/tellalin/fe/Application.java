/*
 * When the process starts, runs a StoreLogcat thread in the background and initializes the
 * app-wide singletons and ActiveAndroid with the application context. It then marks startup as
 * finished twice: in the static init flag and, under PF_INIT, in the default shared preferences.
 */
package com.tellalin.fe;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.notification.NotificationManager;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.sync.ServerUpdatePusher;
import com.tellalin.fe.test.StoreLogcat;

public class Application extends android.app.Application {

    /**
     * Stays true until onCreate has returned from every initialization call.
     */
    public static boolean init = true;
    public static final String PF_INIT = "pf_init";

    public void onCreate() {
        super.onCreate();
        new Thread(new StoreLogcat()).start();
        Context context = getApplicationContext();
        // Initialize the singletons
        GPSFetcherSingleton.init(context);
        ActiveAndroid.initialize(context);
        ServerUpdatePusher.init(context);
        NotificationManager.init(context);
        PreferenceManager.init(context);

        init = false;
        SharedPreferences preferenceManager =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes the preference in the background, so the in-memory flag above is updated
        // before the stored value.
        preferenceManager.edit().putBoolean(PF_INIT, false).apply();
    }
}
