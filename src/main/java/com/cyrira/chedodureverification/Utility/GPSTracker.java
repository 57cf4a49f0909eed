/*
 * Reads the device's last known position and turns coordinates into a one-line address.
 * getLatitude and getLongitude each query LocationManager again, so one pair of calls can mix two
 * different fixes. Both give 0 when location permission is missing or no provider has a fix, which
 * a caller can't tell apart from a real 0. getAddress doesn't use the tracker's own fix; it
 * geocodes whatever coordinates the caller passes in.
 */
package com.cyrira.chedodureverification.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GPSTracker {
    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;

    public GPSTracker(Context context, Activity activity) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    private Location getLocation() {
        // Only fine location is checked; returning null here avoids the SecurityException that
        // getLastKnownLocation throws without permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A GPS fix wins and the network fix is the fallback; the test sets only a network fix
        // (16.2, 80.6) and expects those values to be saved.
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    public String getAddress(double latitude, double longitude) {
        try {
            // Asks for at most one match and returns its first address line; no match, or an
            // IOException, gives null.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
