/*
 * Builds and posts two status-bar notifications, one for progress under id 1 and one for the
 * finish under id 2, both opening DownloaderActivity. createDownloadProgressNotification must run
 * before downloadProgressUpdate, because it fetches the NotificationManager and stores the title
 * and content intent that the updates reuse. The constructor registers the helper with the
 * download manager singleton. createDownloadFinishNotification also writes the final state into
 * that manager: the active flag goes off, and the fail or success status is set. downloadCompleted
 * and cancelDownloadFinishNotification only remove notifications, and they do nothing until a
 * create method has fetched the NotificationManager.
 */
package com.galletra.androidlib.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.symevel.app.theberlinwall.R;

public class XozNotificationHelper 
{
    private static final String TAG = "XozNotification";
    
    private Notification mDownloadProgressNotification;    
    /**
     * Progress and finish use different ids, so cancelling the progress notice leaves the finish
     * notice showing.
     */
    private int DOWNLOAD_PROGRESS_NOTIFICATION_ID = 1;
    
    private Notification mDownloadFinishNotification;    
    private int DOWNLOAD_FINISH_NOTIFICATION_ID = 2;
    
    private Context mContext;
    private NotificationManager mNotificationManager;

    private PendingIntent mDownloadContentIntent; //needed for notification update
    private CharSequence mDownloadContentTitle;
    
    /**
     * The same singleton the service uses; this helper changes its active flag and its status.
     */
    private XozDownloadManager mDownloadManager;
    
    private PendingIntent mDownloadSuccessIntent;
    private CharSequence mDownloadSuccessTitle;
    
    /**
     * Registering here lets the manager reach the helper as soon as the helper exists.
     */
    public XozNotificationHelper(Context context)
    {
    	mContext = context;
    	 
    	mDownloadManager = XozDownloadManager.getInstance();
	    mDownloadManager.setNotificationHelper(this);    
    	    
    }
    
