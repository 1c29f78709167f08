/*
 * Downloads one file per incoming intent into a folder that the download manager resolves,
 * resuming from the file's current length with an HTTP Range header and appending to it. Each
 * intent gets up to three attempts in a do/while loop driven by retryCount. Success, abort and a
 * size mismatch set retryCount to 3 to end the loop, while any thrown error adds one to it.
 * Progress goes to the notification helper and to DOWNLOAD_PROGRESS_UPDATE broadcasts. The end
 * result is broadcast as DOWNLOAD_SUCCESS, DOWNLOAD_ABORTED or DOWNLOAD_FAILED. The shared
 * manager's isDownloadActive flag is checked before each chunk, so other code can stop the
 * transfer by clearing it.
 */
package com.galletra.androidlib.downloader;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class XozDownloadService extends IntentService
{
	private static final String TAG = "XozDownloadService"; 
	/**
	 * Bytes are divided by this twice to give megabytes, e.g. 5242880 / 1024 / 1024 = 5.00.
	 */
	private static final double KILOBYTE_FACTOR = 1024.0;
	/**
	 * Throttles progress notifications and broadcasts to at most one per half second, apart from
	 * the final chunk.
	 */
	private static final long MIN_MILLIS_BETWEEN_GUI_UPDATES = 500;
     
	/**
	 * Shared singleton: this service resets its fail status and reads its active flag and
	 * connectivity checks, and the notification helper writes the final state into it.
	 */
	private XozDownloadManager mDownloadManager = XozDownloadManager.getInstance(); //a global download manager class
    /**
     * Built with this service as its Context; the helper's constructor registers itself with the
     * same manager singleton.
     */
    private XozNotificationHelper mNotificationHelper = new XozNotificationHelper(this);
    private String mAppTitle;
    /**
     * Expected total size in bytes from the intent; 0 when the extra is absent.
     */
    private long mFileSize;
    
    /**
     * The three flags below are re-read from the intent on every try, so changing an extra affects
     * later retries.
     */
    private boolean mNeedsUnzippingToFilesDir;
    private boolean mNeedsNotifications;
    private boolean mDeleteFolderBeforeDownload;
    
    //try to download the missing assets up to three times
    private int retryCount = 0;
 
    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public XozDownloadService() 
    {
       super("XozDownloadService");
    }
 
    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	Log.d(TAG, "onHandleIntent");
        // Declared outside the loop; each try rebuilds it from the intent extras.
        URL url = null;
        // every intent gets its own three tries
        this.retryCount = 0;
        
        do
        {
        	// Per try and visible to the catch block, which passes it to the failure notification;
        	// it is still null if the failure happens before it is read.
        	String outputPath = null;
        	try
        	{
        		mAppTitle = intent.getStringExtra("INTENT_STRING_TITLE");
        		// A missing or malformed URL throws here and is counted as a failed try like any
        		// network error.
        		url = new URL(intent.getStringExtra("INTENT_STRING_URL"));
        		outputPath = intent.getStringExtra("INTENT_STRING_PACKAGE_NAME");
                // With the default 0 the check outputFile.length() < mFileSize is never true, so
                // no bytes are transferred and the code goes straight to the success handling.
                mFileSize = intent.getLongExtra("INTENT_STRING_FILE_SIZE", 0);
                // Defaults to true, so the loop requires an active Wi-Fi connection unless the
                // caller asks for mobile data.
                boolean isWifiDownload = intent.getBooleanExtra("DOWNLOAD_OVER_WIFI", true);
        		
                mNeedsUnzippingToFilesDir = intent.getBooleanExtra("INTENT_STRING_NEEDS_UNZIPPING_TO_FILES_DIR", false);
                mNeedsNotifications = intent.getBooleanExtra("INTENT_STRING_NEEDS_NOTIFICATIONS", true);
                mDeleteFolderBeforeDownload = intent.getBooleanExtra("INTENT_STRING_DELETE_FOLDER_BEFORE_DOWNLOAD", false);
        		
                //reset downloadFail status prior to the download process
                mDownloadManager.updateDownloadFailStatus(false);
                
        		// openConnection does not connect yet, so the Range header below can still be set
        		// before connect().
        		URLConnection connection = url.openConnection();
                
                String fileName = url.getPath();
                // Keeps only the last path segment, e.g. "/dl/pack.zip" gives "pack.zip"; getPath
                // excludes the query string.
                fileName = fileName.substring(fileName.lastIndexOf('/') +1);
                
                // If a partial file from an earlier try exists, its length becomes the resume
                // offset.
                File outputFile =  new  File(mDownloadManager.getAbsoluteFile(outputPath), fileName);
                //range -> set first byte to already downloaded byte count
                connection.setRequestProperty("Range", "bytes=" + outputFile.length() + "-");
                
                // Must come after setRequestProperty, because request headers cannot be changed
                // once connected.
                connection.connect();
                
                Log.i(TAG, "output file " + outputFile +" delete? "+mDeleteFolderBeforeDownload);
                
                if(mDeleteFolderBeforeDownload)
                {
                	//delete old Data
                	 mDownloadManager.deleteAllFilesInPath(mDownloadManager.getAbsoluteFile(getPackageName()).getAbsolutePath(), null);
                     // Removed so that retries of this same intent, which re-read the extras at
                     // the top of the loop, do not delete the folder again.
                     intent.removeExtra("INTENT_STRING_DELETE_FOLDER_BEFORE_DOWNLOAD");
                }
               
         
                // this will be useful so that you can show a typical 0-100% progress bar
                // the already downloaded file length is added to the remaining content length
                int fileSize = (int)( connection.getContentLength() + outputFile.length() );
                
                // download the file
                if(mNeedsNotifications)
                	mNotificationHelper.createDownloadProgressNotification(String.format("%.2f",(((double)fileSize/KILOBYTE_FACTOR)/KILOBYTE_FACTOR)), mAppTitle);

                //abort if the expected size doesn't match the reported one
                if(outputFile.length() < mFileSize && fileSize != mFileSize)
                {
                	// Forcing 3 makes the catch block go straight to the final failure path with
                	// no retry; it broadcasts DOWNLOAD_FAILED and raises the count to 4.
                	this.retryCount = 3;
                    throw new Exception("WRONG FILE ERROR");
                }
                else if(outputFile.length() < mFileSize)
                {
                    // Reached only when the file is still shorter than expected and the server
                    // total matches mFileSize.
                    Log.d("XozDownloadManager", "Lenght of file: " + fileSize);
                    Log.d("XozDownloadManager", "Filename: '" + fileName + "'");
         
                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    //FileOutputStream in append mode
                    OutputStream output = new FileOutputStream(outputFile.getAbsolutePath(), true);
         
                    // Reads in 1 KB chunks; each chunk is written before the next read.
                    byte data[] = new byte[1024];
         
                    //already downloaded file length is counted in
                    long total = outputFile.length();
                    // Starting at 0 means the first chunk always passes the time check and sends
                    // an update.
                    long lastUpdate = 0;
                    int count;
         
                    // Ends on end of stream or when the manager's active flag is cleared; in the
                    // second case the partial file is kept and the abort branch below runs.
                    while (mDownloadManager.isDownloadActive() && (count = input.read(data)) != -1) 
                    {
                        // Counted before the write so the completion check total == fileSize sees
                        // the final byte count.
                        total += count;
                        
                        // check connection mobile or wlan:
                        if(isWifiDownload)
                        {
                        	//if download over wifi and no active wifi connection - stop download:
                        	if(!mDownloadManager.isConnectionWifiActive(this))
                        	{
                        		//close the files and cancel the download:
                        		output.flush();
                                // Closing before the throw keeps the partial file intact, so the
                                // next try resumes from its length through the Range header.
                                output.close();
                                input.close();
                                // The catch block counts this as a failed try and retries until
                                // three tries are used.
                                throw new Exception("Dataconnection failed");
                        	}
                        }
                        else
                        {
                        	//if download over mobile data and no active connection - stop download:
                        	if(!mDownloadManager.isConnectionMobileActive(this))
                        	{
                        		//close the files and cancel the download:
                        		output.flush();
                                // Same handling as the Wi-Fi case, so the partial file is kept for
                                // a resumed retry.
                                output.close();
                                input.close();
                                throw new Exception("Dataconnection failed");
                        	}
                        }
         
                        // Appends the chunk after the connectivity check, so a chunk read while
                        // the connection was lost is never written.
                        output.write(data, 0, count);
                     
                        // publishing progress every MIN_MILLIS_BETWEEN_GUI_UPDATES ms (or on completion)
                        // to avoid overflooding the UI thread
                        if ( System.currentTimeMillis() > (MIN_MILLIS_BETWEEN_GUI_UPDATES + lastUpdate ) || total == fileSize) 
                        {
                        	lastUpdate = System.currentTimeMillis();
                        	// Whole-number percent of the full file, e.g. total 5242880 of
                        	// fileSize 10485760 gives 50.
                        	String percentage = String.valueOf( (int)( total * 100 / fileSize ) ) ;
                        	String currentMegaBytes = String.format("%.2f",(((double)total/KILOBYTE_FACTOR)/KILOBYTE_FACTOR));
                        	String totalMegaBytes = String.format("%.2f",(((double)fileSize/KILOBYTE_FACTOR)/KILOBYTE_FACTOR));
                        	
                        	
                        	if(mNeedsNotifications)
                        		mNotificationHelper.downloadProgressUpdate(percentage, currentMegaBytes, totalMegaBytes);
                        	
                        	// The percent is parsed back to an int for the broadcast, while the
                        	// megabyte values stay as formatted strings.
                        	Intent in = new Intent();
                        	in.setAction("DOWNLOAD_PROGRESS_UPDATE");
                        	in.putExtra("DOWNLOAD_PERCENTAGE", Integer.parseInt(percentage));
                        	in.putExtra("DOWNLOAD_CURRENT_MEGABYTES", currentMegaBytes);
                        	in.putExtra("DOWNLOAD_TOTAL_MEGABYTES", totalMegaBytes);
                        	sendBroadcast(in);
                        	Log.i("DevDebugger", "Downloaded MBs: " + currentMegaBytes);

                        	// Gives other threads a chance to run after each published update.
                        	Thread.yield();
                        }
                    }
         
                    // flushing output
                    output.flush();
         
                    // closing streams
                    output.close();
                    // Both streams are closed here only when the read loop ends without an
                    // exception.
                    input.close();
                }
         
                //hide the progress notification
                if(mNeedsNotifications)
                	mNotificationHelper.downloadCompleted();
         
                // Tells a finished transfer apart from one stopped by clearing the manager's
                // active flag during the read loop.
                if(mDownloadManager.isDownloadActive())
                {
                	//saveDownloadState:
                	SharedPreferences stageSettings = getSharedPreferences("Stage", MODE_PRIVATE);
                	// apply() writes the PackageDownloaded flag to the "Stage" preferences in the
                	// background.
                	SharedPreferences.Editor stageSettingsEdit = stageSettings.edit();
                	stageSettingsEdit.putBoolean("PackageDownloaded",true);
                	stageSettingsEdit.apply();
                
                	// When unzipping is needed, receivers get the app files directory as the path;
                	// otherwise they get the downloaded file itself.
                	if(mNeedsUnzippingToFilesDir)
                	{
                		Intent in = new Intent();
    					in.setAction("DOWNLOAD_SUCCESS");
    					in.putExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH", getFilesDir().toString() );
    					in.putExtra("DOWNLOAD_SUCCESS_PACKAGENAME", outputPath);
    					sendBroadcast(in);
    					
                		// Besides showing the notice, the helper turns the manager's active flag
                		// off and records success with both paths.
                		if(mNeedsNotifications)
                			mNotificationHelper.createDownloadFinishNotification(true, outputFile.getAbsolutePath(), getFilesDir().toString(), outputPath, mAppTitle);
                	}
                	else
                	{
                		// The path sent here is the downloaded file's absolute path, not a
                		// directory.
                		Intent in = new Intent();
    					in.setAction("DOWNLOAD_SUCCESS");
    					in.putExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH", outputFile.getAbsolutePath());
    					in.putExtra("DOWNLOAD_SUCCESS_PACKAGENAME", outputPath);
    					sendBroadcast(in);
    					
                		if(mNeedsNotifications)
                			mNotificationHelper.createDownloadFinishNotification(true, outputFile.getAbsolutePath(), null, outputPath, mAppTitle);
                	}
                	
                   	this.retryCount = 3; // make sure to leave the retry loop: No more tries necessary
                	Log.d(TAG, "Download successful");
                }               
                else
                {
                	// The abort path sends no notification here; only the DOWNLOAD_ABORTED
                	// broadcast.
                	Intent in = new Intent();
					in.setAction("DOWNLOAD_ABORTED");
					sendBroadcast(in);
					this.retryCount = 3; // make sure to leave the retry loop: No more tries necessary
					Log.d(TAG, "Download aborted");
                }
        	}
        	catch (Throwable t)
            {
                // Catches every Throwable, including Errors, so each one counts as a failed try.
                t.printStackTrace();
                
                // Trace: first failure 0→1, second 1→2, both retry; the third finds 2, reports the
                // failure and leaves with 3.
                if( this.retryCount < 2 )
                {
					this.retryCount++;
                }
                else
                {
                	//reset notification
                	if(mNeedsNotifications)
                	{
                		if(mNotificationHelper != null)
                		{
	                		mNotificationHelper.downloadCompleted();
	                		// Also marks the manager's download inactive and sets its fail status;
	                		// outputPath may be null here.
	                		mNotificationHelper.createDownloadFinishNotification(false, null, null, outputPath, mAppTitle);
                		}
                	}

                		Intent in = new Intent();
    					in.setAction("DOWNLOAD_FAILED");
    					sendBroadcast(in);
                   
                	// Pushes the count to 3 or higher so the while condition ends the loop.
                	this.retryCount++;
                }
    			// Logs the count after the change, so the first failure logs 1.
    			Log.d(TAG, "Download failed on try "+ this.retryCount); 
            }
        }
        while(this.retryCount < 3 );
    }
}
