/*
 * Reads a location once, in the constructor, and keeps it: the getters return that fix and never
 * refresh it. The GPS provider's last fix is preferred, and the network provider's is used only
 * when GPS gives none.
 */
package com.norrino.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's location from LocationManager's last known GPS fix, else its last network fix.
 */
public class GPSTracker {
    private boolean canGetLocation = false;
    /**
     * These stay 0.0 when no fix was found, so check canGetLocation first.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough to try; without both, the tracker reports no
        // location.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (locationManager == null || !hasPermission) {
            return;
        }
        try {
            Location location = null;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                canGetLocation = true;
            }
        } catch (SecurityException e) {
            // A SecurityException from a provider read leaves the tracker with no location instead
            // of propagating.
            canGetLocation = false;
        }
    }

    /**
     * False without the permission, an enabled provider or a last known fix.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
