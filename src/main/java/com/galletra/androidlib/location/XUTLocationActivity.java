/*
 * An activity that, on each resume, registers itself with the shared map data manager, resets and
 * rechecks connectivity and services, starts the manager's update handler, and may prompt the user
 * to enable internet or location services. It stops locating when paused. Its listener callbacks
 * are empty, so subclasses override the ones they need.
 */
package com.galletra.androidlib.location;

import android.app.Activity;
import android.location.Address;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

public class XUTLocationActivity extends Activity implements XUTMapActivityListener {
    private final String TAG = getClass().getSimpleName();
    private XUTMapDataManager mMapData;

    /**
     * Static, so one dialog reference is shared by every instance of this activity class.
     */
    private static AlertDialog mAlertDialog;

    protected void onResume() {
        super.onResume();

        mMapData = XUTMapDataManager.getInstance();

        // Cleared on each resume, so the first check below passes. If the internet prompt then
        // stores a dialog, the second check fails and no location prompt opens on this resume.
        mAlertDialog = null;

        mMapData.removeXUTMapActivityListeners();
        mMapData.addXUTMapActivityListener(this);

        mMapData.resetConnectivityChecks();
        mMapData.checkServices();
        mMapData.startUpdateEventHandler();

        if (mMapData.isLocatingServiceWarningsEnabled() && (mAlertDialog == null)) {
            if (!mMapData.isInternetConnectionAvailable()) {
                showRequesterToConfigInternetService();
            }
        }
        if (mMapData.isLocatingServiceWarningsEnabled() && (mAlertDialog == null)) {
            if (!mMapData.isLocatingServiceAvailable()) {
                showRequesterToConfigLocatingService();
            }
        }
    }

    /**
     * Pairs with onResume, which starts the update handler again.
     */
    protected void onPause() {
        super.onPause();
        mMapData.stopLocating();
    }

    /**
     * Returns a class id string.
     *
     * @return the class id.
     */
    private String getClassID() {
        return this.getClass().getName();
    }

    /**
     * asks the user to activate the location service.
     */
    @SuppressWarnings("deprecation")
    protected void showRequesterToConfigLocatingService() {
        // A new prompt opens only when none was made yet or the last one is no longer showing.
        if (mAlertDialog == null || !mAlertDialog.isShowing())
            mAlertDialog = mMapData.showRequesterToConfigLocatingService(XUTLocationActivity.this);
    }

    /**
     * asks the user to activate the internet service.
     */
    @SuppressWarnings("deprecation")
    protected void showRequesterToConfigInternetService() {
        if (mAlertDialog == null || !mAlertDialog.isShowing())
            mAlertDialog = mMapData.showRequesterToConfigInternetService(XUTLocationActivity.this);
    }

    @Override
    public void onMapScrolledByUser(final Location aLocation) {

    }

    @Override
    public void onSearchPosition() {

    }

    @Override
    public void onFirstFix(final Location aLocation) {

    }

    @Override
    public void onXUTLocationChanged(final Location aLocation) {

    }

    @Override
    public void onNoPositionFound() {

    }

    @Override
    public void onImprecisePosition() {

    }

    @Override
    public void onNoGPSAvailable() {

    }

    @Override
    public void onGeoCoderResult(final Address aAddress) {

    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onInternet() {

    }

    @Override
    public void onNoNetworkAvailable() {

    }

    @Override
    public void onCenterTimerCalled() {

    }
}
