// Stand-in (stubs/): a line kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;
    private final int mColor;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<>(options.points);
        mColor = options.color;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(mPoints); }

    public int getColor() { return mColor; }
}
