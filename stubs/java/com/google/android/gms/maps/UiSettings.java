// Stand-in (stubs/): keeps the map's UI switches.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Starts false here; the SDK enables both by default.
     */
    private boolean mZoomControlsEnabled;
    private boolean mMyLocationButtonEnabled;

    public void setZoomControlsEnabled(boolean enabled) { mZoomControlsEnabled = enabled; }

    public boolean isZoomControlsEnabled() { return mZoomControlsEnabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButtonEnabled = enabled; }

    public boolean isMyLocationButtonEnabled() { return mMyLocationButtonEnabled; }
}
