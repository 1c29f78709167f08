package com.symevel.app.theberlinwall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.gui.PoiDetailActivity;
import com.symevel.app.theberlinwall.gui.TourOverviewActivity;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.shared.IntentKeys;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.galletra.androidlib.location.XUTMapDataManager;

/**
 * Discovery mode service is started and stopped. It is informed when there are
 * new location updates and will send out notifications via the android notification
 * manager.
 */
public class DiscoveryModeService extends Service {

	/**
	 * Must match this class's fully qualified name, so it has to be edited by hand if the class is
	 * moved or renamed.
	 */
	public static final String SERVICE_CLASS_NAME = "com.symevel.app.theberlinwall.service.DiscoveryModeService";	
	
	private NotificationManager mNotificationManager;
	private XUTMapDataManager mMapDataManager;
	private DiscoveryModeLocationListener mLocationListener;
	
	/*
	 * We do not provide an implementation for communication here.
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind. The service is only ever started and stopped.
		return null;
	}
	

	/*
	 * Invoked by the platform the very first time when the service has to be started.
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Created once per service instance and reattached on every start command.
		mLocationListener = new DiscoveryModeLocationListener(this);
		
		// Service triggers the push notification when active 
		showNotificationOnActive();
		
		// Remind user that this service works on background
		Toast.makeText(this, R.string.keyAlertToastDiscoveryStarted, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * Invoked by the platform EVERY TIME a new intent is send to the service
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Redelivered and new starts are handled the same way; the branch only changes the log
		// line.
		if ((flags & START_FLAG_REDELIVERY) != 0)  {
	        Log.i(LoggingTags.TAG_SERVICES,"onStartService by redeliver");
	        onReStartDiscoveryMode();
	    } else {
	        Log.i(LoggingTags.TAG_SERVICES,"onStartService as new");
			onReStartDiscoveryMode();
	    }
	    
	    // With START_STICKY the platform may recreate the service after killing it and pass a null
	    // intent. The intent is never read here, so that case needs no handling.
	    return START_STICKY;
	}
	
	/*
	 * Do not forget to unregister location listener when service is shut
	 * down.
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mMapDataManager is only set in onReStartDiscoveryMode, so this relies on onStartCommand
		// having run at least once.
		mMapDataManager.removeXUTMapActivityListeners();
		mMapDataManager.stopLocating();
		// Same id as the ongoing notification posted in showNotificationOnActive.
		mNotificationManager.cancel(IntentKeys.NOTIFICATION_DISCOVERY_ACTIVE_ID);
		Toast.makeText(this, R.string.keyAlertToastDiscoveryStopped, Toast.LENGTH_SHORT).show();
	}

	/*
	 * Creates a notification for an running 'service'
	 */
	private void showNotificationOnActive() {
		String ticker = getResources().getString(R.string.keyAlertToastDiscoveryStarted);
		
		Intent intent = new Intent(this, TourOverviewActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, PendingIntent.FLAG_IMMUTABLE);		
				
		// Create notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// setOngoing keeps the notification from being swiped away. It lasts until onDestroy
		// cancels it.
		builder.setSmallIcon(R.drawable.status_icon_discovery_active)
		.setWhen(System.currentTimeMillis())
		.setTicker(ticker).setOngoing(true)
		.setContentIntent(pendingIntent)
		.setContentTitle(getResources().getString(R.string.keyDiscoveryRunning))
		.setContentText(getResources().getString(R.string.keyDiscoveryRunningTagline))
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		
		// Send Notification
		mNotificationManager.notify(IntentKeys.NOTIFICATION_DISCOVERY_ACTIVE_ID, builder.build());
	}
	
	/*
	 * (Re)starts location updates and attaches the discovery listener.
	 */
	private void onReStartDiscoveryMode() {
		// Initialize location service
		if (mMapDataManager == null) {
		    // Created once per service instance; later start commands only reInit it.
		    mMapDataManager = XUTMapDataManager.createNewInstanceWithContext(getApplicationContext(),1.0f,false);
		}
		mMapDataManager.reInit();
		Log.v(LoggingTags.TAG_SERVICES,"call location reinit");
		// The listener is attached again after every reInit.
		mMapDataManager.addXUTMapActivityListener(mLocationListener);
	}

	/**
	 * Called by the location listener when a new poi is nearby.
	 * <p>
	 * Notify the user about the new Poi in range.
	 * 
	 * @param newPoi the discovered poi
	 */
	protected void onDiscovery(Poi newPoi) {
		// Initial essentials
		int poiID = newPoi.getPoiID();
		String title = getResources().getString(R.string.keyAlertDiscoveryNew);
		
		// Define resources for notification
		Intent resultIntent = new Intent(this, PoiDetailActivity.class);
        // PoiDetailActivity reads the poi to show from this extra.
        resultIntent.putExtra(IntentKeys.INTENT_INTEGER_POI_ID, poiID);
       
        // PendingIntent matching ignores extras, so using the poi id as the request code keeps a
        // separate PendingIntent, and poi id, for each poi.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), poiID,
        		resultIntent, PendingIntent.FLAG_IMMUTABLE);		

		// Set sound and lights
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.status_icon_discovery_new)
			.setWhen(System.currentTimeMillis()).setTicker(title)
			.setAutoCancel(true)
			.setContentIntent(resultPendingIntent)
			.setContentTitle(getResources().getString(R.string.keyDiscoveryModeAlertPoiDiscoveredTitle))
			.setContentText(getResources().getString(R.string.keyDiscoveryModeAlertPoiDiscoveredInfo, newPoi.getTitle()))
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);		
		
		// The notification id is the poi id, so each poi gets its own entry and rediscovering a
		// poi replaces its old one. A poi id equal to NOTIFICATION_DISCOVERY_ACTIVE_ID would share
		// a slot with the ongoing notification.
		mNotificationManager.notify(poiID, builder.build());
	}
}
