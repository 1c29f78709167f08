/*
 * Runs a full-screen flow that checks for, downloads and optionally unpacks extra content, then
 * lets the user open a configured activity. Launch parameters come from the intent extras in
 * onResume, or from the shared XozDownloadManager when extras are missing. Every screen change
 * goes through startState, which shows only the views one EDownloadState needs and records it in
 * mCurrentState. Button taps (onClick), service broadcasts (XozDownloadObserver), the timed
 * StatusCheckTask and UnzipTask all move the flow on by calling startState, so they share
 * mCurrentState, mDownloading and the mDlc* fields. onCreate must bind the views before onResume
 * uses them, and the observer is registered in onResume and unregistered in onPause.
 */
package com.galletra.androidlib.downloader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symevel.app.theberlinwall.R;
import com.galletra.androidlib.downloader.XozDownloadState.EDownloadState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds every piece of screen state itself; rotation or recreation starts again from noState,
 * because nothing is saved in a Bundle.
 */
public class DownloaderActivity extends Activity {

    // -----------------------------------------------------------------------------------------------------------------
    // static fields

    private static final String TAG = "XozDownloader";

    /**
     * Passed with the Wi-Fi settings request; onActivityResult reacts only to this code, resetting
     * mCurrentState so the following onResume checks again.
     */
    public final static int INTENT_CONNECTIVITY_REQUEST_CODE = 1002;

    /**
     * Sizes are divided by this twice to turn bytes into megabytes for messages, e.g. 52428800 /
     * 1024 / 1024 = 50.00.
     */
    private static final double KILOBYTE_FACTOR = 1024.0;

    // -----------------------------------------------------------------------------------------------------------------
    // local references

    private XozDownloadManager mDownloadManager;
    /**
     * Created lazily in the first onResume and reused, so onPause always unregisters the same
     * receiver instance that was registered.
     */
    private XozDownloadObserver mObserver;

    private TextView mTextAppTitle;
    private ImageView mImageAppIcon;
    
    private TextView mTextStatusMessage;
    private ProgressBar mProgressIndicator;
    
    /**
     * Progress box, percentage bar and texts are shown only in downloadProgress and are filled by
     * DOWNLOAD_PROGRESS_UPDATE broadcasts.
     */
    private View mBoxProgress;
    private TextView mTextProgress1;
    private TextView mTextProgress2; 
    private ProgressBar mProgressStatus;

    /**
     * What each button means depends on mCurrentState; button2 is made visible only in
     * initialNoWifiHint, and onClick looks at button1 and button3 in the other states.
     */
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;

    // -----------------------------------------------------------------------------------------------------------------
    // local vars

    private boolean mDownloading = false;

    /**
     * Read from the intent with a default of true; when false, initialDownloadCheck goes straight
     * to checkDownloadStatus and the hintNeededData and downloadError retry paths skip
     * downloadNoWifiHint.
     */
    private boolean mNeedsConnectivityChecks;
    /**
     * Chooses, after a successful download, between the unzip states (space check, then UnzipTask)
     * and going straight to startGame.
     */
    private boolean mNeedsUnzipping;

    /**
     * A value of -1 means the extra was missing, which triggers the fallback to the values stored
     * in the manager in onResume.
     */
    private int mAppVersion;
    /**
     * Set only from a valid status-check result and then copied into the manager.
     */
    private int mDlcVersion;
    private int mCurrentDlcVersion;

    /**
     * Filled by StatusCheckTask.onPostExecute; downloadProgress reloads both from the manager if
     * the URL is null or the size is -1.
     */
    private String mDlcUrl;
    /**
     * Zero means not loaded yet, so hintNeededData then reads the size from the manager.
     */
    private long mDlcSize;

    /**
     * Status-check endpoint passed into XozStatusCheckParams; onCreate clears it and the other two
     * launch strings so each onResume reads them again.
     */
    private String mUrlString;
    private String mPackageName;
    private String mSuccessClass;
    private String mDistributionChannel;
    /**
     * Read only from the intent; the manager fallback never restores it, nor
     * mNeedsConnectivityChecks or mDeleteFolderBeforeDownload.
     */
    private String mRequestedAssets;
    private boolean mDeleteFolderBeforeDownload;

    /**
     * Kept in a field because the timer thread calls cancel(true) on it when the 10 second limit
     * runs out.
     */
    private StatusCheckTask mStatusCheckTask;
    /**
     * Starts as noState; startState writes it after drawing, and onClick and onResume branch on
     * it.
     */
    private XozDownloadState.EDownloadState mCurrentState;
	/**
	 * Both are cancelled in onPostExecute so a finished check is not also reported as timed out.
	 */
	private TimerTask mTimerTask;
	private Timer mTimer;
	/**
	 * Sent to the download service as INTENT_STRING_TITLE and shown in the header.
	 */
	private String mAppTitle;

    // ----------------------------------------------------------------------------------------------------------------
    // public methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_downloader);
        // The manager is shared state that outlives this activity; it is given the application
        // context, not the activity, so it holds no reference to this screen.
        mDownloadManager = XozDownloadManager.getInstance();
        mDownloadManager.setContext(getApplicationContext());
        Log.d(TAG, "onCreate");

