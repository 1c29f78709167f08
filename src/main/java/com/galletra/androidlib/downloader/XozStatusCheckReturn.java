/*
 * Carries the result of a content status check: a version, a download URL and size, and a download
 * state, each filled in by a caller through its setter. Version and size start at -1 and the URL
 * and state at null, so a reader can tell when a value was never set.
 */
package com.galletra.androidlib.downloader;

public class XozStatusCheckReturn {
    private int mDlcVersion = -1;
    private String mDlcUrl = null;
    private long mDlcSize = -1l;
    private XozDownloadState.EDownloadState mDownloadState;

    public int getDlcVersion() {
        return mDlcVersion;
    }

    public void setDlcVersion(int mDlcVersion) {
        this.mDlcVersion = mDlcVersion;
    }

    public String getDlcUrl() {
        return mDlcUrl;
    }

    public void setDlcUrl(String mDlcUrl) {
        this.mDlcUrl = mDlcUrl;
    }

    public long getDlcSize() {
        return mDlcSize;
    }

    public void setDlcSize(long mDlcSize) {
        this.mDlcSize = mDlcSize;
    }

    public XozDownloadState.EDownloadState getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState( XozDownloadState.EDownloadState mDownloadState ) {
        this.mDownloadState = mDownloadState;
    }

}
