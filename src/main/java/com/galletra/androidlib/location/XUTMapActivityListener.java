package com.galletra.androidlib.location;

import android.location.Address;
import android.location.Location;

/**
 * Callbacks for map and location state. Implementers are registered via addXUTMapActivityListener
 * on XUTMapDataManager. The two classes shown register themselves after first removing all other
 * listeners.
 */
public interface XUTMapActivityListener {

    /**
     * Called when the map is scrolled by user.
     *
     * @param aNewLocation the new location.
     */
    void onMapScrolledByUser(final Location aNewLocation);

    /**
     * Called when a new search position takes place.
     */
    void onSearchPosition();

    /**
     * Called when the first position is available.
     *
     * @param aLocation the location.
     */
    void onFirstFix(final Location aLocation);

    /**
     * Called when a new location becomes available.
     *
     * @param aLocation the location.
     */
    void onXUTLocationChanged(final Location aLocation);

    /**
     * Called if there was no position found.
     */
    void onNoPositionFound();

    /**
     * Called if the position accuracy is too low.
     */
    void onImprecisePosition();

    /**
     * There is no GPS available.
     */
    void onNoGPSAvailable();

    /**
     * Called when the {@link android.location.Geocoder} returns an address.
     *
     * @param aAddress the address.
     */
    void onGeoCoderResult(final Address aAddress);

    /**
     * There is no internet available.
     */
    void onNoInternet();

    /**
     * There is a internet connection available.
     */
    void onInternet();

    /**
     * There is no network/GPS/Wifi available etc.
     */
    void onNoNetworkAvailable();

    /**
     * Called when it is time to center the map.
     */
    void onCenterTimerCalled();
}
