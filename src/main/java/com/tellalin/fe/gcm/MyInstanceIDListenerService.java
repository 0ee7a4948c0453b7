/*
 * Starts RegistrationIntentService when Instance ID reports a token refresh, but only once the
 * default shared preference pf_init is true; while it is false (its default) the refresh is
 * ignored.
 */
package com.tellalin.fe.gcm;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG="MyInstanceIDLS";
    @Override
    public void onTokenRefresh() {
         boolean init = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pf_init", false);
         if(init) {
             Intent intent = new Intent(this, RegistrationIntentService.class);
             startService(intent);
         }
    }


}
