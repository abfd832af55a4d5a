// Stand-in for the Google Maps Android SDK (a map renderer, not served): the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) {}
}
