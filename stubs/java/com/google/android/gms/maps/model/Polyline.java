// Stand-in (stubs/): a line kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return new ArrayList<>(mPoints); }
}
