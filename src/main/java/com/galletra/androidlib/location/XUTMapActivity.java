/*
 * A map fragment base that ties its lifecycle to the shared map data manager and handles the
 * runtime location permission. subscribeUi counts live instances, records the newest as the static
 * instance, clears the stored location for the first one, builds the GUI and asks for permission
 * if it is missing. Then onResume, or a granted permission result, runs locationRequest, which
 * updates or reinitialises the manager, registers this fragment as a listener and checks services.
 * onPause records the class name so the next request can tell whether the same map class is
 * returning. Camera helpers act only once a map exists.
 */
package com.galletra.androidlib.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symevel.app.theberlinwall.gui.base.BaseFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.kml.KmlLayer;

public abstract class XUTMapActivity extends BaseFragment implements XUTMapActivityListener {
    final private static String TAG = XUTMapActivity.class.getSimpleName();

    /** Code to identify that a location request was made */
    public static final int MY_PERMISSIONS_LOCATION = 11;

    /**
     * Set in onPause and cleared in locationRequest. Being static, it holds the class name of
     * whichever map fragment paused last.
     */
    public static String mLastPausedClassName;
    /**
     * Static, so one prompt at a time across every map fragment: another opens only once the
     * previous one is no longer showing.
     */
    private static AlertDialog mAlertDialog;
    private static XUTMapActivity mInstance;

    /** How many map activities are active at the same time */
    private static int mNumOfInstances;

    /**
     * The camera helpers do nothing while this is null.
     */
    protected GoogleMap googleMap;
    private XUTMapDataManager mMapDataManager;
    private KmlLayer kmlLayer;
    protected boolean mFirstCall;

    @Override
    public void subscribeUi() {
        super.subscribeUi();
        // Decremented in onDestroy. The first live fragment brings the count to 1 and clears the
        // stored location. A second one on top brings it to 2 and keeps the location.
        mNumOfInstances++;

        mMapDataManager = XUTMapDataManager.getInstance();
        mFirstCall = true;
        mInstance = this;

        if (mNumOfInstances == 1) {
            mMapDataManager.setLocation(null);
        }

        setupGUI();

        // Only permission is handled here; the location request waits for onResume or the
        // permission result.
        if (!checkLocationPermission())
            askLocationPermission();
    }

    /**
     * Returns the current XUTMapActivity object or null if none was created.
     *
     * @return the current XUTMapActivity object.
     */
    public static XUTMapActivity getInstance() {
        return mInstance;
    }


    /**
     * Sets up the GUI.
     */
    protected abstract void setupGUI();

    @Override
    public void onResume() {
        super.onResume();
        // Without both permissions nothing starts here, and the flow continues from
        // onRequestPermissionsResult.
        if (checkLocationPermission())
            locationRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which is fine location in requestPermission's order. A
        // denial where Android still offers a rationale goes to showDeniedForPermission. A denial
        // without one, as after "don't ask again", goes to showNeverAskForPermision, which ends in
        // the same method.
        switch (requestCode) {
            case MY_PERMISSIONS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationRequest();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    showDeniedForPermission();
                } else {
                    showNeverAskForPermision();
                }
                break;
            }
        }
    }

    private void locationRequest() {
        // && binds tighter than ||, so this updates when the last paused map was this same class
        // or no location is known, and reinitialises otherwise. For example, arriving from a
        // different map class while a location is known takes the reinit branch.
        if (mLastPausedClassName != null && mLastPausedClassName.equals(getClassID()) || mMapDataManager.getLocation() == null) {
            Log.v(TAG, "update");
            mMapDataManager.updateLocation();
        } else {
            Log.v(TAG, "reinit");
            mMapDataManager.reInit();
        }

        // Cleared so that a later request is not taken as a return from pause unless onPause runs
        // again.
        mLastPausedClassName = null;

        mMapDataManager.removeXUTMapActivityListeners();
        mMapDataManager.addXUTMapActivityListener(this);

        mMapDataManager.resetConnectivityChecks();
        mMapDataManager.checkServices();
        mMapDataManager.startUpdateEventHandler();
        checkServiceRequester();
    }

    private boolean checkLocationPermission() {
        // Both fine and coarse location must be granted; either one alone counts as missing.
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void askLocationPermission() {
        // showRationaleForPermission only calls requestPermission, so both branches reach the same
        // system request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showRationaleForPermission();
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        // The request code returns in onRequestPermissionsResult and selects its only case.
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_LOCATION);
    }

    private void showRationaleForPermission() {
        requestPermission();
    }

    void showNeverAskForPermision() {
        showDeniedForPermission();
    }

    /**
     * Package-private, so only subclasses in this package can override it.
     */
    void showDeniedForPermission() {
    }

    protected void checkServiceRequester() {
        // Shows the internet prompt first. Each show method skips while a prompt is showing, so at
        // most one appears, and a dismissed one lets a later resume prompt again.
        if (mMapDataManager.isLocatingServiceWarningsEnabled()) {
            if (!mMapDataManager.isInternetConnectionAvailable()) {
                showRequesterToConfigInternetService();
            }
        }
        if (mMapDataManager.isLocatingServiceWarningsEnabled()) {
            if (!mMapDataManager.isLocatingServiceAvailable()) {
                showRequesterToConfigLocatingService();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "pause");
        // Recorded before stopping, so the next locationRequest from this same class takes the
        // update branch.
        mLastPausedClassName = getClassID();
        mMapDataManager.stopLocating();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mNumOfInstances--;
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
     * Centers the google map to the given position.
     *
     * @param aLocation the location.
     */
    protected void centerMap(final Location aLocation) {
        centerMap(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
    }

    /**
     * Centers the google map to the given {@link LatLng}.
     *
     * @param aLatLng the {@link LatLng}.
     */
    protected void centerMap(final LatLng aLatLng) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(aLatLng));
        }
    }

    /**
     * Sets the zoom level.
     *
     * @param aZoom the new zoom level.
     */
    protected void setZoom(final float aZoom) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(aZoom));
        }
    }

    @Override
    public void onCenterTimerCalled() {
        // Nothing is centred while the manager has no location.
        if (XUTMapDataManager.getInstance().getLocation() != null) {
            centerMap(XUTMapDataManager.getInstance().getLocation());
        }
    }

    /**
     * asks the user to activate the location service.
     */
    protected void showRequesterToConfigLocatingService() {
        // Uses requireContext, so it must run while the fragment is attached.
        if (mAlertDialog == null || !mAlertDialog.isShowing())
            mAlertDialog = mMapDataManager.showRequesterToConfigLocatingService(requireContext());
    }

    /**
     * asks the user to activate the internet service.
     */
    protected void showRequesterToConfigInternetService() {
        if (mAlertDialog == null || !mAlertDialog.isShowing())
            mAlertDialog = mMapDataManager.showRequesterToConfigInternetService(requireContext());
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
}
