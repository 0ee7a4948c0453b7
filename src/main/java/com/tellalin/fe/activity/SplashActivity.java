/*
 * Shows the splash layout and then decides how to reach LoginActivity. If the static
 * Application.init flag is already true, a handler posts handlerRun to open the login screen after
 * SPLASH_DISPLAY_LENGTH ms. Otherwise it checks in turn for GPS hardware, Play services and
 * location settings, and each check can end the splash early. The settings check is started on a
 * new thread, and its ResultCallback either opens the login screen, shows the system resolution
 * dialog, or closes the app. The dialog's answer comes back through onActivityResult under
 * REQUEST_CHECK_SETTINGS.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.tellalin.fe.Application;
import com.tellalin.fe.R;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.gps.LocationFetcher;
import com.tellalin.fe.retrofit.api.ApiClient;

public class SplashActivity extends Activity {

    /**
     * Passed to the Play services error dialog in checkPlayServices. onActivityResult has no case
     * for it, so that dialog's result is ignored.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Must match the code given to startResolutionForResult, because onActivityResult handles the
     * settings dialog's answer only under this value.
     */
    private final int REQUEST_CHECK_SETTINGS = 17895697;
    /**
     * Milliseconds the splash stays up on the Application.init path before handlerRun fires.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    private Handler handler;
    /**
     * Built in a field initializer, so it receives the activity before onCreate has run. In this
     * class it is used only for the hasGPSDevice check.
     */
    LocationFetcher locationFetcher = new LocationFetcher(this);

    ApiClient obj_api = ApiClient.getInstance();

    /**
     * Posted only on the Application.init path. Both onBackPressed and onDestroy remove it, so a
     * splash that is already gone never starts the login screen.
     */
    private Runnable handlerRun = new Runnable() {
        @Override
        public void run() {
            // Open the login screen and close the splash.
            Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
            SplashActivity.this.startActivity(mainIntent);
            SplashActivity.this.finish();
        };
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity. Removing the callback stops the pending
        // runnable from still opening LoginActivity after the user has left.
        if (handler != null) handler.removeCallbacks(handlerRun);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed within the delay, as on rotation, leaves the opening to its successor.
        if (handler != null) handler.removeCallbacks(handlerRun);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);

        // Application.init is static, so it lasts only as long as the process. The pf_init
        // preference written below is not read here, and a fresh process runs the full checks
        // again.
        if (Application.init) {
            // Created on the UI thread in onCreate, so handlerRun runs on the main looper, where
            // starting an activity is allowed.
            handler = new Handler();
            handler.postDelayed(handlerRun, SPLASH_DISPLAY_LENGTH);
        } else {

            boolean deviceHasGps = locationFetcher.hasGPSDevice(this);
            if (!deviceHasGps) {
                // Not cancelable, so the only way out is OK. OK calls finish() on an activity that
                // is already finishing.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Sorry your device does not have GPS")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                SplashActivity.this.finish();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
                // finish() only marks the activity for closing, so onCreate returns here, before
                // the Play services and settings checks below.
                finish();
                return;
            }
            // On failure, checkPlayServices has either shown the error dialog or finished the
            // activity. Either way, no settings check is made.
            if (!checkPlayServices()) {
                return;
            }

            // The thread only builds the request and registers the callback, then ends. The
            // callback, not this thread, decides what happens next.
            new Thread() {
                @Override
                public void run() {
                    final Context context = getApplicationContext();
                    // Asks for high-accuracy location. setAlwaysShow(true) marks location as
                    // required for going on.
                    final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                            .setAlwaysShow(true);

                    final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(GPSFetcherSingleton.getInstance().getGoogleApiClient(), builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // All location settings are satisfied. The client can handle the callbacks at this point.
                                    Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                                    SplashActivity.this.startActivity(mainIntent);
                                    SharedPreferences sharedPreferences = PreferenceManager
                                            .getDefaultSharedPreferences(context);

                                    sharedPreferences.edit().putBoolean("pf_init", true).apply();

                                    // Only this branch sets Application.init. The
                                    // SETTINGS_CHANGE_UNAVAILABLE branch and onActivityResult's
                                    // RESULT_OK open the login screen but leave it false, so a
                                    // later splash in the same process repeats the checks.
                                    Application.init = true;
                                    SplashActivity.this.finish();
                                    break;
                                // Shows the system dialog for changing settings. The user's choice
                                // arrives in onActivityResult with REQUEST_CHECK_SETTINGS.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied, but we can take the device to a dialog to fix the relevant setting
                                    try {
                                        // Show the dialog by calling startResolutionForResult(), and check the result
                                        status.startResolutionForResult(SplashActivity.this, REQUEST_CHECK_SETTINGS);
                                    } catch (final IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                // The device cannot change its settings. The app still goes on to
                                // login and records pf_init, the same as on success but without
                                // setting Application.init.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    Intent mainIntent1 = new Intent(SplashActivity.this, LoginActivity.class);
                                    SplashActivity.this.startActivity(mainIntent1);
                                    SharedPreferences sharedPreferences1 = PreferenceManager
                                            .getDefaultSharedPreferences(context);

                                    sharedPreferences1.edit().putBoolean("pf_init", true).apply();

                                    SplashActivity.this.finish();
                                    break;
                                // Any other status closes the splash and then ends the whole
                                // process.
                                default:
                                    SplashActivity.this.finish();

                                    Process.killProcess(Process.myPid());
                                    break;

                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the settings dialog's request code is handled. Every other request code falls
        // through without action.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // Same steps as the SETTINGS_CHANGE_UNAVAILABLE branch: open login, write
                    // pf_init, close the splash.
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        final Context context = getApplicationContext();
                        Intent mainIntent1 = new Intent(this, LoginActivity.class);
                        this.startActivity(mainIntent1);
                        SharedPreferences sharedPreferences1 = PreferenceManager
                                .getDefaultSharedPreferences(context);

                        sharedPreferences1.edit().putBoolean("pf_init", true).apply();

                        this.finish();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        this.finish();

                        // Declining the settings change ends the app's process rather than staying
                        // on the splash.
                        Process.killProcess(Process.myPid());
                        break;
                    // Any other result code leaves the splash open with nothing scheduled.
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * If the user can fix Play services, the library's error dialog is shown; otherwise the splash
     * is closed. Returns true only when Play services are available, so that onCreate goes on to
     * the settings check.
     */
    private boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("AndroidHive GCM", "This device is not supported.");
                finish();
            }
        }
        return resultCode == ConnectionResult.SUCCESS;
    }
}
