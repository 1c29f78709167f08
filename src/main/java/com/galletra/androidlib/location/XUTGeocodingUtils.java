package com.galletra.androidlib.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class XUTGeocodingUtils {

    /**
     * Attempts are counted from 0 and a retry happens while the count is below 3, so each lookup
     * makes up to 4 Geocoder calls.
     */
    private static final int MAX_GEOCODE_TRIES = 3;

    /**
     * Gets best match location for name.
     *
     * @param aContext the context.
     * @param aName the name.
     * @return the best match for that location name.
     */
    public static Location getBestMatchLocationForName(final Context aContext, final String aName) {
        // Asks for one result only. The return is null when no address is found or every attempt
        // failed.
        final List<Address> lAddresses = getAddressesFromLocationName(aContext, aName, 1, 0);

        if (lAddresses != null && lAddresses.size() > 0) {
            // The result only carries coordinates copied from the address; the GPS provider name
            // is just a label.
            final Location lLocation = new Location(LocationManager.GPS_PROVIDER);
            lLocation.setLatitude(lAddresses.get(0).getLatitude());
            lLocation.setLongitude(lAddresses.get(0).getLongitude());
            return lLocation;
        } else {
            return null;
        }
    }

    /**
     * Gets the addresses from location name.
     *
     *
     * @param aContext the context.
     * @param aName the name.
     * @param aNumAddresses the number of addresses
     * @param aAttempt the attempt.
     * @return a list with n addresses.
     */
    private static List<Address> getAddressesFromLocationName(final Context aContext, final String aName, final int aNumAddresses, final int aAttempt) {
        // Only IOException triggers a retry. After the last failed attempt the result stays null.
        final Geocoder lGeoCoder = new Geocoder(aContext, Locale.getDefault());
        List<Address> lAddresses = null;
        try {
            lAddresses = lGeoCoder.getFromLocationName(aName, aNumAddresses);
        } catch (IOException e) {
            // For example, attempts 0, 1, 2 and 3 all fail, then null goes back up the call chain.
            if (aAttempt < MAX_GEOCODE_TRIES) {
                lAddresses = getAddressesFromLocationName(aContext, aName, aNumAddresses, aAttempt + 1);
            }
        }
        return lAddresses;
    }

    /**
     * Gets best match address for location.
     *
     * @param aContext the context.
     * @param aLocation the location.
     * @return the best match address.
     */
    public static Address getBestMatchAddressForLocation(final Context aContext, final Location aLocation) {
        // Same retry rule as the name lookup; returns the first address or null.
        final List<Address> lAddresses = getAddressesFromLocationPosition(aContext, aLocation, 1, 0);
        if (lAddresses != null && lAddresses.size() > 0) {
            return lAddresses.get(0);
        } else {
            return null;
        }
    }

    /**
     * Gets the addresses from location position.
     *
     *
     * @param aContext the context.
     * @param aLocation the location.
     * @param aNumAddresses the number of addresses
     * @param aAttempt the attempt.
     * @return a list with n addresses.
     */
    private static List<Address> getAddressesFromLocationPosition(final Context aContext, final Location aLocation, final int aNumAddresses, final int aAttempt) {
        final Geocoder lGeoCoder = new Geocoder(aContext, Locale.getDefault());
        List<Address> lAddresses = null;
        try {
            lAddresses = lGeoCoder.getFromLocation(aLocation.getLatitude(), aLocation.getLongitude(), aNumAddresses);
        } catch (IOException e) {
            if(aAttempt < MAX_GEOCODE_TRIES) {
                lAddresses = getAddressesFromLocationPosition(aContext, aLocation, aNumAddresses, aAttempt + 1);
            }
        }
        return lAddresses;
    }
}
