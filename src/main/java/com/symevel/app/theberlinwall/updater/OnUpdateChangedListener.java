/*
 * Declares the callbacks an update process uses to report progress: no connection, the check
 * result with its space and error details, the download choice and its outcome, and the
 * installation outcome and progress.
 */
package com.symevel.app.theberlinwall.updater;

import android.content.Context;

public interface OnUpdateChangedListener {
    public void onNoConnectionAvailable();

    public void onUpdateChecked(boolean mUpdateAvailable, boolean mErrorOccurred, boolean mOnSdCard, long mUpdateSize, long mSpaceAvailable, String mErrorMessage);

    public void onUpdateDownloadNowLaterSelected(boolean downloadNow);

    public void onUpdateDownloadFailed();

    public void onUpdateDownloaded();

    public void onUpdateInstalled();

    public void onUpdateInstallationFailed();

    public void onUpdateInstallationProgress(Context context);
}
