package com.symevel.app.theberlinwall.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.MainActivity;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.galletra.androidlib.downloader.XozDownloadManager;
import com.galletra.androidlib.downloader.XozDownloadService;
import com.galletra.androidlib.downloader.XozDownloadState;
import com.galletra.androidlib.downloader.XozStatusCheck;
import com.galletra.androidlib.downloader.XozStatusCheckParams;
import com.galletra.androidlib.downloader.XozStatusCheckReturn;
import com.galletra.androidlib.downloader.XozUnzipper;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;
import com.galletra.androidlib.utils.XUTVarLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Update model singleton of Berliner Mauer APP.
 * Contains update service and api
 * including state of update.
 */
public class UpdateManager {
    /* Update */
    /**
     * Singleton instance
     */
    private static UpdateManager mInstance = null;

    private DownloadObserver mObserver = new DownloadObserver();

    private Context mContext;
    private OnUpdateChangedListener onUpdateChangeListener = null;

    /**
     * possible status check return states
     */
    public static final String STATUS_CHECK_CONNECTION_TIMEOUT = "Connection timed out";
    public static final String STATUS_CHECK_ERROR = "Failure";

    private boolean mIsSdUsed;
    private TimerTask mTimerTask;
    private Timer mTimer;
    private StatusCheckTask mStatusCheckTask;

    /**
     * instance of currently used status check regarding cause
     * if cause is scheduled, we will not notify the user about failure or "up to date"
     * if cause is per user choice, we will
     */
    private UpdateCause mCauseForThisUpdate;

    public enum UpdateCause {
        UpdateCauseScheduled,
        UpdateCauseUser
    }

    public enum UpdateState {
        UpdateStateIdle,
        UpdateStateCheckforUpdates,
        UpdateStateAskForDownload,
        UpdateStateDownloadingUpdate,
        UpdateStateAskForInstall,
        UpdateStateInstallingUpdate
    }

    /**
     * Managers state
     */
    public UpdateState mUpdateState = UpdateState.UpdateStateIdle;

    // distribution channel and file names
    private static final String DISTRIBUTION_CHANNEL = "googleplay";
    private static final String VERSION_FILE_NAME = "versions.txt";
    private static final String SQLITE_FILE_NAME = "berlinWall.sqlite";
    private static final String ASSET_FOLDER = "dlc";
    private static final String BASE_ARCHIVE_FILE_NAME = "base.zip";

    /**
     * corresponding status check url
     */
    private static final String UPDATE_URL = "https://updates.example/update.php";

    /**
     * properties of latest status check
     */
    private int mDlcVersion;
    private String mDlcUrl;
    private long mDlcSize;

    /**
     * latest path to downloaded zip
     */
    private String mPathToZip;

    private UpdateManager() {
    }

    /**
     * Singleton instance of UpdateManager
     *
     * This method will lazy load an instance of the UpdateManager singleton.
     *
     * @return Instance of singleton UpdateManager
     */
    public static UpdateManager getInstance() {
        if (UpdateManager.mInstance == null) {
            UpdateManager.mInstance = new UpdateManager();
        }
        return UpdateManager.mInstance;
    }

    public void registerListener(OnUpdateChangedListener listener) {
        this.onUpdateChangeListener = listener;
    }

    public void setCurrentContext(Context context) {
        this.mContext = context;
    }

    /**
     * Registers the observer on the download service to receive updates
     * on current downloads
     */
    private void registerDownloadObserver() {
        IntentFilter progress_update = new IntentFilter("DOWNLOAD_PROGRESS_UPDATE");
        IntentFilter failed = new IntentFilter("DOWNLOAD_FAILED");
        IntentFilter aborted = new IntentFilter("DOWNLOAD_ABORTED");
        IntentFilter success = new IntentFilter("DOWNLOAD_SUCCESS");

        mContext.registerReceiver(mObserver, progress_update, Context.RECEIVER_NOT_EXPORTED);
        mContext.registerReceiver(mObserver, failed, Context.RECEIVER_NOT_EXPORTED);
        mContext.registerReceiver(mObserver, aborted, Context.RECEIVER_NOT_EXPORTED);
        mContext.registerReceiver(mObserver, success, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * unregisters mObserver from download service
     */
    private void unregisterDownloadObserver() {
        mContext.unregisterReceiver(mObserver);
    }

    /**
     * gets the current version
     */
    public int getLastVersion() {
        XUTSharedPreferencesHelper prefHelper = new XUTSharedPreferencesHelper(mContext.getClass().getPackage().getName());
        prefHelper.getInstanceIfExisting().resetAppTempPreferences(mContext);

        return XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext)
                .getInt("PREFERENCE_INT_DOWNLOAD_VERSION", -1);
    }

    /**
     *
     * @return current locale path to sqlite db file
     */
    public String getSQLitePath() {
        XUTSharedPreferencesHelper prefHelper = new XUTSharedPreferencesHelper(mContext.getClass().getPackage().getName());

        return XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext)
                .getString("PREFERENCE_STRING_SQLITE_PATH", null);
    }

