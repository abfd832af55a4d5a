// Stand-in for the Google Maps Android SDK (a map renderer, not served): see SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
