/*
 * Tracks the device position through Android's LocationManager and tells registered
 * XUTMapActivityListener objects about new fixes, lost or regained connectivity and location
 * providers, timeouts and reverse-geocoded addresses. A create method builds the instance,
 * optionally kept as a process-wide singleton; updateLocation or reInit then registers it for
 * updates on every provider, and startUpdateEventHandler starts a one-second timer. Each timer
 * tick calls checkServices, which compares the current network and provider flags with the last
 * stored ones and fires listener callbacks only on changes. onLocationChanged filters incoming
 * fixes, preferring GPS, before storing them in mLocation, which most other methods read. The
 * class can also build dialogs that send the user to the system location or WiFi settings, using
 * resource ids set beforehand through the enable...Warnings methods.
 */
package com.galletra.androidlib.location;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class XUTMapDataManager implements LocationListener {
    /**
     * Indexes into mLastNetworkSettings, one slot per tracked state.
     */
    private static final int NET_GPS = 0, NET_NETWORK = 1, NET_WIFI = 2, NET_MOBILE = 3, NET_AIRPLANE = 4;
    private static final String TAG = "XUTMapDataManager";
    public static final int INTENT_LOCATING_REQUEST_CODE = 1001;
    public static final int INTENT_CONNECTIVITY_REQUEST_CODE = 1002;
    /**
     * Snapshot of device state written by checkServices; isLocatingServiceAvailable and
     * isInternetConnectionAvailable read these, so they are only as fresh as the last
     * checkServices call.
     */
    protected boolean mGPSAvailable, mNetworkAvailable, mWIFIOn, mMobileOn, mAirplaneMode;
    /**
     * True until the first fix after construction or updateLocation has been passed to listeners;
     * while true, listeners also get onFirstFix and the distance filter in onLocationChanged does
     * not block.
     */
    protected boolean mBeforeFirstFix;
    /**
     * Interval in milliseconds between onCenterTimerCalled callbacks; a negative value turns that
     * timer callback off.
     */
    protected long mMapCenterTime = -1;
    Vector<XUTMapActivityListener> mXUTListeners;
    Handler mTimerHandler;
    /**
     * Shared singleton, set by createInstance or by createNewInstanceWithContext with
     * storeAsSingleton true, and read by getInstance.
     */
    private static XUTMapDataManager mInstance;
    /**
     * Both are wall-clock milliseconds; mLastGpsTime stays 0 until a GPS fix arrives, so network
     * fixes are accepted from the start.
     */
    private long mLastGpsTime, mLastLocatingTime;

    private static final int MAX_NO_POSITION_TIMEOUT = 15000;
    private static final int MAX_GPS_TIMEOUT = 30000;
    private static final int TIMER_UPDATE_INTERVAL = 1000;
    private static final float DEFAULT_MIN_ACCURACY = 5000;

    /**
     * Static, so it applies to every instance; the constructor sets it back to true, which
     * overrides an earlier enableLocating(false).
     */
    private static boolean mEnableLocating = true;
    private boolean mIsLocatingStarted;
    private Context mContext = null;
    private LocationManager mLocationManager = null;
    private Location mLocation = null;
    private int mMapViewRes = 0, mMapPinRes = 0;
    /**
     * Last reported state per NET_ index: -1 means not yet reported, 1 on, 0 off; -1 makes the
     * next checkServices report that state.
     */
    private int[] mLastNetworkSettings = new int[] {-1, -1, -1, -1, -1};
    private RunGeoCoder mGeoCoderTask;

    private long mStartCenterMapTimer = 0;
    /**
     * Start time of the no-position timeout; -1 means the timeout is disarmed.
     */
    private long mStartNoPositionTimer = -1;
    private Location mCenteredMapLocation = null;
    private float mMinAccuracy = DEFAULT_MIN_ACCURACY;
    private boolean mLocatingServiceWarningsEnabled = false;
    private boolean mConnectivityServiceWarningsEnabled = false;
    private int[] mConnectivityServiceDialogStr;
    private int[] mLocatingServiceDialogStr;
    private double mDefaultLatitude = 0, mDefaultLongitude = 0;

    /**
     * Minimum movement in meters before onLocationChanged passes a new fix on; it is separate from
     * the request values below, which go to LocationManager itself.
     */
    private float mMinDistanceForUpdate = 0;

    private float mRequestMinDistanceForUpdate = 0;
    private long mRequestMinTimeForUpdate = 0;


    private static final int GEO_CODER_MAX_TRIES = 3;

    private XUTMapDataManager(Context c, int mapViewRes, int mapPinRes, long mapCenterTime, double defLatitude, double defLongitude, float minDistance) {
        mContext = c;
        mMapViewRes = mapViewRes;
        mMapPinRes = mapPinRes;
        mLastGpsTime = 0;
        mDefaultLatitude = defLatitude;
        mDefaultLongitude = defLongitude;
        mMapCenterTime = mapCenterTime;

        mMinDistanceForUpdate = minDistance;

        mBeforeFirstFix = true;
        mEnableLocating = true;
        mRequestMinTimeForUpdate = 0;
        mRequestMinDistanceForUpdate = 0;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        this.mXUTListeners = new Vector<>();
    }

    public static void enableLocating(boolean active) {
        mEnableLocating = active;
    }

    public static boolean isLocatingEnabled() {
        return mEnableLocating;
    }

    /**
     * Starts the periodically location request - if enabled
     */
    public void startLocating() {
        // If neither location permission is granted, the method returns before registering
        // anything and mIsLocatingStarted stays false, so a later call tries again.
        if (!mIsLocatingStarted && mEnableLocating) {
            List<String> providers = mLocationManager.getAllProviders();
            for (String s : providers) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The same listener is registered for every provider the LocationManager reports,
                // including disabled ones, so fixes from GPS and network both arrive in
                // onLocationChanged.
                mLocationManager.requestLocationUpdates(s, mRequestMinTimeForUpdate, mRequestMinDistanceForUpdate, this);
                mIsLocatingStarted = true;
            }
        }
    }

    /**
     * Stops the periodically location request - if enabled
     */
    public void stopLocating() {
        if (mIsLocatingStarted) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocationManager.removeUpdates(this);
            mIsLocatingStarted = false;
        }
        // The timer is cancelled even when locating was never started; startUpdateEventHandler
        // posts it again.
        if (mTimerHandler != null)
            mTimerHandler.removeCallbacks(mUpdateMapTimer);
    }

    public static XUTMapDataManager createInstance(Application c, int mapViewRes, int mapPinRes, long mapCenterTime, double defLatitude, double defLongitude, float minDistance) {
        if (mInstance == null) {
            // A second createInstance call returns the first instance and ignores its new
            // arguments.
            mInstance = new XUTMapDataManager(c.getApplicationContext(), mapViewRes, mapPinRes, mapCenterTime, defLatitude, defLongitude, minDistance);
        }
        return mInstance;
    }

    public static XUTMapDataManager createNewInstanceWithContext(Context baseContext, float minDistanceForUpdate, boolean storeAsSingleton) {
        return createNewInstanceWithContext(baseContext, minDistanceForUpdate, 0, 0, storeAsSingleton);
    }

    /**
     * Creates a new instance, the MapViev and icons for the map are not set!
     * @param baseContext
     * @param minDistanceForUpdate
     * @param requestMinTimeForUpdate
     * @param requestMinDistanceForUpdate
     * @param storeAsSingleton
     * @return a new instance of XUTMapDataManager or the existing singleton if storeAsSingleton-param is true and a singleton-instance already exists!
     */
    public static XUTMapDataManager createNewInstanceWithContext(Context baseContext, float minDistanceForUpdate, long requestMinTimeForUpdate, float requestMinDistanceForUpdate, boolean storeAsSingleton) {
        if (storeAsSingleton && mInstance != null) {
            return mInstance;
        }

        // Instances made here have no map view or pin resource (-1), a 10000 ms center timer and a
        // default position of 0,0. Only a stored singleton switches to the application context; a
        // non-singleton instance keeps the given context.
        XUTMapDataManager myInstance = new XUTMapDataManager(storeAsSingleton ? baseContext.getApplicationContext() : baseContext, -1, -1, 10000, 0.0, 0.0, minDistanceForUpdate);
        myInstance.mRequestMinTimeForUpdate = requestMinTimeForUpdate;
        myInstance.mRequestMinDistanceForUpdate = requestMinDistanceForUpdate;

        if (storeAsSingleton)
            mInstance = myInstance;
        return myInstance;
    }


    public static XUTMapDataManager getInstance() {
        if (mInstance != null)
            return mInstance;
        // getInstance never creates an instance; one of the create methods must run first.
        throw new UnsupportedOperationException("XUTMapDataManager: Make sure to initialize an instance with one of the create-methods!");
    }

    public boolean isLocating() {
        return mIsLocatingStarted;
    }

    public Location getLocation() {
        return mLocation;
    }

    public boolean isLocationKnown() {
        return mLocation != null;
    }

    public void setLocation(Location xutLocation) {
        mLocation = xutLocation;
    }

    /***
     * if enabled, a dialog is showed to switch to GPS Settings if it is not enabled
     * @param enable
     * @param title -1 to keep the current value
     * @param text
     * @param resIntentGPSSettingsButton
     * @param resIntentCancelButton
     */
    public void enableLocatingWarnings(boolean enable, int title, int text, int resIntentGPSSettingsButton, int resIntentCancelButton) {
        // A new array starts with zeros, and the dialog skips any entry that is not above 0, so
        // unset entries leave out that title, message or button.
        if (mLocatingServiceDialogStr == null || mLocatingServiceDialogStr.length == 0)
            mLocatingServiceDialogStr = new int[4];
        mLocatingServiceWarningsEnabled = enable;
        if (title >= 0)
            mLocatingServiceDialogStr[0] = title;
        if (text >= 0)
            mLocatingServiceDialogStr[1] = text;
        if (resIntentGPSSettingsButton >= 0)
            mLocatingServiceDialogStr[2] = resIntentGPSSettingsButton;
        if (resIntentCancelButton >= 0)
            mLocatingServiceDialogStr[3] = resIntentCancelButton;
    }

    /***
     * if enabled, a dialog is showed to switch to WiFi Settings if it is not enabled
     * @param enable
     * @param title -1 to keep the current value
     * @param text
     * @param resIntentWiFiSettingsButton
     * @param resIntentCancelButton
     */
    public void enableConnectivityWarnings(boolean enable, int title, int text, int resIntentWiFiSettingsButton, int resIntentCancelButton) {
        // Works like enableLocatingWarnings, but fills the array read by
        // showRequesterToConfigInternetService.
        if (mConnectivityServiceDialogStr == null || mConnectivityServiceDialogStr.length == 0)
            mConnectivityServiceDialogStr = new int[4];
        mConnectivityServiceWarningsEnabled = enable;
        if (title >= 0)
            mConnectivityServiceDialogStr[0] = title;
        if (text >= 0)
            mConnectivityServiceDialogStr[1] = text;
        if (resIntentWiFiSettingsButton >= 0)
            mConnectivityServiceDialogStr[2] = resIntentWiFiSettingsButton;
        if (resIntentCancelButton >= 0)
            mConnectivityServiceDialogStr[3] = resIntentCancelButton;
    }


    /***
     * logic to find the best location and notify the listeners
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        Location newPosition = null;
        boolean isValidLocation = false;
        // Recorded for every callback, whether or not the fix is kept; getLastLocatingTime reports
        // the time elapsed since then.
        mLastLocatingTime = System.currentTimeMillis(); //set the last time before a location was found
        boolean isGpsPos = LocationManager.GPS_PROVIDER.equals(location.getProvider());

        // GPS fixes are always taken. A non-GPS fix is taken only once MAX_GPS_TIMEOUT has passed
        // since the last GPS fix: with GPS at t=0, a network fix at t=20000 ms is dropped, one at
        // t=30000 ms is taken.
        if (isGpsPos == true) {
            newPosition = location;
            mLastGpsTime = System.currentTimeMillis();
            isValidLocation = true;
        } else if (System.currentTimeMillis() >= (mLastGpsTime + MAX_GPS_TIMEOUT)) {
            newPosition = location;
            isValidLocation = true;
        }

        //don't set a new location if there is already one and the distance is lower as the set distance for an update
        //OR the location isn't valid!
        if (newPosition != null && (mLocation != null && mLocation.distanceTo(newPosition) < mMinDistanceForUpdate) || !isValidLocation) {
            // Before the first fix the filter does not return, so the first callback always
            // reaches the listeners.
            if (!mBeforeFirstFix)
                return;
        }

        mLocation = newPosition;
        Log.v(TAG, "on new location (" + mXUTListeners.size() + " listener): " + location);

        for (int x = 0; x < mXUTListeners.size(); x++) {
            mXUTListeners.get(x).onXUTLocationChanged(newPosition);
            if (mBeforeFirstFix) {
                mXUTListeners.get(x).onFirstFix(newPosition);
            }
        }
        // Cleared after the listener loop, so each listener sees onFirstFix exactly once per
        // search.
        mBeforeFirstFix = false;

        // Accuracy is compared after the fix is stored; an imprecise fix is still delivered and
        // additionally triggers onImprecisePosition. With the default 5000, an accuracy of 6000 m
        // triggers it.
        if (location.getAccuracy() > mMinAccuracy) {
            for (int x = 0; x < mXUTListeners.size(); x++) {
                mXUTListeners.get(x).onImprecisePosition();
            }
        }
    }


    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void addXUTMapActivityListener(XUTMapActivityListener listener) {
        // Adding the same listener twice has no effect, so it is never called twice for one event.
        if (!mXUTListeners.contains(listener)) {
            mXUTListeners.add(listener);
        }
    }

    public void removeXUTMapActivityListeners() {
        mXUTListeners.removeAllElements();
    }

    public int getMapViewRes() {
        return mMapViewRes;
    }

    public int getMapPinRes() {
        return mMapPinRes;
    }

    public Context getApplicationContext() {
        return mContext;
    }


    public void checkServices() {
        /*============= check network status ===========================*/
        mWIFIOn = false;
        mMobileOn = false;
        mAirplaneMode = false;
        try {
            // If the setting cannot be read, airplane mode stays false and the other checks
            // continue.
            mAirplaneMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // Only the active network counts: with WiFi active, mobile data is reported off even if it
        // is also connected.
        if (activeNetInfo == null || mAirplaneMode) {
            mWIFIOn = false;
            mMobileOn = false;
        } else {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected()) {
                mWIFIOn = true;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetInfo.isConnected()) {
                mMobileOn = true;
            }
        }

        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mGPSAvailable = true;
        } else {
            mGPSAvailable = false;
        }

        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mNetworkAvailable = true;
        } else {
            mNetworkAvailable = false;
        }

        // Airplane mode overrides all other flags, whatever the providers or connections reported.
        if (mAirplaneMode) {
            mGPSAvailable = false;
            mNetworkAvailable = false;
            mWIFIOn = false;
            mMobileOn = false;
        }

        // Both internet callbacks depend only on whether WiFi or mobile changed since the last
        // call; on the first call after a reset every slot is -1, so one of them always fires.
        if (compareNetworkStatusChanges(NET_WIFI, mWIFIOn) || compareNetworkStatusChanges(NET_MOBILE, mMobileOn)) {
            if (mWIFIOn == false && mMobileOn == false) {
                for (int x = 0; x < mXUTListeners.size(); x++)
                    mXUTListeners.get(x).onNoInternet();
            } else {
                for (int x = 0; x < mXUTListeners.size(); x++)
                    mXUTListeners.get(x).onInternet();
            }
        }

        if (compareNetworkStatusChanges(NET_GPS, mGPSAvailable) || compareNetworkStatusChanges(NET_NETWORK, mNetworkAvailable) || compareNetworkStatusChanges(NET_AIRPLANE, mAirplaneMode)) {
            // Losing both providers or entering airplane mode also clears the stored location. GPS
            // off with network on only sends onNoGPSAvailable, and the case where GPS comes back
            // sends nothing here.
            if (mGPSAvailable == false && mNetworkAvailable == false || mAirplaneMode) {
                mLocation = null;
                for (int x = 0; x < mXUTListeners.size(); x++)
                    mXUTListeners.get(x).onNoNetworkAvailable();
            } else if (mGPSAvailable == false && mNetworkAvailable == true) {
                for (int x = 0; x < mXUTListeners.size(); x++)
                    mXUTListeners.get(x).onNoGPSAvailable();
            }
        }
        if (compareNetworkStatusChanges(NET_WIFI, mWIFIOn) || compareNetworkStatusChanges(NET_MOBILE, mMobileOn) || compareNetworkStatusChanges(NET_NETWORK, mNetworkAvailable) || compareNetworkStatusChanges(NET_GPS, mGPSAvailable)
                || compareNetworkStatusChanges(NET_AIRPLANE, mAirplaneMode)) {
        }
        // The snapshot is stored last, so every comparison above is made against the previous
        // call's values.
        mLastNetworkSettings[NET_GPS] = mGPSAvailable == true ? 1 : 0;
        mLastNetworkSettings[NET_AIRPLANE] = mAirplaneMode == true ? 1 : 0;
        mLastNetworkSettings[NET_MOBILE] = mMobileOn == true ? 1 : 0;
        mLastNetworkSettings[NET_NETWORK] = mNetworkAvailable == true ? 1 : 0;
        mLastNetworkSettings[NET_WIFI] = mWIFIOn == true ? 1 : 0;
    }

    private boolean compareNetworkStatusChanges(int NET_Tag, boolean value) {
        // Example: stored 1 and value false gives true; stored 1 and value true gives false;
        // stored -1 gives true whatever the value.
        if (mLastNetworkSettings[NET_Tag] == -1) { //first time
            return true;
        }
        int intValue = mLastNetworkSettings[NET_Tag];
        if ((intValue == 1 && value == false) || (intValue == 0 && value == true)) {
            return true;
        }
        return false;
    }

    /**
     * Runs once per TIMER_UPDATE_INTERVAL on the handler's thread once startUpdateEventHandler has
     * posted it, and reposts itself at the end whether or not the service checks pass.
     */
    private Runnable mUpdateMapTimer = new Runnable() {
        public void run() {
            checkServices();
            if (isLocatingServiceAvailable()) {
                // With mMapCenterTime 10000 and the start at t=0, the callback fires on the first
                // tick after t=10000 and the start moves to that tick. While mStartCenterMapTimer
                // is still 0 it fires on the first tick.
                if (mMapCenterTime >= 0 && System.currentTimeMillis() > mMapCenterTime + mStartCenterMapTimer) {
                    for (int x = 0; x < mXUTListeners.size(); x++)
                        mXUTListeners.get(x).onCenterTimerCalled();
                    mStartCenterMapTimer = System.currentTimeMillis();
                }

                // Fires once when no position has arrived within MAX_NO_POSITION_TIMEOUT of the
                // search start; setting -1 disarms it until updateLocation or reInit restarts the
                // clock.
                if (mLocation == null && mStartNoPositionTimer >= 0 && System.currentTimeMillis() > mStartNoPositionTimer + MAX_NO_POSITION_TIMEOUT) {
                    for (int x = 0; x < mXUTListeners.size(); x++)
                        mXUTListeners.get(x).onNoPositionFound();
                    mStartNoPositionTimer = -1;
                }
            }
            mTimerHandler.postDelayed(this, TIMER_UPDATE_INTERVAL);
        }
    };

    public void updateLocation() {
        updateLocation(true);
    }

    public void updateLocation(boolean checkServiceState) {
        if (checkServiceState) {
            checkServices();
        }
        // Unregistering and clearing mIsLocatingStarted is needed because startLocating does
        // nothing while that flag is set; clearing mLocation and mLastGpsTime also makes the next
        // fix count as a first fix and lets network fixes through at once.
        mLocationManager.removeUpdates(this);
        mIsLocatingStarted = false;
        mLocation = null;
        mLastGpsTime = 0;
        mBeforeFirstFix = true;
        // If neither GPS nor network with internet is available, updates stay off and listeners
        // get no onSearchPosition.
        if (isLocatingServiceAvailable()) {
            startLocating();
            mStartCenterMapTimer = mStartNoPositionTimer = System.currentTimeMillis();
            for (int x = 0; x < mXUTListeners.size(); x++) {
                mXUTListeners.get(x).onSearchPosition();
            }
        }
    }

    /**
     * @return true if either GPS (without requiring WLAN or mobile internet) or network (and WIFI or mobile internet) is available
     */
    public boolean isLocatingServiceAvailable() {
        // Example: GPS off, network provider on and WiFi connected gives true; network provider on
        // with no WiFi or mobile connection gives false.
        return mGPSAvailable || (mNetworkAvailable && isInternetConnectionAvailable());
    }


    /**
     * note that this check is applied to all TWO networks (WIFI and Mobile)
     *
     * @return true if either WIFI or Mobile internet connection is available for use
     */
    public boolean isInternetConnectionAvailable() {
        return mWIFIOn || mMobileOn;
    }

    /**
     * Converts a location to a LatLng object
     *
     * @param l - a location
     * @return a LatLng object
     */
    public static LatLng createGeoPointFromLocation(Location l) {
        return new LatLng(l.getLatitude(), l.getLongitude());
    }

    /**
     * Copies the coordinates of a location into a new network location
     *
     * @param point
     * @return a location
     */
    public static Location createLocationFromGeoPoint(Location point) {
        // Only the coordinates are copied, under the provider name network; accuracy, time and
        // other fields of the source are not.
        Location p = new Location("network");
        p.setLatitude(point.getLatitude());
        p.setLongitude(point.getLongitude());
        return p;
    }

    public LatLng getMyLocation() {
        // Requires a known location: with mLocation null, createGeoPointFromLocation would throw a
        // NullPointerException. isLocationKnown checks this.
        return createGeoPointFromLocation(mLocation);
    }

    public double getDefaultLongitude() {
        return mDefaultLongitude;
    }

    public void setDefaultLongitude(double mDefaultLongitude) {
        this.mDefaultLongitude = mDefaultLongitude;
    }

    public double getDefaultLatitude() {
        return mDefaultLatitude;
    }

    public void setDefaultLatitude(double mDefaultLatitude) {
        this.mDefaultLatitude = mDefaultLatitude;
    }

    public boolean isGPSAvailable() {
        return mGPSAvailable;
    }

    public void resetCenterMapTimer() {
        mStartCenterMapTimer = System.currentTimeMillis();
    }

    public boolean isBeforeFirstFix() {
        return mBeforeFirstFix;
    }

    public void reInit() {
        // Resetting first makes this checkServices report every state to the listeners as if for
        // the first time.
        resetConnectivityChecks();
        checkServices();
        startLocating();
        // Unlike updateLocation, this keeps the current location and first-fix state, and
        // startLocating does nothing if updates are already running.
        mStartCenterMapTimer = mStartNoPositionTimer = System.currentTimeMillis();
    }

    public void resetConnectivityChecks() {
        for (int x = 0; x < mLastNetworkSettings.length; x++)
            mLastNetworkSettings[x] = -1;

    }

    public void startUpdateEventHandler() {


        // Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one, normally the main thread; later calls reuse that handler.
        if (mTimerHandler == null)
            mTimerHandler = new Handler();
        // Removing the pending run first keeps repeated calls from starting several timer chains.
        mTimerHandler.removeCallbacks(mUpdateMapTimer);
        mTimerHandler.postDelayed(mUpdateMapTimer, TIMER_UPDATE_INTERVAL);
    }

    public void setCenteredMapData(LatLng p) {
        // The map center is stored as a Location with the GPS provider name, so it can be compared
        // with fixes through Location methods such as distanceTo.
        mCenteredMapLocation = new Location(LocationManager.GPS_PROVIDER);
        mCenteredMapLocation.setLatitude(p.latitude);
        mCenteredMapLocation.setLongitude(p.longitude);
        for (int x = 0; x < mXUTListeners.size(); x++)
            mXUTListeners.get(x).onMapScrolledByUser(mCenteredMapLocation);
    }

    public Location getCenteredMapLocation() {
        return mCenteredMapLocation;
    }

    public float getMinAccuracy() {
        return mMinAccuracy;
    }

    public void setMinAccuracy(float mMinAccuracy) {
        this.mMinAccuracy = mMinAccuracy;
    }

    public boolean isAccurate() {
        // False when no location is known; accuracy exactly equal to mMinAccuracy counts as
        // accurate.
        return mLocation != null && mLocation.getAccuracy() <= mMinAccuracy;
    }

    public void runGeoCoder(Context context, Location l) {
        // Each call starts a new task and replaces the reference to any earlier one; the earlier
        // task still runs and reports its own result.
        mGeoCoderTask = new RunGeoCoder();
        mGeoCoderTask.execute(context, l);
    }

    /**
     * Reverse-geocodes one Location off the main thread; params must be a Context at index 0 and a
     * Location at index 1, as runGeoCoder passes them.
     */
    public class RunGeoCoder extends AsyncTask<Object, Integer, Address> {
        @Override
        protected Address doInBackground(Object... params) {
            Geocoder geocoder = new Geocoder((Context) params[0]);

            Address info = null;
            boolean ok = false;
            Location loc = (Location) params[1];
            Log.v(TAG, "start geocoding " + loc);
            // Only an IOException leads to a retry, up to GEO_CODER_MAX_TRIES attempts; any
            // answer, even an empty one, ends the loop.
            for (int x = 0; x < GEO_CODER_MAX_TRIES && ok == false; x++) {
                ok = false;
                try {
                    List<Address> results = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    // Some geocoders answer null instead of an empty list.
                    if (results != null) {
                        // With one result requested, the loop keeps the last, and at most only,
                        // address; an empty list leaves info null.
                        for (Address result : results) {
                            info = result;
                        }
                    }
                    ok = true;
                } catch (IOException ex) {

                }
            }
            return info;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // Runs on the main thread; a null address, from no match or three failed tries,
            // notifies nobody.
            if (address != null) {
                for (XUTMapActivityListener l : mXUTListeners) {
                    l.onGeoCoderResult(address);
                }
            }


        }

    }

    public boolean isLocatingServiceWarningsEnabled() {
        return mLocatingServiceWarningsEnabled;
    }

    public boolean isConnectivityServiceWarningsEnabled() {
        return mConnectivityServiceWarningsEnabled;
    }

    public int[] getConnectivityServiceWarningsTxt() {
        return mConnectivityServiceDialogStr;
    }

    public int[] getLocatingServiceWarningsTxt() {
        return mLocatingServiceDialogStr;
    }

    public long getLastLocatingTime() {
        // Returns the elapsed time in milliseconds, not a timestamp; before any fix
        // mLastLocatingTime is 0, so the result equals the current epoch time.
        return System.currentTimeMillis() - mLastLocatingTime;
    }


    /**
     * @return an Alert dialog showing the dialog to activate the locating service
     */
    public AlertDialog showRequesterToConfigLocatingService(final Context context) {
        // Returns null when warnings are off, so callers must check the result; with warnings on,
        // enableLocatingWarnings has already created the array read below.
        if (!isLocatingServiceWarningsEnabled())
            return null;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (getLocatingServiceWarningsTxt()[0] > 0)
            alertDialog.setTitle(getLocatingServiceWarningsTxt()[0]);

        if (getLocatingServiceWarningsTxt()[1] > 0)
            alertDialog.setMessage(getLocatingServiceWarningsTxt()[1]);

        if (getLocatingServiceWarningsTxt()[2] > 0) {
            alertDialog.setPositiveButton(getLocatingServiceWarningsTxt()[2], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // An Activity launches the settings screen with INTENT_LOCATING_REQUEST_CODE,
                    // so its onActivityResult can recheck the services on return; other contexts
                    // just start the screen.
                    if (context instanceof Activity)
                        ((Activity) context).startActivityForResult(intent, INTENT_LOCATING_REQUEST_CODE);
                    else
                        context.startActivity(intent);
                }
            });
        }
        if (getLocatingServiceWarningsTxt()[3] > 0) {
            // The empty listener only adds the button; clicking it dismisses the dialog.
            alertDialog.setNegativeButton(getLocatingServiceWarningsTxt()[3], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // Showing Alert Message
        return alertDialog.show();
    }


    /**
     * @return the dialog reference showing the configuration dialog
     */
    public AlertDialog showRequesterToConfigInternetService(final Context context) {
        // Same flow as showRequesterToConfigLocatingService, but with the connectivity resources,
        // the WiFi settings screen and INTENT_CONNECTIVITY_REQUEST_CODE.
        if (!isConnectivityServiceWarningsEnabled())
            return null;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        if (getConnectivityServiceWarningsTxt()[0] > 0)
            alertDialog.setTitle(getConnectivityServiceWarningsTxt()[0]);
        if (getConnectivityServiceWarningsTxt()[1] > 0)
            alertDialog.setMessage(getConnectivityServiceWarningsTxt()[1]);

        if (getConnectivityServiceWarningsTxt()[2] > 0) {
            alertDialog.setPositiveButton(getConnectivityServiceWarningsTxt()[2], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    if (context instanceof Activity)
                        ((Activity) context).startActivityForResult(intent, INTENT_CONNECTIVITY_REQUEST_CODE);
                    else
                        context.startActivity(intent);
                }
            });
        }
        if (getConnectivityServiceWarningsTxt()[3] > 0) {
            alertDialog.setNegativeButton(getConnectivityServiceWarningsTxt()[3], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        // Showing Alert Message
        return alertDialog.show();
    }
}