        // get layout items
        mTextAppTitle = (TextView) findViewById(R.id.textAppTitle);
        mImageAppIcon = (ImageView) findViewById(R.id.imageAppIcon);
        
        mTextStatusMessage = (TextView) findViewById(R.id.textStatusMessage);
        mProgressIndicator = (ProgressBar) findViewById(R.id.progressBarIndeterminate);

        mBoxProgress = findViewById(R.id.boxProgressDownload);
        mTextProgress1 = (TextView) findViewById(R.id.textProgress1);
        mTextProgress2 = (TextView) findViewById(R.id.textProgress2); 
        mProgressStatus = (ProgressBar) findViewById(R.id.progressBarStatus); 
        
        mButton1 = (Button) findViewById(R.id.button1);
        mButton2 = (Button) findViewById(R.id.button2);
        mButton3 = (Button) findViewById(R.id.button3);

        // Clearing these and setting noState makes the first onResume take the
        // initialDownloadCheck branch unless the manager reports a running, failed or finished
        // download.
        mUrlString = null;
        mPackageName = null;
        mSuccessClass = null;
        mCurrentState = EDownloadState.noState;
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
        // onResume runs after this and reads getIntent(); without setIntent it would keep reading
        // the extras of the first launch.
        setIntent(intent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // initiate the observer
        if (mObserver == null) mObserver = new XozDownloadObserver();
        // The observer is registered here for the four actions the download service sends, and all
        // of them are handled in XozDownloadObserver.onReceive.
        IntentFilter filter1 = new IntentFilter("DOWNLOAD_PROGRESS_UPDATE");
        IntentFilter filter2 = new IntentFilter("DOWNLOAD_FAILED");
        IntentFilter filter3 = new IntentFilter("DOWNLOAD_ABORTED");
        IntentFilter filter4 = new IntentFilter("DOWNLOAD_SUCCESS");
        registerObserver(filter1);
        registerObserver(filter2);
        registerObserver(filter3);
        registerObserver(filter4);

        // the notification activity was tapped or the user activity has a resume
        // check if we have to show a message that the download finished or failed
        boolean downloadFailed = false;
        String absolutePath = null;
        String packageName = null;
        // Reset on every resume and derived again from the intent extra or the manager below, so a
        // stale flag from before the pause is not reused.
        mDownloading = false;

        if (this.getIntent() != null) {
            mPackageName = this.getIntent().getStringExtra("INTENT_STRING_PACKAGE_NAME");
            mUrlString = this.getIntent().getStringExtra("INTENT_STRING_URL");
            mSuccessClass = this.getIntent().getStringExtra("INTENT_STRING_SUCCESS_CLASS");
            // Default -1 marks a missing version and is tested in the fallback condition below.
            mAppVersion = this.getIntent().getIntExtra("INTENT_STRING_APP_VERSION", -1);
            mCurrentDlcVersion = this.getIntent().getIntExtra("INTENT_STRING_DLC_VERSION", -1);
            mDistributionChannel = this.getIntent().getStringExtra("INTENT_STRING_DISTRIBUTION_CHANNEL");
            mNeedsUnzipping = this.getIntent().getBooleanExtra("INTENT_STRING_NEEDS_UNZIPPING", false);
            mDeleteFolderBeforeDownload = this.getIntent().getBooleanExtra("INTENT_STRING_DELETE_FOLDER_BEFORE_DOWNLOAD", false);
            mRequestedAssets = this.getIntent().getStringExtra("INTENT_STRING_REQUESTED_ASSETS");
            // Defaults to true, so connectivity hints appear unless the caller turns them off.
            mNeedsConnectivityChecks = this.getIntent().getBooleanExtra("INTENT_STRING_NEEDS_CONNECTIVITY_CHECKS", true);
            
            mAppTitle = this.getIntent().getStringExtra("INTENT_STRING_TITLE");
            // Zero is the default when no icon was passed; it is replaced by the manager value in
            // the fallback branch.
            int appIconRes = this.getIntent().getIntExtra("INTENT_INT_ICON_RES", 0);

            Log.i(TAG, "requested assets " + mRequestedAssets);
            
            // some relevant information has not been passed over intent, try to get them from persisted manager variables
            if (mPackageName == null || mUrlString == null || mSuccessClass == null || 
            	mAppVersion == -1 || mCurrentDlcVersion == -1 || mDistributionChannel == null || mAppTitle == null) {
                
            	// If any one required value is missing, all of them are taken from the manager,
            	// replacing even those the intent did supply.
            	mPackageName = mDownloadManager.getPackageName();
                mUrlString = mDownloadManager.getUrlString();
                mSuccessClass = mDownloadManager.getSuccessClass();
                mAppVersion  = mDownloadManager.getAppVersion();
                mCurrentDlcVersion = mDownloadManager.getCurrentDlcVersion();
                mDistributionChannel = mDownloadManager.getDistributionChannel();
                mNeedsUnzipping = mDownloadManager.isUnzippingNeeded();
                
                appIconRes = mDownloadManager.getAppIcon();
                mAppTitle = mDownloadManager.getAppTitle();
                
            } else {
            	
                // Otherwise the complete set is stored in the manager so a later launch without
                // these extras can fall back to it.
                mDownloadManager.setPackageName(mPackageName);
                mDownloadManager.setUrlString(mUrlString);
                mDownloadManager.setSuccessClass(mSuccessClass);
                mDownloadManager.setAppVersion(mAppVersion);
                mDownloadManager.setCurrentDlcVersion(mCurrentDlcVersion);
                mDownloadManager.setDistributionChannel(mDistributionChannel);
                mDownloadManager.setUnzippingNeeded(mNeedsUnzipping);
                
                mDownloadManager.setAppIcon(appIconRes);
                mDownloadManager.setAppTitle(mAppTitle);
            }

            mTextAppTitle.setText(mAppTitle);
            mImageAppIcon.setImageResource(appIconRes);

            // get download states
            mDownloading = this.getIntent().getBooleanExtra("DOWNLOAD_IN_PROGRESS", false);
            // Outcome flags that a launch intent can carry; they are checked in the priority order
            // of the chain below.
            downloadFailed = this.getIntent().getBooleanExtra("DOWNLOAD_FAILED", false);
            absolutePath = this.getIntent().getStringExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH");
            packageName = this.getIntent().getStringExtra("DOWNLOAD_SUCCESS_PACKAGENAME");
        }

        // start either download hints or the current status
        if (mDownloading) {

            // mark the download as active
            this.mDownloadManager.shouldDownloadBeActive(true);

            // mDownloading is already true here, so downloadProgress only shows the progress box
            // and does not start a second service.
            startState(EDownloadState.downloadProgress);

        } else {

            // get the current download state
            if (mDownloadManager.isDownloadActive()) {

                // Set before startState so that downloadProgress only redraws and does not start
                // the service again.
                mDownloading = true;
                startState(EDownloadState.downloadProgress);

            } else if (downloadFailed) {

                // Stores the failure in the manager so a later resume without this extra still
                // lands in downloadError through hasDownloadFailed.
                mDownloadManager.updateDownloadFailStatus(true);

                mDownloading = false;
                startState(EDownloadState.downloadError);

            } else if (mDownloadManager.hasDownloadFailed()) {

                // Failure already stored in the manager: the notification is removed and the error
                // screen is shown again.
                mDownloadManager.cancelNotification();

                mDownloading = false;
                startState(EDownloadState.downloadError);

            } else if (absolutePath != null && packageName != null) {

                // Unzip needed: the finish is recorded with the manager's internal path, then the
                // content size is checked against free internal space, e.g. 300 MB needed and 200
                // MB free leads to unzipNotEnoughSpace.
                if (mNeedsUnzipping) {

                    mDownloadManager.onDownloadFinished(this, packageName, mDownloadManager.getInternalPath(),
                            mDownloadManager.getDlcVersion());

                    if (mDownloadManager.getDlcSize() > mDownloadManager.getAvailableInternalSpace()) {
                        startState(EDownloadState.unzipNotEnoughSpace);

                    } else {
                        startState(EDownloadState.unzipProgress);
                    }

                } else {

                    // Without unzipping, the path from the intent is recorded and the flow ends at
                    // startGame.
                    mDownloadManager.onDownloadFinished(this, packageName, absolutePath,
                            mDownloadManager.getDlcVersion());

                    startState(EDownloadState.startGame);
                }

            } else if (mDownloadManager.hasDownloadSucceded()) {

                // Same handling as the intent case above, but package name and path come from
                // fields and the manager, not from broadcast extras.
                mDownloadManager.cancelNotification();

                if (mNeedsUnzipping) {

                    mDownloadManager.onDownloadFinished(this, mPackageName, mDownloadManager.getInternalPath(),
                            mDownloadManager.getDlcVersion());

                    if (mDownloadManager.getDlcSize() > mDownloadManager.getAvailableInternalSpace()) {
                        startState(EDownloadState.unzipNotEnoughSpace);

                    } else {
                        startState(EDownloadState.unzipProgress);
                    }

                } else {

                    mDownloadManager.onDownloadFinished(this, mPackageName, mDownloadManager.getAbsolutePath(),
                            mDownloadManager.getDlcVersion());
                    
                    startState(EDownloadState.startGame);
                }

            } else {

                // Nothing is running, failed or finished, so the flow resumes from the remembered
                // state; states without a case keep their current screen.
                switch (mCurrentState) {

                    // activity is just started -> download status is not known
                    case noState:

                        // fall through
                    case initialDownloadCheck:

                        // noState falls through to here; startState lets initialDownloadCheck run
                        // again even when it is already current, so connectivity is checked again.
                        startState(EDownloadState.initialDownloadCheck);
                        break;

                    case hintNeededData:

                        // check if there is a sd card
                        if (mDownloadManager.isSdAvailable()) {
                            // Storage is checked again before the prompt is redrawn;
                            // hintNeededData, like initialDownloadCheck, is allowed past the
                            // same-state guard in startState.
                            mDownloadManager.setIfSdUsed(true);
                        } else {
                            mDownloadManager.setIfSdUsed(false);
                        }

                        startState(mCurrentState);
                        
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // unregister the observer
        if (mObserver != null) unregisterReceiver(mObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");

        // Only mCurrentState is changed here and nothing is drawn; onResume, which follows the
        // result, redraws from it (initial hints lead to a new connectivity check, download hints
        // to the size prompt again).
        if (requestCode == INTENT_CONNECTIVITY_REQUEST_CODE) {

            switch (mCurrentState) {

                case initialNoWifiHint:
                case initialNoWifiNorSimHint:
                case initialNoDataConnectionHint:
                    mCurrentState = EDownloadState.initialDownloadCheck;
                    break;
                case downloadNoWifiHint:
                case downloadNoDataConnectionHint:
                    mCurrentState = EDownloadState.hintNeededData;
                    break;
                default:
                    break;

            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // private methods

    private void registerObserver(IntentFilter filter) {
        // From Android 13 a receiver export flag can be passed; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mObserver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mObserver, filter);
        }
    }

    /**
     * Central state machine: it skips repeated or post-startGame transitions, hides every view,
     * lets the case for the state show what it needs or start work, records the state and, if that
     * case picked a different nextState, calls itself once more.
     */
    private void startState(EDownloadState state) {
        Log.d(TAG, "startState(" + state + ")");

        EDownloadState nextState = state;

        // e.g. a second downloadProgress while already in downloadProgress returns at once, while
        // initialDownloadCheck and hintNeededData are always drawn again.
        if (state == mCurrentState && mCurrentState != EDownloadState.initialDownloadCheck && mCurrentState != EDownloadState.hintNeededData) {
            Log.d("XozDownloadManager", "State " + state + " already active.");
            return;
        }
        // startGame is final: once reached, no later call, including a late broadcast, can change
        // the screen.
        if (mCurrentState == EDownloadState.startGame) {
            Log.d("XozDownloadManager", "State Game is the last one. No other afterwards to be set...");
            return;
        }

        Log.d("XozDownloadManager", "startCurrentState: " + state + "; skipConnectivityChecks: " + !mNeedsConnectivityChecks);

        // Every view is hidden first so each case below only has to turn on its own elements.
        mTextStatusMessage.setVisibility(View.GONE);
        mProgressIndicator.setVisibility(View.GONE);
        mBoxProgress.setVisibility(View.GONE);
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
        mButton3.setVisibility(View.GONE);

        switch (state) {

            case initialNoWifiHint:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyErrorNoWifiDetected);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyUseWifi);
                mButton2.setVisibility(View.VISIBLE);
                mButton2.setText(R.string.keyUse3G);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyCancel);

                break;

            case initialNoWifiNorSimHint:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyNoWifiMinimal);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyLater);

                break;

            case initialNoDataConnectionHint:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyNotifyMessageNoCarrier);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyNo);

                break;

            case downloadNoWifiHint:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyRequestDownloadNoWifiHint);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyUse3G);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyUseWifi);

                break;

            case downloadNoDataConnectionHint:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyNotifyMessageNoCarrier);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyNo);

                break;

            // Only this case sets nextState: with SD and checks on, Wi-Fi leads to
            // checkDownloadStatus, mobile only to initialNoWifiHint and neither to
            // initialNoWifiNorSimHint; checks off leads to checkDownloadStatus and no SD to
            // initialNoSdSaveInternHint.
            case initialDownloadCheck:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                if (mDownloadManager.isSdAvailable()) {
                    if (mNeedsConnectivityChecks) {
                        if (mDownloadManager.isConnectionWifiActive(this)) {
                            nextState = EDownloadState.checkDownloadStatus;
                        } else if (mDownloadManager.isConnectionMobileActive(this)) {
	                    	nextState = EDownloadState.initialNoWifiHint;
                        } else {
                        	nextState = EDownloadState.initialNoWifiNorSimHint;
                        }
                    } else {
                        nextState = EDownloadState.checkDownloadStatus;
                    }
                } else {
                    nextState = EDownloadState.initialNoSdSaveInternHint;
                }

                break;

            case initialNoSdSaveInternHint:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(getResources().getString(R.string.keyNotifyMessageNoSD));
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyCancel);

                break;

            case checkDownloadStatus:

                // Shows a spinner while the status check runs; the result or timeout reaches
                // startState through StatusCheckTask.
                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyCheckRequiredFiles);
                mProgressIndicator.setVisibility(View.VISIBLE);  

                // compile task parameters
                XozStatusCheckParams params = new XozStatusCheckParams(getWindowManager()
                        .getDefaultDisplay(), getResources().getConfiguration(), mUrlString, mAppVersion,
                        mDistributionChannel, mCurrentDlcVersion, mRequestedAssets, getResources()
                        .getDisplayMetrics().density);
                
                // A new task object is made for each check because an AsyncTask instance can be
                // executed only once.
                mStatusCheckTask = new StatusCheckTask();
                
                // The status check gets a 10 second limit. If it is still running, cancel(true)
                // makes AsyncTask call onCancelled, which leads to statusCheckError. The timer
                // task and its timer are kept in mTimerTask and mTimer so onPostExecute can stop
                // them.
                TimerTask timerTask = new TimerTask(){
        			@Override
        			public void run() {
        				mStatusCheckTask.cancel(true);	
        			}
                }; 
                
                mTimerTask = timerTask;
                
                Timer timer = new Timer();
                mTimer = timer;
                
                // cancel task after 10 seconds
                timer.schedule(timerTask,10000);

                // execute download check
                mStatusCheckTask.execute(params);
                
                break;
                
            // Shown after a timeout; button1 starts a new checkDownloadStatus and button3 leads to
            // downloadLaterHint.
            case statusCheckError:
            	mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyConnectFail);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyLater);
            	break;

            case hintNeededData:

                // get the file size if needed
                if (mDlcSize == 0) mDlcSize = mDownloadManager.getDlcSize();

                // The size prompt shows megabytes with two decimals, e.g. 157286400 bytes gives
                // 150.00.
                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(getResources().getString(R.string.keyRequestStartDownload,
                        String.format("%.2f", mDlcSize / KILOBYTE_FACTOR / KILOBYTE_FACTOR)));
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyNo);

                break;

            case hintNotEnoughSpace:

                mTextStatusMessage.setVisibility(View.VISIBLE);

                // The message shows the shortfall in megabytes on the medium in use, e.g. 200 MB
                // needed and 150 MB free gives 50.00.
                if (mDownloadManager.isSdUsed()) {

                    mTextStatusMessage.setText(getResources().getString(R.string.keyNotifyMessageNotEnoughSpaceOnSd,
                            String.format("%.2f", (mDlcSize - mDownloadManager.getAvailableSdCardSpace()) / KILOBYTE_FACTOR / KILOBYTE_FACTOR)));

                } else {

                    mTextStatusMessage.setText(getResources().getString(R.string.keyNotifyMessageNotEnoughSpace,
                            String.format("%.2f", (mDlcSize - mDownloadManager.getAvailableInternalSpace()) / KILOBYTE_FACTOR / KILOBYTE_FACTOR)));
                }

                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyOk);

                break;

            case downloadProgress:

                // Only the progress box is shown; broadcasts fill in its bar and texts while the
                // service works.
                mBoxProgress.setVisibility(View.VISIBLE);

                // Read once and used both for the hint text and as the DOWNLOAD_OVER_WIFI extra
                // sent to the service.
                boolean isWifiAvailable = mDownloadManager.isConnectionWifiActive(this);

                if (isWifiAvailable) {
                    mTextProgress1.setText(R.string.keyDontTurnOffWifi);
                } else {
                    mTextProgress1.setText(R.string.keyDontTurnOffPhone);
                }

                // The service is started only when no download is known to run, so returning to
                // this state from a resume or a refused abort just redraws.
                if (!mDownloading) {

                    // notify the service they should begin the download
                    this.mDownloadManager.shouldDownloadBeActive(true);

                    // Uses the URL and size from the manager when the status check of this
                    // activity did not supply them.
                    if (mDlcUrl == null || mDlcSize == -1L) {
                        mDlcUrl = mDownloadManager.getDlcUrl();
                        mDlcSize = mDownloadManager.getDlcSize();
                    }

                    // start download
                    Intent dlIntent = new Intent(this, XozDownloadService.class);

                    dlIntent.removeExtra("INTENT_STRING_TITLE");
                    dlIntent.removeExtra("INTENT_STRING_URL");
                    dlIntent.removeExtra("INTENT_STRING_PACKAGE_NAME");
                    dlIntent.removeExtra("INTENT_STRING_REQUESTED_ASSETS");
                    dlIntent.removeExtra("DOWNLOAD_OVER_WIFI");
                    dlIntent.removeExtra("INTENT_STRING_NEEDS_UNZIPPING");
                    dlIntent.removeExtra("INTENT_STRING_DELETE_FOLDER_BEFORE_DOWNLOAD");

                    // Passes title, URL, package, byte size, Wi-Fi flag, unzip flag and delete
                    // flag to XozDownloadService.
                    dlIntent.putExtra("INTENT_STRING_TITLE", mAppTitle);
                    dlIntent.putExtra("INTENT_STRING_URL", mDlcUrl);
                    dlIntent.putExtra("INTENT_STRING_PACKAGE_NAME", mPackageName);
                    dlIntent.putExtra("INTENT_STRING_FILE_SIZE", mDlcSize);
                    dlIntent.putExtra("DOWNLOAD_OVER_WIFI", isWifiAvailable);
                    dlIntent.putExtra("INTENT_STRING_NEEDS_UNZIPPING_TO_FILES_DIR", mNeedsUnzipping);
                    dlIntent.putExtra("INTENT_STRING_DELETE_FOLDER_BEFORE_DOWNLOAD",
                            mDeleteFolderBeforeDownload);
                    
                    this.startService(dlIntent);
                    // Set right after startService so any further entry into downloadProgress does
                    // not start another download.
                    mDownloading = true;

                    Log.d(TAG, "Intent started");
                }

                break;

            case downloadLaterHint:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyDownloadAnytimeMinimal);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyOk);

                break;

            case startGame:

                // The notification is removed because the content is ready; button1 in onClick
                // then opens mSuccessClass.
                this.mDownloadManager.cancelNotification();

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyDownloadSuccessful);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyOk);

                break;

            case downloadError:

                // Removes the notification and offers a retry with button1 or a later download
                // with button3.
                this.mDownloadManager.cancelNotification();

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyDownloadFail);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyNo);

                break;

            case downloadAbortRequest:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyRequestDownloadCancel);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyNo);

                break;

            // The shortfall uses the manager's content size against free internal space, e.g. 300
            // MB against 200 MB gives 100.00.
            case unzipNotEnoughSpace:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(getResources().getString(R.string.keyUnzipMessageNotEnoughSpace,
                        String.format("%.2f", (mDownloadManager.getDlcSize() - mDownloadManager.getAvailableInternalSpace())
                                / KILOBYTE_FACTOR / KILOBYTE_FACTOR)));
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyOk);

                break;

            case unzipProgress:

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyUnzipRequiredFiles);
                mProgressIndicator.setVisibility(View.VISIBLE);

                // start unzipping
                new UnzipTask().execute();

                break;

            case unzipError:

                this.mDownloadManager.cancelNotification();

                mTextStatusMessage.setVisibility(View.VISIBLE);
                mTextStatusMessage.setText(R.string.keyUnzipFail);
                mButton1.setVisibility(View.VISIBLE);
                mButton1.setText(R.string.keyYes);
                mButton3.setVisibility(View.VISIBLE);
                mButton3.setText(R.string.keyNo);

                break;

            default:
                break;
        }

        // Must be stored before the recursive call so the call sees this state; storing it
        // afterwards would replace the chained state with this one.
        mCurrentState = state;

        if (nextState != state) {

            // At most one extra level of recursion, because only initialDownloadCheck picks a
            // different nextState and the states it picks do not.
            startState(nextState);

        }
    }
    


    /**
     * Hooks the XozStatusCheck callbacks so the check result, or its cancellation by the timer,
     * feeds startState on the UI thread.
     */
    private class StatusCheckTask extends XozStatusCheck {

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onCancelled() {
            // Reached after the 10 second timer has cancelled the task; the user can retry from
            // statusCheckError.
            startState(EDownloadState.statusCheckError);
        }

        @Override
        protected void onPostExecute(XozStatusCheckReturn statusCheckReturn) {
        	
        	// the check finished, so the timeout must not cancel it anymore
        	mTimerTask.cancel();
        	mTimer.cancel();
        	
        	// The returned values are stored only when size, URL and version are all valid (not -1
        	// or null); otherwise earlier values stay.
        	if(    (statusCheckReturn.getDlcSize() != -1L) 
        		&& (statusCheckReturn.getDlcUrl() != null) 
        		&& (statusCheckReturn.getDlcVersion() != -1) ){
                mDlcVersion = statusCheckReturn.getDlcVersion();
                mDlcUrl = statusCheckReturn.getDlcUrl();
                mDlcSize = statusCheckReturn.getDlcSize();
                
                mDownloadManager.setDlcVersion(mDlcVersion);
                mDownloadManager.setDlcUrl(mDlcUrl);
                mDownloadManager.setDlcSize(mDlcSize);
        	}

            // The check decides the next screen, whether or not the values above were stored.
            startState(statusCheckReturn.getDownloadState());
        }
    }

    /**
     * Unpacks the downloaded file from the manager's absolute path into its internal path off the
     * UI thread, then moves the flow on.
     */
    private class UnzipTask extends AsyncTask<Context, String, EDownloadState> {

        XozUnzipper unzipper;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
         * background visible to onPostExecute.
         */
        boolean done;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on the UI thread before the background work starts, with the download path as
            // source and the internal path as target.
            unzipper = new XozUnzipper(mDownloadManager.getAbsolutePath(), mDownloadManager.getInternalPath());

            Log.d("XozDownloadManager", "onPreExecute");
        }

        @Override
        protected EDownloadState doInBackground(Context... params) {
            done = unzipper.unzip();
            return done ? EDownloadState.startGame : EDownloadState.unzipError;
        }

        @Override
        protected void onPostExecute(EDownloadState status) {
        	if(done){
        		// Reports completion to the manager only on success, before startGame is shown.
        		mDownloadManager.unzipCompleted(DownloaderActivity.this, mPackageName);
        	}
            startState(status);
        }
    }

    /**
     * Turns service broadcasts into state changes; it only runs while registered, between onResume
     * and onPause.
     */
    private class XozDownloadObserver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getApplicationContext().getPackageName() == context.getApplicationContext()
                    .getPackageName()) {

                // Progress marks the download as running so a later downloadProgress entry does
                // not start the service again; a missing percentage shows 0.
                if (intent.getAction().equals("DOWNLOAD_PROGRESS_UPDATE")) {

                    mDownloading = true;

                    mProgressStatus.setProgress(intent.getIntExtra("DOWNLOAD_PERCENTAGE", 0));
                    mTextProgress2.setText(getResources().getString(R.string.keyDownloading,
                            intent.getStringExtra("DOWNLOAD_CURRENT_MEGABYTES"),
                            intent.getStringExtra("DOWNLOAD_TOTAL_MEGABYTES")));
                    
                } else if (intent.getAction().equals("DOWNLOAD_FAILED")) {

                    Log.d("XozDownloadManager", "download failed");

                    // Clears the running flag so the retry in downloadError starts a new service.
                    mDownloading = false;

                    startState(EDownloadState.downloadError);

                } else if (intent.getAction().equals("DOWNLOAD_ABORTED")) {

                    // Only clears the flag; the screen is left as it is, because the abort is
                    // already handled in onClick.
                    mDownloading = false;

                    Log.d("XozDownloadManager", "download aborted");

                } else if (intent.getAction().equals("DOWNLOAD_SUCCESS")) {

                    // Same success branching as in onResume, but package name and path come from
                    // the broadcast extras.
                    if (mNeedsUnzipping) {

                        Log.d("XozDownloadManager", "download finished");

                        mDownloading = false;

                        mDownloadManager.onDownloadFinished(DownloaderActivity.this,
                                intent.getStringExtra("DOWNLOAD_SUCCESS_PACKAGENAME"),
                                intent.getStringExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH"),
                                mDownloadManager.getDlcVersion());

                        if (mDownloadManager.getDlcSize() > mDownloadManager.getAvailableInternalSpace()) {
                            startState(EDownloadState.unzipNotEnoughSpace);
                        } else {
                            startState(EDownloadState.unzipProgress);
                        }

                    } else {

                        Log.d("XozDownloadManager", "download finished");

                        mDownloading = false;

                        mDownloadManager.onDownloadFinished(DownloaderActivity.this,
                                intent.getStringExtra("DOWNLOAD_SUCCESS_PACKAGENAME"),
                                intent.getStringExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH"),
                                mDownloadManager.getDlcVersion());

                        startState(EDownloadState.startGame);
                    }
                }
            }
        }
    }

    /**
     * Dispatches first on mCurrentState, then on the clicked view id; ids a state does not expect
     * are ignored, and states without a case are only logged.
     */
    public void onClick(View v) {
        Log.d(TAG, "onClick");

        switch (mCurrentState) {

            case initialNoWifiHint:

                if (v.getId() == R.id.button1) {
                    // Opens Wi-Fi settings; on return, onActivityResult resets the state and
                    // onResume runs the connectivity check again.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                            INTENT_CONNECTIVITY_REQUEST_CODE);
                } else if (v.getId() == R.id.button2) {

                    // "Use mobile data" continues only if a mobile connection is actually up,
                    // otherwise it shows the no-carrier hint.
                    if (this.mDownloadManager.isConnectionMobileActive(this)) {
                        startState(EDownloadState.checkDownloadStatus);
                    } else {
                        startState(EDownloadState.initialNoDataConnectionHint);
                    }
                } else if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;

            case initialNoWifiNorSimHint:

                if (v.getId() == R.id.button1) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                            INTENT_CONNECTIVITY_REQUEST_CODE);
                } else if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;

            case initialNoDataConnectionHint:

                if (v.getId() == R.id.button1) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                            INTENT_CONNECTIVITY_REQUEST_CODE);
                } else if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;

            case downloadNoWifiHint:

                if (v.getId() == R.id.button1) {

                    if (!this.mDownloadManager.isConnectionMobileActive(this)) {
                        startState(EDownloadState.downloadNoDataConnectionHint);
                    } else {
                        startState(EDownloadState.downloadProgress);
                    }

                } else if (v.getId() == R.id.button3) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                            INTENT_CONNECTIVITY_REQUEST_CODE);
                }

                break;

            case downloadNoDataConnectionHint:

                if (v.getId() == R.id.button1) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                            INTENT_CONNECTIVITY_REQUEST_CODE);
                } else if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;

            case initialDownloadCheck:

                if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;

            case initialNoSdSaveInternHint:

                if (v.getId() == R.id.button1) {

                    // User accepted internal storage; the routing by connectivity follows
                    // initialDownloadCheck but does not read mNeedsConnectivityChecks.
                    this.mDownloadManager.setIfSdUsed(false);

                    if (this.mDownloadManager.isConnectionWifiActive(this)) {
                        startState(EDownloadState.checkDownloadStatus);
                    } else if (this.mDownloadManager.isConnectionMobileActive(this)) {
                    	startState(EDownloadState.initialNoWifiHint);
                    } else {
                    	startState(EDownloadState.initialNoWifiNorSimHint);
                    }

                } else if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;
                
            case statusCheckError:
            	
            	if (v.getId() == R.id.button1) {
            		startState(EDownloadState.checkDownloadStatus);
            	} else if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }
            	
            	break;

            case hintNeededData:

                if (v.getId() == R.id.button1) {

                    // Space is checked on the medium in use, e.g. 200 MB needed with 150 MB free
                    // leads to hintNotEnoughSpace; with enough space, no Wi-Fi and checks on lead
                    // to downloadNoWifiHint.
                    if (this.mDownloadManager.isSdUsed()) {

                        if (mDlcSize > mDownloadManager.getAvailableSdCardSpace()) {

                            startState(EDownloadState.hintNotEnoughSpace);

                        } else {

                            // there is enough room on the sd card

                            if (!this.mDownloadManager.isConnectionWifiActive(this) && mNeedsConnectivityChecks) {

                                startState(EDownloadState.downloadNoWifiHint);

                            } else {

                            	startState(EDownloadState.downloadProgress);
                            
                            }
                        }

                    } else {

                        // internal storage used

                        if (mDlcSize > mDownloadManager.getAvailableInternalSpace()) {

                            startState(EDownloadState.hintNotEnoughSpace);

                        } else {

                            if (!this.mDownloadManager.isConnectionWifiActive(this) && mNeedsConnectivityChecks) {

                                startState(EDownloadState.downloadNoWifiHint);

                            } else {

                          	  startState(EDownloadState.downloadProgress);
                            
                            }
                        }

                    }

                } else if (v.getId() == R.id.button3) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;

            case hintNotEnoughSpace:

                if (v.getId() == R.id.button1) {
                    startState(EDownloadState.downloadLaterHint);
                }

                break;

            case downloadProgress:

                // This state shows no buttons of its own, so the cancel button is matched by its
                // own id.
                if (v.getId() == R.id.buttonCancel) {
                    startState(EDownloadState.downloadAbortRequest);
                }

                break;

            case downloadLaterHint:

                if (v.getId() == R.id.button1) {
                    finish();
                }

                break;

            case startGame:

                if (v.getId() == R.id.button1) {

                    this.mDownloadManager.cancelNotification();
                    
                    try {
                        // mSuccessClass must be a fully qualified class name; if it cannot be
                        // found, the trace is printed and the screen stays on startGame.
                        Intent gameIntent = new Intent(this, Class.forName(this.mSuccessClass));
                        gameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(gameIntent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case downloadError:

                if (v.getId() == R.id.button1) {

                    this.mDownloadManager.cancelNotification();
                    // Retry: clearing the manager flag and mDownloading makes downloadProgress
                    // start a new service.
                    this.mDownloadManager.shouldDownloadBeActive(false);

                    mDownloading = false;

                    if (!this.mDownloadManager.isConnectionWifiActive(this) && mNeedsConnectivityChecks) {

                        startState(EDownloadState.downloadNoWifiHint);

                    } else {

                        startState(EDownloadState.downloadProgress);
                    }

                } else if (v.getId() == R.id.button3) {

                    this.mDownloadManager.cancelNotification();
                    this.mDownloadManager.shouldDownloadBeActive(false);
                    // Declining also clears the stored failure so the next resume does not show
                    // downloadError again.
                    this.mDownloadManager.updateDownloadFailStatus(false);

                    mDownloading = false;
                    
                    startState(EDownloadState.downloadLaterHint);
                    
                }

                break;

            case downloadAbortRequest:

                if (v.getId() == R.id.button1) {

                    // Marks the download inactive in the manager and clears the stored failure
                    // before showing downloadLaterHint.
                    this.mDownloadManager.shouldDownloadBeActive(false);
                    this.mDownloadManager.updateDownloadFailStatus(false);

                    mDownloading = false;
                    
                    startState(EDownloadState.downloadLaterHint);
                    
                } else if (v.getId() == R.id.button3) {
                    // Declining the abort returns to progress; mDownloading is still true, so no
                    // second service is started.
                    startState(EDownloadState.downloadProgress);
                }

                break;

            case unzipNotEnoughSpace:

                if (v.getId() == R.id.button1) {
                    this.mDownloadManager.cancelNotification();
                    finish();
                }

                break;

            case unzipError:

                if (v.getId() == R.id.button1) {

                    // The internal target folder is emptied before retrying, then free space is
                    // checked again before unzipping.
                    mDownloadManager.deleteAllFilesInPath(mDownloadManager.getInternalPath(), null);

                    if (mDownloadManager.getDlcSize() > mDownloadManager.getAvailableInternalSpace()) {

                        startState(EDownloadState.unzipNotEnoughSpace);

                    } else {

                      	startState(EDownloadState.unzipProgress);
                    
                    }

                } else if (v.getId() == R.id.button3) {

                    this.mDownloadManager.cancelNotification();

                    finish();
                    
                }

                break;

            default:
                // Covers states such as noState, checkDownloadStatus and unzipProgress, in which
                // no button is expected.
                Log.i("XozDownloadManager", "Unhandled onClick in state " + mCurrentState);
                break;
        }
    }
}
