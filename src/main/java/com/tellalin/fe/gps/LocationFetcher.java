package com.tellalin.fe.gps;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

/**
 * Answers questions about the device's location hardware.
 */
public class LocationFetcher {

    private final Context context;

    /**
     * Only keeps the context: it may be an activity that has no base context yet.
     */
    public LocationFetcher(Context context) {
        this.context = context;
    }

    /**
     * True when the device's LocationManager lists the GPS provider.
     */
    public boolean hasGPSDevice(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        List<String> providers = locationManager.getAllProviders();
        return providers != null && providers.contains(LocationManager.GPS_PROVIDER);
    }
}
