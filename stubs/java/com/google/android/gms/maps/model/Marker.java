// Stand-in (stubs/): a marker kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private String mTitle;
    private String mSnippet;
    private Object mTag;

    /**
     * Keeps only position and icon; the SDK also takes title, snippet and anchor from options.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.position;
        mIcon = options.icon;
    }

    public LatLng getPosition() { return mPosition; }

    public BitmapDescriptor getIcon() { return mIcon; }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    public String getSnippet() { return mSnippet; }

    public void setSnippet(String snippet) { mSnippet = snippet; }

    public Object getTag() { return mTag; }

    public void setTag(Object tag) { mTag = tag; }

    public void remove() {
        mMap.removeMarker(this);
    }
}
