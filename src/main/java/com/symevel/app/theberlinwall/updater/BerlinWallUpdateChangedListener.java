/*
 * Turns update events into dialog ids and shows them on the current Activity through one shared
 * listener. The first getInstance call creates that listener and registers it with UpdateManager.
 * Each event stores a dialog id, and sometimes the update size, through queueNextDialog. The
 * dialog is shown at once if a context is set; otherwise it waits until setCurrentContext supplies
 * one. Only one id is held, so a newer event replaces one that has not been shown yet.
 */
package com.symevel.app.theberlinwall.updater;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.symevel.app.theberlinwall.R;

public class BerlinWallUpdateChangedListener implements OnUpdateChangedListener {

    /**
     * The single shared instance, created and registered with UpdateManager only on the first
     * getInstance call.
     */
    private static BerlinWallUpdateChangedListener mInstance;
    private Context mContext = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * The dialog id waiting to be shown; it is meaningful only while mHasQueuedDialog is true and
     * is reset to 0 after showing.
     */
    private int mNextDialogId;
    private long mNextDialogInfoSize;
    private boolean mHasQueuedDialog;
    /**
     * Means the queued dialog has no size; the one-argument queueNextDialog uses it, and so does
     * the reset after a dialog is shown.
     */
    private static long DEFAULT_DIALOG_INFO_SIZE = -1;


    private BerlinWallUpdateChangedListener() {
    }

    public static BerlinWallUpdateChangedListener getInstance() {
        if (mInstance == null) {
            mInstance = new BerlinWallUpdateChangedListener();
            UpdateManager.getInstance().registerListener(mInstance);
        }

        return mInstance;
    }

    /**
     * Supplying a context also shows any dialog that was queued while no context was set.
     */
    public void setCurrentContext(Context currentContext) {
        mContext = currentContext;
        showNextDialogIfNeeded();
    }

    /**
     * Closes any installation progress dialog and drops the context, so later events stay queued
     * until setCurrentContext is called again.
     */
    public void resetCurrentContext() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
        }

        mContext = null;
    }

    public long getNextDialogInfoSize() {
        return mNextDialogInfoSize;
    }

    private void showNextDialogIfNeeded() {
        if (mHasQueuedDialog && mContext != null) {
            ((Activity) mContext).showDialog(mNextDialogId);
            // The queue is cleared only after showDialog is called, so getNextDialogInfoSize still
            // returns the queued size while that call runs.
            mHasQueuedDialog = false;
            mNextDialogId = 0;
            mNextDialogInfoSize = DEFAULT_DIALOG_INFO_SIZE;
        }
    }

    private void queueNextDialog(int dialogId) {
        queueNextDialog(dialogId, DEFAULT_DIALOG_INFO_SIZE);
    }

    private void queueNextDialog(int dialogId, long dialogInfoSize) {
        mHasQueuedDialog = true;
        mNextDialogId = dialogId;
        mNextDialogInfoSize = dialogInfoSize;
        showNextDialogIfNeeded();
    }

    @Override
    public void onNoConnectionAvailable() {
        queueNextDialog(R.id.dialog_update_checked_no_connection);

    }

    @Override
    public void onUpdateChecked(boolean mUpdateAvailable, boolean mErrorOccurred, boolean mOnSdCard, long mUpdateSize, long mSpaceAvailable, String mErrorMessage) {
        // Select the correct dialog according to the result
        if (mUpdateAvailable) {
            // The check is strict: an update exactly as large as the free space, for example 5000
            // of 5000 bytes, gets a not-enough-space dialog.
            if (mUpdateSize < mSpaceAvailable) {
                queueNextDialog(R.id.dialog_update_checked_and_ok, mUpdateSize);
            } else if (mOnSdCard) {
                // Not enough space on SD card
                queueNextDialog(R.id.dialog_update_checked_not_enough_space_sd, mUpdateSize);
            } else {
                // Not enough space
                queueNextDialog(R.id.dialog_update_checked_not_enough_space, mUpdateSize);
            }
        } else if (mErrorOccurred) {
            // Only this exact text selects the timeout dialog, and any other error text gets the
            // server-error dialog. A null message with an error set throws a NullPointerException
            // here.
            if (mErrorMessage.equals("Connection timed out")) {
                queueNextDialog(R.id.dialog_update_checked_connection_time_out);
            } else {
                queueNextDialog(R.id.dialog_update_checked_server_error);
            }
        } else {
            queueNextDialog(R.id.dialog_update_checked_no_update_available);
        }
    }

    @Override
    public void onUpdateDownloadNowLaterSelected(boolean downloadNow) {
        if (downloadNow) {
            queueNextDialog(R.id.dialog_download_now);
        } else {
            queueNextDialog(R.id.dialog_download_later);
        }
    }

    @Override
    public void onUpdateDownloadFailed() {
        queueNextDialog(R.id.dialog_download_failed);
    }

    @Override
    public void onUpdateDownloaded() {
        queueNextDialog(R.id.dialog_download_finished);
    }

    @Override
    public void onUpdateInstalled() {
        // The progress dialog is closed only if it exists and is showing, and then the result
        // dialog is queued.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
        }

        queueNextDialog(R.id.dialog_install_finished);
    }

    @Override
    public void onUpdateInstallationFailed() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
        }

        queueNextDialog(R.id.dialog_install_failed);
    }

    @Override
    public void onUpdateInstallationProgress(Context context) {
        // Create and keep the progress dialog for the update installation
        mProgressDialog = UpdateStatusDialogFactory.createUpdateInstallationProgressDialog(context);
    }
}