    /**
     * Sets the current version and path to sqlite file
     * @param version       version number
     * @param pathToSqlite  path to sqlite file
     */
    private void setLastVersionAndSQLitePath(int version, String pathToSqlite) {
        SharedPreferences.Editor editor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferencesEditor(mContext);

        editor.putInt("PREFERENCE_INT_DOWNLOAD_VERSION", version);
        editor.putString("PREFERENCE_STRING_SQLITE_PATH", pathToSqlite);

        editor.commit();
    }

    /**
     * Get temp version of download.
     * Referencing a download we are currently working on
     * @return temp version number
     */
    private int getTempDownloadVersion() {
        XUTSharedPreferencesHelper prefHelper = new XUTSharedPreferencesHelper(mContext.getClass().getPackage().getName());

        return XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext)
                .getInt("PREFERENCE_INT_TEMP_DOWNLOAD_VERSION", -1);
    }

    /**
     * Sets temp version of download
     * @param version
     */
    private void setTempDownloadVersion(int version) {
        SharedPreferences.Editor editor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferencesEditor(mContext);

        editor.putInt("PREFERENCE_INT_TEMP_DOWNLOAD_VERSION", version);

        editor.commit();
    }

    /**
     * saves temp path for install
     */
    private void savePathForInstallation() {
        SharedPreferences.Editor editor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferencesEditor(mContext);
        editor.putString("PREFERENCE_STRING_TEMP_PATH", mPathToZip);
        editor.commit();
    }

    /**
     * saves path to extracted assets folder
     * @param path
     */
    private void savePathToAssets(String path) {
        SharedPreferences.Editor editor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferencesEditor(mContext);
        editor.putString("PREFERENCE_STRING_ASSET_PATH", path);
        editor.commit();
    }

    /**
     * @return path to assets folder
     */
    public String getAssetPath() {
        XUTSharedPreferencesHelper prefHelper = new XUTSharedPreferencesHelper(mContext.getClass().getPackage().getName());

        return XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext)
                .getString("PREFERENCE_STRING_ASSET_PATH", null);
    }

    /**
     * Sets if SD Card will be used
     * @param used
     */
    private void setIfSdUsed(boolean used) {
        SharedPreferences.Editor editor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferencesEditor(mContext);

        editor.putBoolean("PREFERENCE_BOOL_IS_SD_USED", used);
        editor.commit();
    }

    /**
     * @return true if SD Card will be used
     */
    private boolean isSdUsed() {
        XUTSharedPreferencesHelper prefHelper = new XUTSharedPreferencesHelper(mContext.getClass().getPackage().getName());

        return XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext)
                .getBoolean("PREFERENCE_BOOL_IS_SD_USED", false);
    }

    /**
     * Stores the time of last update check
     * @param lastUpdateCheckTime time of last status check
     */
    private void saveLastUpdateCheckTime(Time lastUpdateCheckTime) {
        SharedPreferences.Editor editor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferencesEditor(mContext);

        editor.putInt("PREFERENCE_INT_LAST_UPDATE_TIME_SECONDS", lastUpdateCheckTime.second);
        editor.putInt("PREFERENCE_INT_LAST_UPDATE_TIME_MINUTES", lastUpdateCheckTime.minute);
        editor.putInt("PREFERENCE_INT_LAST_UPDATE_TIME_HOURS", lastUpdateCheckTime.hour);

        editor.putInt("PREFERENCE_INT_LAST_UPDATE_TIME_DAYS_OF_MONTH", lastUpdateCheckTime.monthDay);
        editor.putInt("PREFERENCE_INT_LAST_UPDATE_TIME_MONTH", lastUpdateCheckTime.month);
        editor.putInt("PREFERENCE_INT_LAST_UPDATE_TIME_YEAR", lastUpdateCheckTime.year);

        editor.commit();
    }

    /**
     * @return last status check time
     */
    private Time getLastUpdateCheckTime() {
        XUTSharedPreferencesHelper prefHelper = new XUTSharedPreferencesHelper(mContext.getClass().getPackage().getName());
        SharedPreferences sharedPreferences = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext);

        Time lastTime = new Time();
        lastTime.set(sharedPreferences.getInt("PREFERENCE_INT_LAST_UPDATE_TIME_SECONDS", 0),
                sharedPreferences.getInt("PREFERENCE_INT_LAST_UPDATE_TIME_MINUTES", 0),
                sharedPreferences.getInt("PREFERENCE_INT_LAST_UPDATE_TIME_HOURS", 0),

                sharedPreferences.getInt("PREFERENCE_INT_LAST_UPDATE_TIME_DAYS_OF_MONTH", 0),
                sharedPreferences.getInt("PREFERENCE_INT_LAST_UPDATE_TIME_MONTH", 0),
                sharedPreferences.getInt("PREFERENCE_INT_LAST_UPDATE_TIME_YEAR", 0));

        return lastTime;
    }

    /**
     * @return current time
     */
    private Time getCurrentTime() {
        Time time = new Time();
        time.setToNow();

        return time;
    }

    /**
     * @param lastUpdateCheckTime   gives the last status check time
     * @return true if the status check interval has passed, false if not
     */
    private boolean checkIfDownloadIntervalExceeded(Time lastUpdateCheckTime) {
        Time currentTime = getCurrentTime();

        // check if no check during last year happened
        if (lastUpdateCheckTime.year < currentTime.year)
            return true;

        // check if no check in last month happened
        if (lastUpdateCheckTime.month < currentTime.month)
            return true;

        // if last check was more than one day before the current day of month
        if (lastUpdateCheckTime.monthDay < currentTime.monthDay - 1)
            return true;

        // if last check was on an earlier day
        // at the same or an earlier time of day
        if (lastUpdateCheckTime.monthDay < currentTime.monthDay &&
                lastUpdateCheckTime.hour * 60 + lastUpdateCheckTime.minute <= currentTime.hour * 60 + currentTime.minute)
            return true;

        // interval not yet exceeded
        return false;

    }

    /**
     * @return true if file exists at mPathToZip
     */
    private boolean isFileAlreadyDownloaded() {
        XUTSharedPreferencesHelper prefHelper = new XUTSharedPreferencesHelper(mContext.getClass().getPackage().getName());
        SharedPreferences sharedPreferences = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppPreferences(mContext);

        mPathToZip = sharedPreferences.getString("PREFERENCE_STRING_TEMP_PATH", null);

        if (mPathToZip == null)
            return false;

        File zipFile = new File(mPathToZip);

        return (zipFile.exists() && zipFile.isFile() && mDlcSize == zipFile.length());
    }

    /**
     * initially called on every App Start
     * if there is no version yet, extract the base archive from the assets
     * and set version and sqlite file path
     * afterwards a scheduled status check is started
     */
    public void updateDatabase() {
        if (getLastVersion() == -1) {
            setIfSdUsed(XozDownloadManager.getInstance().isSdAvailable());

            try {
                String[] files = mContext.getAssets().list("");

                // check if archive is part of assets
                boolean hasArchive = false;
                for (String file : files) {
                    if (file.equals(BASE_ARCHIVE_FILE_NAME)) {
                        hasArchive = true;
                        break;
                    }
                }

                if (hasArchive) {
                    try {
                        InputStream assetStream = mContext.getAssets().open(BASE_ARCHIVE_FILE_NAME);
                        updateAppFromArchive(assetStream);
                    } catch (Throwable t) {
                        XUTVarLogger.dumpToLogCat(Log.ERROR,
                                LoggingTags.TAG_MODEL,
                                "Extract local zip failed. " + XUTVarLogger.stackTraceToString(t));
                    }
                }

            } catch (IOException e) {
                // no asset files found
            }
        }
        // check for a newer version on the server
        startLookingForUpdates(UpdateCause.UpdateCauseScheduled);
    }

    /**
     * check connection and then check for update
     * @param cause
     */
    public void startLookingForUpdates(UpdateCause cause) {
        if (mUpdateState != UpdateState.UpdateStateIdle)
            return;

        XozDownloadManager dlManager = XozDownloadManager.getInstance();

        // check if there is any connection available for downloading
        if (!dlManager.isConnectionWifiActive(mContext) && !dlManager.isConnectionMobileActive(mContext)) {
            if (cause == UpdateCause.UpdateCauseUser)
                onUpdateChangeListener.onNoConnectionAvailable();
            return;
        }

        // if a scheduled status check should be made, check if the check interval has passed
        if (cause == UpdateCause.UpdateCauseScheduled) {
            Time lastUpdateCheckTime = getLastUpdateCheckTime();
            boolean acceptUpdateCheck = checkIfDownloadIntervalExceeded(lastUpdateCheckTime);
            if (acceptUpdateCheck)
                saveLastUpdateCheckTime(getCurrentTime());
            else
                return;
        }

        mUpdateState = UpdateState.UpdateStateCheckforUpdates;
        mCauseForThisUpdate = cause;

        dlManager.setIfSdUsed(mIsSdUsed = dlManager.isSdAvailable());

        int currentVersion = getLastVersion();

        XozStatusCheckParams params = new XozStatusCheckParams(
                null,
                null,
                System.getProperty("berlinwall.update.url", UPDATE_URL),
                0,
                DISTRIBUTION_CHANNEL,
                currentVersion
        );

        mStatusCheckTask = new UpdateManager.StatusCheckTask();

        // start timeout
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mStatusCheckTask.cancel(true);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 10000);

        mStatusCheckTask.execute(params);
    }

    /**
     * remove temp file if version has changed since last try
     * start download of the new update
     */
    public void startDownload() {
        onUpdateChangeListener.onUpdateDownloadNowLaterSelected(true);

        int tempVersionForDownload = getTempDownloadVersion();

        // delete former download if new version is available and something has been downloaded yet
        if (tempVersionForDownload != -1) {
            if (tempVersionForDownload < mDlcVersion && mPathToZip != null) {
                File appFile = new File(mPathToZip);
                appFile.delete();
            }

        }

        /*
            Store version of current download
         */
        setTempDownloadVersion(mDlcVersion);

        mUpdateState = UpdateState.UpdateStateDownloadingUpdate;

        /*
            start download
         */
        registerDownloadObserver();

        XozDownloadManager dlManager = XozDownloadManager.getInstance();
        dlManager.shouldDownloadBeActive(true);
        dlManager.setContext(mContext);
        dlManager.setIfSdUsed(isSdUsed());

        Intent intent = new Intent(mContext, XozDownloadService.class);
        intent.removeExtra("INTENT_STRING_TITLE");
        intent.removeExtra("INTENT_STRING_URL");
        intent.removeExtra("INTENT_STRING_PACKAGE_NAME");
        intent.removeExtra("DOWNLOAD_OVER_WIFI");
        intent.removeExtra("INTENT_STRING_NEEDS_UNZIPPING");

        intent.putExtra("INTENT_STRING_TITLE", "Berliner Mauer");
        intent.putExtra("INTENT_STRING_URL", mDlcUrl);
        intent.putExtra("INTENT_STRING_PACKAGE_NAME", BerlinWall.getInstance().getPackageName());
        intent.putExtra("INTENT_STRING_FILE_SIZE", mDlcSize);
        intent.putExtra("DOWNLOAD_OVER_WIFI", XozDownloadManager.getInstance().isConnectionWifiActive(mContext));

        intent.putExtra("INTENT_STRING_NEEDS_UNZIPPING_TO_FILES_DIR", false);

        intent.putExtra("INTENT_STRING_NEEDS_NOTIFICATIONS", false);

        mContext.startService(intent);
    }

    /**
     * starts the installation of the new downloaded package
     * @see InstallTask
     * @param context
     */
    public void startInstall(Context context) {
        mUpdateState = UpdateState.UpdateStateInstallingUpdate;

        InstallTask installTask = new InstallTask(context);
        installTask.execute();
    }

    /**
     * user decided to not start the download immediatly
     */
    public void downloadLater() {
        onUpdateChangeListener.onUpdateDownloadNowLaterSelected(false);
        mUpdateState = UpdateState.UpdateStateIdle;
    }

    /**
     * user decided to install downloaded package later
     */
    public void installLater() {
        mUpdateState = UpdateState.UpdateStateIdle;
        savePathForInstallation();
    }

    /**
     * unzipping file (from assets or external dir) into app dir & store version,
     * path to assets and path to sqlite file
     * @param is        InputStream can be zip from assets or external storage dir
     * @return false if the archive could not be unzipped; nothing is stored then
     *
     */
    private boolean updateAppFromArchive(InputStream is) {
        File extractionDir;
        String appName = mContext.getPackageName();

        // check external dir
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File rootDocument = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            extractionDir = new File(rootDocument, ASSET_FOLDER);
        } else {
            if (isSdUsed()) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                String fileName = sdCardDir.getAbsolutePath() + "/Android/data/" + appName +
                        "/files/" + Environment.DIRECTORY_DOWNLOADS + "/" + ASSET_FOLDER;
                extractionDir = new File(fileName);
            } else {
                File contextFile = new ContextWrapper(mContext).getFilesDir();
                String endPath = "/files/" + Environment.DIRECTORY_DOWNLOADS + "/" + ASSET_FOLDER;
                extractionDir = new File(contextFile.getAbsolutePath() + endPath);
            }
        }
        savePathToAssets(extractionDir.getAbsolutePath() + "/assets/");

        Log.i(LoggingTags.TAG_MODEL, "Extract files to external dir: " + extractionDir.getAbsolutePath());

        XozUnzipper unzip = new XozUnzipper(is, extractionDir.getAbsolutePath());
        boolean success = unzip.unzip();

        Log.i(LoggingTags.TAG_MODEL, "Unzip sucessful: " + success);
        if (!success) {
            // version and paths stay those of the data already installed
            mUpdateState = UpdateState.UpdateStateIdle;
            return false;
        }

        /*
         *  Versions.txt handling
         */
        File versionFile = new File(extractionDir, VERSION_FILE_NAME);

        InputStream in = null;
        BufferedReader reader = null;

        int versionNumber = -1;
        try {
            in = new FileInputStream(versionFile);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;

            line = reader.readLine();
            if (line != null) {
                versionNumber = Integer.parseInt(line.trim());
                Log.i(LoggingTags.TAG_MODEL, "New Asset version: " + String.valueOf(versionNumber));

            }
        } catch (Throwable t) {
            XUTVarLogger.dumpToLogCat(Log.ERROR,
                    LoggingTags.TAG_MODEL,
                    "Error reading version from extracted zip. " + XUTVarLogger.stackTraceToString(t));
        } finally {
            try {
                if (in != null)
                    in.close();
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setLastVersionAndSQLitePath(versionNumber, new File(extractionDir, SQLITE_FILE_NAME).getAbsolutePath());
        mUpdateState = UpdateState.UpdateStateIdle;
        return true;
    }

    /**
     * Service helper for status check
     */
    private class StatusCheckTask extends XozStatusCheck {

        @Override
        protected void onCancelled() {

            if (mCauseForThisUpdate == UpdateCause.UpdateCauseUser)
                onUpdateChangeListener.onUpdateChecked(false, true, mIsSdUsed, 0, 0, STATUS_CHECK_CONNECTION_TIMEOUT);
            mUpdateState = UpdateState.UpdateStateIdle;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        /**
         * handles update returned from StatusCheckTask
         * @param result
         */
        @Override
        protected void onPostExecute(XozStatusCheckReturn result) {
            mTimerTask.cancel();
            mTimer.cancel();

            if ((result.getDlcSize() != -1) && (result.getDlcUrl() != null) && (result.getDlcVersion() != -1) && (result.getDownloadState() != XozDownloadState.EDownloadState.statusCheckError)) {
                mDlcVersion = result.getDlcVersion();
                mDlcUrl = result.getDlcUrl();
                mDlcSize = result.getDlcSize();

                // only load update if new version is higher than current version
                if (mDlcVersion > getLastVersion()) {

                    /*
                        check if update has been downloaded yet but not installed
                     */
                    if (isFileAlreadyDownloaded()) {
                        mUpdateState = UpdateState.UpdateStateAskForInstall;
                        onUpdateChangeListener.onUpdateDownloaded();

                        /*
                            proceed with manual download of not already downloaded file
                         */
                    } else {
                        if (mIsSdUsed) {
                            long capableSpace = XozDownloadManager.getInstance().getAvailableSdCardSpace();
                            if (mDlcSize < capableSpace) {
                                mUpdateState = UpdateState.UpdateStateAskForDownload;
                            } else {
                                mUpdateState = UpdateState.UpdateStateIdle;
                            }
                            onUpdateChangeListener.onUpdateChecked(true, false, mIsSdUsed, mDlcSize, capableSpace, null);
                        } else {
                            long capableSpace = XozDownloadManager.getInstance().getAvailableInternalSpace();
                            if (mDlcSize < capableSpace) {
                                mUpdateState = UpdateState.UpdateStateAskForDownload;
                            } else {
                                mUpdateState = UpdateState.UpdateStateIdle;
                            }
                            onUpdateChangeListener.onUpdateChecked(true, false, mIsSdUsed, mDlcSize, capableSpace, null);
                        }
                    }

                } else {
                    /*
                        if there is no update usable display UI update warning if under user cause
                     */
                    if (mCauseForThisUpdate == UpdateCause.UpdateCauseUser)
                        onUpdateChangeListener.onUpdateChecked(false, false, mIsSdUsed, 0, 0, null);
                    mUpdateState = UpdateState.UpdateStateIdle;
                }

            } else if (result.getDownloadState() == XozDownloadState.EDownloadState.startGame) {
                if (mCauseForThisUpdate == UpdateCause.UpdateCauseUser)
                    onUpdateChangeListener.onUpdateChecked(false, false, mIsSdUsed, 0, 0, null);
                mUpdateState = UpdateState.UpdateStateIdle;

            } else {

                // if status check was started by the user
                if (mCauseForThisUpdate == UpdateCause.UpdateCauseUser) {
                    onUpdateChangeListener.onUpdateChecked(false, true, mIsSdUsed, 0, 0, STATUS_CHECK_ERROR);
                    // if scheduled and error in status check, do nothing
                }
                mUpdateState = UpdateState.UpdateStateIdle;
            }
        }
    }

    /**
     * BroadcastReceiver notified via queue download service
     */
    private class DownloadObserver extends BroadcastReceiver {

        /**
         * handles progress, failure, abort and success of the update download
         * @param context
         * @param intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mContext.getApplicationContext().getPackageName() != context.getApplicationContext().getPackageName()) {
                return;
            }
            if (intent.getAction().equals("DOWNLOAD_PROGRESS_UPDATE")) {
                int downPos = intent.getIntExtra("DOWNLOAD_PERCENTAGE", 0);
                XUTVarLogger.dumpToLogCat(Log.DEBUG, LoggingTags.TAG_TEMP, "Download progress " + String.valueOf(downPos));
            } else if (intent.getAction().equals("DOWNLOAD_FAILED")) {
                unregisterDownloadObserver();

                mUpdateState = UpdateState.UpdateStateIdle;

                XozDownloadManager.getInstance().shouldDownloadBeActive(false);
                onUpdateChangeListener.onUpdateDownloadFailed();

            } else if (intent.getAction().equals("DOWNLOAD_ABORTED")) {
                unregisterDownloadObserver();
                mUpdateState = UpdateState.UpdateStateIdle;

                XozDownloadManager.getInstance().shouldDownloadBeActive(false);
            } else if (intent.getAction().equals("DOWNLOAD_SUCCESS")) {
                unregisterDownloadObserver();
                mUpdateState = UpdateState.UpdateStateAskForInstall;

                setTempDownloadVersion(-1);
                mPathToZip = intent.getStringExtra("DOWNLOAD_SUCCESS_ABSOLUTE_PATH");

                onUpdateChangeListener.onUpdateDownloaded();
            }
        }

    }

    /**
     * Install task
     * Unzipping of package to app dir
     * Creating new DAO connection to DB
     * Parsing KML to new DAO
     */
    private class InstallTask extends AsyncTask<Void, String, Boolean> {

        private Context mContext;

        public InstallTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // We are sending this intent to open progress loading on MainActivity
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("INTENT_INTEGER_DIALOG_ID", R.id.dialog_install_in_progress);

            mContext.startActivity(intent);
        }

        /**
         * start unzipping of the downloaded zip
         * @param voids
         * @return installation succeeded
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean innerSuccess = false;

            InputStream fis = null;
            try {
                fis = new FileInputStream(mPathToZip);
                innerSuccess = updateAppFromArchive(fis);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            /*
                Install KML and settings from zip
             */
            if (innerSuccess) {
                BerlinWall.getInstance().prepareDAOConnection(mContext, getSQLitePath(), getLastVersion());
                BerlinWall.getInstance().readKMLData();

                /*
                    Only delete downloaded zip after it was extracted
                 */
                File appFile = new File(mPathToZip);
                appFile.delete();
            }

            mUpdateState = UpdateState.UpdateStateIdle;
            return innerSuccess;
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            if (successful) {
                onUpdateChangeListener.onUpdateInstalled();
            } else {
                onUpdateChangeListener.onUpdateInstallationFailed();
            }
        }
    }

}
