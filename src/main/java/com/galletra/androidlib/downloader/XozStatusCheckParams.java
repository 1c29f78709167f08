/*
 * Holds the inputs a caller gathers for a content status check, such as display details, a request
 * URL, version numbers and a screen density. It has no logic: one of three constructors fills it,
 * and the accessors read or change the fields afterwards. Unset version numbers are -1 and unset
 * references are null. The density is 1.0 unless the eight-argument constructor sets it.
 */
package com.galletra.androidlib.downloader;

import android.content.res.Configuration;
import android.view.Display;

public class XozStatusCheckParams {
    private Display mDisplay;
    private Configuration mConfiguration;
    private String mUrlString;
    private int mAppVersion;
    private String mDistributionChannel;
    private int mCurrentDlcVersion;
    private String mRequestedAssets;
    /**
     * Only the eight-argument constructor can set this, since there is no setter; the other two
     * constructors leave it at 1.0.
     */
    private float mScreenDensity;

    /**
     * Every field starts unset, so the object carries only -1, null and a density of 1.0 until the
     * setters are called.
     */
    public XozStatusCheckParams() {
        mDisplay = null;
        mConfiguration = null;
        mUrlString = null;
        mAppVersion = -1;
        mDistributionChannel = null;
        mCurrentDlcVersion = -1;
         mRequestedAssets = null;
        mScreenDensity = 1.0f;
    }

    /**
     * Requested assets stay null and the density stays 1.0. setRequestedAssets can fill in the
     * assets later, but nothing can change the density.
     */
    public XozStatusCheckParams(final Display aDisplay, final  Configuration aConfiguration, final String aUrlString, final int aAppVersion, final String aDistributionChannel, final int aCurrentDlcVersion) {
        mDisplay = aDisplay;
        mConfiguration = aConfiguration;
        mUrlString = aUrlString;
        mAppVersion = aAppVersion;
        mDistributionChannel = aDistributionChannel;
        mCurrentDlcVersion = aCurrentDlcVersion;
        mRequestedAssets = null;
        mScreenDensity = 1.0f;
    }
    public XozStatusCheckParams(final Display aDisplay, final  Configuration aConfiguration, final String aUrlString, final int aAppVersion, final String aDistributionChannel, final int aCurrentDlcVersion, final String aRequestedAssets, float aScreenDensity) {
        mDisplay = aDisplay;
        mConfiguration = aConfiguration;
        mUrlString = aUrlString;
        mAppVersion = aAppVersion;
        mDistributionChannel = aDistributionChannel;
        mCurrentDlcVersion = aCurrentDlcVersion;
        mRequestedAssets = aRequestedAssets;
        mScreenDensity = aScreenDensity;
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public void setDisplay(Display mDisplay) {
        this.mDisplay = mDisplay;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(Configuration mConfiguration) {
        this.mConfiguration = mConfiguration;
    }

    public String getUrlString() {
        return mUrlString;
    }

    public void setUrlString(String mUrlString) {
        this.mUrlString = mUrlString;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(int mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public String getDistributionChannel() {
        return mDistributionChannel;
    }

    public void setDistributionChannel(String mDistributionChannel) {
        this.mDistributionChannel = mDistributionChannel;
    }

    public int getCurrentDlcVersion() {
        return mCurrentDlcVersion;
    }

    public void setCurrentDlcVersion(int mCurrentDlcVersion) {
        this.mCurrentDlcVersion = mCurrentDlcVersion;
    }

    /**
     * Null here matches the value the no-argument and six-argument constructors leave behind.
     */
    public void setRequestedAssets(final String aRequestedAssets) {
        mRequestedAssets = aRequestedAssets;
    }

    public String getRequestedAssets() {
        return mRequestedAssets;
    }

    /**
     * Fixed at construction because no setter exists.
     */
    public float getScreenDensity() {
        return mScreenDensity;
    }
}
