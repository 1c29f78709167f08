package com.symevel.app.theberlinwall.service;

import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.symevel.app.theberlinwall.gui.SplashActivity;
import com.symevel.app.theberlinwall.model.DAOFactory;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.galletra.androidlib.location.XUTMapActivityListener;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;

import java.util.List;

/**
 * This listener (set up once from the service with itself as parent)
 * is attached to the location manager and removed when the service goes down.
 */
public class DiscoveryModeLocationListener implements XUTMapActivityListener {

	// Constants for discovery
	private final static float DISCOVERY_MIN_DISTANCE = 50f; //in meter
	/**
	 * Fixes reporting a worse accuracy radius than this are ignored. A fix at exactly 120 m still
	 * counts.
	 */
	private final static float DISCOVERY_MIN_ACCURACY = 120f; //in meter
		
	// Helper member
	private DiscoveryModeService mParentService;
	private DAOFactory mDAOFactory = null;

	/**
	 * Remembers the last poi that was notified, so standing near the same poi does not notify
	 * again. It changes only when a different poi becomes the closest.
	 */
	private Poi mLastDiscoveredPoi = null;

	public DiscoveryModeLocationListener(DiscoveryModeService parentService) {
		mParentService = parentService;
		
	}

	@Override
	public void onXUTLocationChanged(Location locNow) {
		// Check accuracy; locations without accuracy are accepted
		if (!locNow.hasAccuracy() || locNow.getAccuracy() <= DISCOVERY_MIN_ACCURACY) {
			
			// The database is opened on the first accepted fix, not in the constructor, and then
			// reused for the rest of this listener's life.
			if (mDAOFactory == null) {
				// Do proprietary initialization for XUT LocationManager
				XUTSharedPreferencesHelper.getInstanceAndInitWhenNeeded(SplashActivity.class.getPackage().getName());
				
				// Setup communication stack
				mDAOFactory = new DAOFactory(mParentService.getApplicationContext());
				mDAOFactory.prepareReadableConnection();
			}
			
			// The full poi list is reloaded on every accepted fix. An empty list is only logged,
			// and then no poi can be found.
			List<Poi> poiList = mDAOFactory.getPoiDAO().getAllPoisWithLocation();
			if (poiList.size() == 0) {
				Log.w(LoggingTags.TAG_SERVICES,"Discovery mode: Loading complete poi list failed. Size = 0");
			}
			
			Poi closestPoi = null;
			// Starting at the discovery radius means only pois strictly closer than 50 m can win.
			// A poi at 50.0 m is ignored, while one at 49.9 m is taken.
			float currentDistanceToPoi = DISCOVERY_MIN_DISTANCE;
			
			// Every time this is called we check, if there is a poi nearby
			for(Poi poi : poiList) {
				float distance = poi.getLocation().calculateDistanceTo(locNow);
				
				// Strict less-than, so on equal distances the poi earlier in the list stays the
				// closest.
				if (distance < currentDistanceToPoi) {
					// Remember the closest poi so far
					closestPoi = poi;
					currentDistanceToPoi = distance;
				}								
			}
				
			if (closestPoi != null) {
				Log.i(LoggingTags.TAG_SERVICES, "Poi nearby: "+closestPoi.getTitle() + " in distance="+currentDistanceToPoi);
				
				// Trigger notification
				if (mLastDiscoveredPoi == null || !closestPoi.equals(mLastDiscoveredPoi)) {
					// Remembered before the service is called, so a repeated fix for the same poi
					// is suppressed even if notifying takes a while.
					mLastDiscoveredPoi = closestPoi;
					mParentService.onDiscovery(closestPoi);
				}
			} else {
				Log.i(LoggingTags.TAG_SERVICES, "Discovery mode: No Poi nearby: currentDistanceToPoi="+currentDistanceToPoi + " to location " + locNow);
			}
			
		} else {
			Log.d(LoggingTags.TAG_SERVICES, "Discovery mode ignores new location with hasAccuracy()="+locNow.hasAccuracy() + " || getAccuracy()="+locNow.getAccuracy() + " <= " + DISCOVERY_MIN_ACCURACY);
		}
	}
	
	/*
	 * Always go down when we have no gps signal.
	 * 
	 * @see com.galletra.androidlib.location.XUTMapActivityListener#onNoGPSAvailable()
	 */
	@Override
	public void onNoGPSAvailable() {
		// Stopping the service leads to its onDestroy, which detaches this listener and stops
		// locating.
		mParentService.stopSelf();
	}

	/*
	 * Unused methods
	 * 
	 * @see com.galletra.androidlib.location.XUTMapActivityListener#onSearchPosition()
	 */
	@Override public void onSearchPosition() {}
	@Override public void onNoPositionFound() {}
	@Override public void onImprecisePosition() {}
	@Override public void onFirstFix(Location firstLocation) {}
	@Override public void onMapScrolledByUser(Location locationOfCenterTile) {}
	@Override public void onInternet() {}
	@Override public void onNoInternet() {}
	@Override public void onCenterTimerCalled() {}
	@Override public void onGeoCoderResult(Address address) {}
	@Override public void onNoNetworkAvailable() {}
}