	// Shows the download progress notification
    public void createDownloadProgressNotification(String fileSize, String appTitle)
    {
		// This is where mNotificationManager is first set; downloadProgressUpdate would fail with
		// a null manager if called before this.
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        //show up in statusbar:
        CharSequence tickerText = appTitle +" " + mContext.getString(R.string.keyInstalling);
        Intent notificationIntent = new Intent(mContext, DownloaderActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("DOWNLOAD_IN_PROGRESS", true);
        // Request code 10 keeps this PendingIntent apart from the finish intents, which use 20 and
        // 30.
        mDownloadContentIntent = PendingIntent.getActivity(mContext, 10, notificationIntent, 0);
        mDownloadContentTitle = appTitle +" " + mContext.getString(R.string.keyInstalling);
        // The keyDownloading format gets current and total megabytes; it starts at "0" of the full
        // size.
        String downloadTextOverrail = mContext.getString(R.string.keyDownloading, "0", fileSize); 
        
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(tickerText)
                .setContentTitle(mDownloadContentTitle)
                .setContentText(downloadTextOverrail);
                
        builder.setContentIntent(mDownloadContentIntent);

        mDownloadProgressNotification = builder.getNotification();
        // Setting the ongoing flag this way replaces any other flags on the notification and stops
        // the user from swiping it away.
        mDownloadProgressNotification.flags = Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(DOWNLOAD_PROGRESS_NOTIFICATION_ID, mDownloadProgressNotification);
        
        Log.d(TAG, "Download in Progress");
    }
    
	// Shows the download finish notification for a successful or failed download
    public void createDownloadFinishNotification(boolean success, String zipAbsolutePath, String unzipedFilesDirPath, String packageName, String appTitle)
    {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        //show up in statusbar:
        String tickerText = appTitle +" " + mContext.getString(R.string.keyDownloadNotificationTitleFinish);
        mDownloadSuccessTitle = appTitle +" " + mContext.getString(R.string.keyDownloadNotificationTitleFinish);
        
        // Runs before the success check, so the manager's download is marked inactive after both
        // success and failure.
        mDownloadManager.shouldDownloadBeActive(false); // Download finally over:
        
        String downloadNotificationText;
        if(success)
        {
        	mDownloadManager.updateDownloadFailStatus(false);
        	// Passes both paths to the manager; unzipedFilesDirPath is null when no unzipping was
        	// requested.
        	mDownloadManager.updateDownloadSuccessStatus(true,zipAbsolutePath,unzipedFilesDirPath);
        	
        	downloadNotificationText = appTitle +" " + mContext.getString(R.string.keyDownloadNotificationTextSuccess);;
        	Intent notificationIntent = new Intent(mContext, DownloaderActivity.class);
        	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("DOWNLOAD_FAILED", false);
        	notificationIntent.putExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH", zipAbsolutePath);
        	notificationIntent.putExtra("DOWNLOAD_SUCCESS_PACKAGENAME", packageName);
  
            // Success uses request code 20 and failure uses 30, so each PendingIntent keeps its
            // own DOWNLOAD_FAILED extra.
            mDownloadSuccessIntent = PendingIntent.getActivity(mContext, 20, notificationIntent, 0);
        }
        else
        {
        	mDownloadManager.updateDownloadFailStatus(true);
        	downloadNotificationText = appTitle +" " + mContext.getString(R.string.keyDownloadNotificationTextFail);
        	Intent notificationIntent = new Intent(mContext, DownloaderActivity.class);
        	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("DOWNLOAD_FAILED", true);
        	notificationIntent.putExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH", zipAbsolutePath);
        	notificationIntent.putExtra("DOWNLOAD_SUCCESS_PACKAGENAME", packageName);
  
            mDownloadSuccessIntent = PendingIntent.getActivity(mContext, 30, notificationIntent, 0);
        }
        
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(tickerText)
                .setContentTitle(mDownloadSuccessTitle)
                .setContentText(downloadNotificationText);
                      
        builder.setContentIntent(mDownloadSuccessIntent);
        mDownloadFinishNotification = builder.getNotification();
        
        // Removed automatically when the user taps it.
        mDownloadFinishNotification.flags = Notification.FLAG_AUTO_CANCEL;
        
        mNotificationManager.notify(DOWNLOAD_FINISH_NOTIFICATION_ID, mDownloadFinishNotification);
        
        Log.d(TAG, "Download in Progress");
    }
    
    //invokes when the download is in progress
    public void downloadProgressUpdate(String progressPercentage, String currentMegaBytes, String totalMegaBytes)
    {
    	// Reuses the title and content intent stored by createDownloadProgressNotification; no
    	// ticker is set, so updates don't announce again.
    	String downloadTextOverrail = mContext.getString(R.string.keyDownloading, currentMegaBytes, totalMegaBytes);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mDownloadContentTitle)
                .setContentText(downloadTextOverrail);
                      
        builder.setContentIntent(mDownloadContentIntent);       
        
        mDownloadProgressNotification = builder.getNotification();
        
        // The same id replaces the existing progress notification instead of adding a new one.
        mNotificationManager.notify(DOWNLOAD_PROGRESS_NOTIFICATION_ID, mDownloadProgressNotification);
       
     
    }
    
    public void downloadCompleted()
    {
    	// Stays null if no create method has run, and then there is nothing to cancel.
    	if(mNotificationManager != null)
    	{
    		//hide progress notification
    		mNotificationManager.cancel(DOWNLOAD_PROGRESS_NOTIFICATION_ID);
    	}
        Log.d(TAG, "Download finished");
    }
    
    //hides the download finish notification
    public void cancelDownloadFinishNotification()
    {
    	if(mNotificationManager != null)
    	{
    		//hide completed notification
       	 	mNotificationManager.cancel(DOWNLOAD_FINISH_NOTIFICATION_ID);
    	}
    }
}
