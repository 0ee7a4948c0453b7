/*
 * Handles each start intent on the IntentService worker thread, so the blocking token fetch and
 * the post stay off the main thread. It posts the token together with the executive id, then
 * writes to default shared preferences whether that worked. The broadcast goes out after the try
 * block, so it follows both outcomes.
 */
package com.tellalin.fe.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.tellalin.fe.utils.CommonUtils;
import com.tellalin.fe.utils.TellalinConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets this install's push token and registers it with the backend for the signed-in field
 * executive. Whatever happens, it broadcasts REGISTRATION_COMPLETE; SENT_TOKEN_TO_SERVER tells
 * whether the token reached the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // An exception from the token fetch or from the post lands in the catch and stores
            // false, so a failed attempt overwrites an earlier success.
            String token = InstanceID.getInstance(this).getToken(getPackageName(),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("fe_id", CommonUtils.getFeID());
            CommonUtils.post(CommonUtils.SERVER_URL, params);
            sharedPreferences.edit().putBoolean(TellalinConstant.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(TellalinConstant.SENT_TOKEN_TO_SERVER, false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TellalinConstant.REGISTRATION_COMPLETE));
    }
}
