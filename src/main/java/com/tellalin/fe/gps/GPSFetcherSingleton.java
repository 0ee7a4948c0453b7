/*
 * Keeps one Google Play services location client for the process and caches the latest
 * fused-location fix in a static field. init must be called with a context before the first
 * getInstance, whose constructor builds and connects the client. onConnected then requests
 * high-accuracy updates, onLocationChanged stores each fix, and getLocation returns it, or null
 * until the first fix arrives.
 */
package com.tellalin.fe.gps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GPSFetcherSingleton implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static volatile GPSFetcherSingleton _singleInstance;
    private static final String ERR_MSG = "Application Context is not set!! Please call GPSFetcherSingleton.init() with proper application context";
    /**
     * 50000 ms, so updates are requested about every 50 seconds.
     */
    public static final long UPDATE_INTERVAL = 50000; //in milliseconds
    public static LocationRequest LOCATION_REQUEST;
    private static Context appContext;
    private static Location location;
    private GoogleApiClient googleApiClient;
    private static boolean isGoogleClientConnected = false;

    private GPSFetcherSingleton() {
        // Without init, the first getInstance throws IllegalStateException and no instance is
        // kept, so a later call made after init can still succeed.
        if (appContext == null)
            throw new IllegalStateException(ERR_MSG);

        googleApiClient = new GoogleApiClient.Builder(appContext).
                addApi(LocationServices.API).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
    }

    /**
     * Only stores the context; calling it after the instance exists does not change the client
     * already built.
     */
    public static void init(Context applicationContext) {
        appContext = applicationContext;
    }


    public static GPSFetcherSingleton getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the lock ensures only one client is created.
        if (_singleInstance == null) {
            synchronized (GPSFetcherSingleton.class) {
                if (_singleInstance == null) {
                    _singleInstance = new GPSFetcherSingleton();
                }
            }
        }
        return _singleInstance;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Rebuilt on each connection, so updates resume with the same settings after a suspension.
        LOCATION_REQUEST = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, LOCATION_REQUEST, this);
        isGoogleClientConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Updates are removed here, while the client is still connected, and requested again only
        // on the next onConnected.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        isGoogleClientConnected = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        GPSFetcherSingleton.location = location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        isGoogleClientConnected = false;
        // Retries at once on every failure, with no delay between attempts.
        googleApiClient.reconnect();
    }
}
