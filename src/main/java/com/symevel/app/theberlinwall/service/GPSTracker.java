package com.symevel.app.theberlinwall.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known location, from GPS first and else from the network.
 */
public class GPSTracker {

    private final LocationManager mLocationManager;

    public GPSTracker(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return the last known location, or null when none is known or location access is denied.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        return location;
                    }
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
