/*
 * Stand-in for Google Play services (see README): the real library only talks to the Play
 * services app, which these machines lack.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
