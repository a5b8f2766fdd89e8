/*
 * Stand-in for Google Play services (see README): the real library only talks to the Play
 * services app, which these machines lack.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/** Hands on to Android's LocationManager; the callers hold the location permission. */
public class FusedLocationProviderApi {

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /** Follows every enabled provider until the client disconnects. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    manager.removeUpdates(this);
                }
            }
        };
        for (String provider : manager.getProviders(true)) {
            // The request is ignored: every enabled provider reports with no minimum time or
            // distance, where Play services follows the request's interval and priority.
            manager.requestLocationUpdates(provider, 0, 0, forward);
        }
    }
}
