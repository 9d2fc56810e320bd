/*
 * Runs only as a started service: onCreate registers for updates from every enabled provider and
 * seeds the preferences with a last known fix, the listener overwrites them on each change, and
 * onDestroy unregisters that same listener.
 */
package com.zenlevio.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.zenlevio.common.utils.Utils;

/**
 * Stores the device position as the floats CURRENT_LATITUDE and CURRENT_LONGITUDE in the shared
 * preferences: the last known fix first, then every update until the service is stopped.
 */
public class MLLocationService extends Service {

    private LocationManager locationManager;

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location lastLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            // Only the first provider that returns a fix seeds the preferences; later providers
            // are still registered but not asked for their last location.
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(provider);
            }
            // Minimum time 0 and distance 0 ask for every update; callbacks arrive on this
            // thread's looper, the main thread in onCreate.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        }
        // With no enabled provider, or none holding a fix, nothing is written until the first
        // update.
        if (lastLocation != null) {
            saveLocation(lastLocation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(locationListener);
    }

    private void saveLocation(Location location) {
        // Narrowing to float keeps about seven significant digits, so near longitude 116 stored
        // values step by roughly 0.0000076 degrees; commit writes synchronously.
        Utils.getSharedPreferences(this).edit()
                .putFloat("CURRENT_LATITUDE", (float) location.getLatitude())
                .putFloat("CURRENT_LONGITUDE", (float) location.getLongitude()).commit();
    }
}
