/*
 * A serializable point of interest holding text, category ids, a coordinate that may be absent,
 * and a cached distance to the user. setDistanceToUserWithLocation measures the distance through
 * the coordinate and stores both the raw meters and a localized string built from app string
 * resources. setDistanceToUserInMeters changes the meters only and leaves the string as it was.
 * equals and hashCode depend on the numeric id alone.
 */
package com.symevel.app.theberlinwall.model.vo;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.model.XUTCoordinate;
import com.symevel.app.theberlinwall.shared.ECategories.ECategory;

import java.io.Serializable;

public class Poi implements Serializable{

    private static final long serialVersionUID = -7691172793529303148L;

    // members
    private int mPoiID;
    private int[] mCategories;
    private String mLanguage;
    private int mPriority;
    private String mTitle;
    private String mDescription;
    private String mShortDescription;
    private XUTCoordinate mLocation;
    /**
     * A value of -1 means no distance is known, and isDistanceToUserAvailable tests for it.
     */
    private float mDistanceToUserInMeters;
    /**
     * Remains null until setDistanceToUserWithLocation succeeds.
     */
    private String mFormattedDistanceToUser;

    // c'tor
    private void init() {
        mPoiID = -1;
        mPriority = 0;
        mDistanceToUserInMeters = -1;
        mFormattedDistanceToUser = null;
    }

    public Poi(int poiID, String title, String description, String shortDescription, XUTCoordinate location,
               String language, int priority, int [] categories) {
        init();
        mPoiID = poiID;
        mLanguage = language;
        mPriority = priority;
        mTitle = title;
        mDescription = description;
        mShortDescription = shortDescription;
        mLocation = location;
        mCategories = categories;
    }

    /**
     * computes and stores distance to user in meters
     * @param loc: userlocation
     */
    public void setDistanceToUserWithLocation(XUTCoordinate loc) {
        // A result of -1, meaning one side has no location, leaves the previous meters and text
        // untouched, so values from an earlier position survive.
        float distInM = calculateDistanceToLocation(loc);
        if (distInM != -1) {
            mDistanceToUserInMeters = distInM;
            mFormattedDistanceToUser = formatDistanceToUser();
        }
    }

    /**
     * helper to calculate distance from this poi to another location
     * @param loc: any other location
     * @return distance in meters or (-1) if the poi does not have a location or loc is null
     */
    private float calculateDistanceToLocation(XUTCoordinate loc) {
        if (loc != null && mLocation != null) {
            return mLocation.calculateDistanceTo(loc);
        } else {
            return -1;
        }
    }

    /**
     * Chooses a format by range. Above 50000 m it returns the fixed maximum text. Above 1000 m it
     * uses km, e.g. 2345 m passes 2.345. From 100 m, including exactly 1000 m, it rounds down to
     * 50 m steps, e.g. 187 m passes 150.0. From 0 m it passes the raw meters. A negative distance
     * yields null.
     */
    private String formatDistanceToUser() {
        if (mDistanceToUserInMeters > 50000) {
            return BerlinWall.getInstance().getString(R.string.keyDistanceFormatMax);
        }
        else if (mDistanceToUserInMeters > 1000) {
            return BerlinWall.getInstance().getString(R.string.keyDistanceFormatKm, mDistanceToUserInMeters / 1000.0);
        }
        else if (mDistanceToUserInMeters >= 100) {
            // round to 50m steps:
            return BerlinWall.getInstance().getString(R.string.keyDistanceFormatM, Math.floor(mDistanceToUserInMeters / 50.0) * 50.0);
        }
        else if (mDistanceToUserInMeters >= 0){
            return BerlinWall.getInstance().getString(R.string.keyDistanceFormatM, mDistanceToUserInMeters);
        }

        return null;
    }

    public int getPoiID() {
        return mPoiID;
    }

    public void setPoiID(int poiID) {
        this.mPoiID = poiID;
    }

    public int [] getCategories() {
        return mCategories;
    }

    public void setCategories(int[] categories) {
        this.mCategories = categories;
    }

    /**
     * Asking for the all-category matches every poi, even one whose category array is null; any
     * other id must appear in mCategories.
     */
    public boolean isInCategory(int nCategoryID) {
        // ECategoryAll
        if (ECategory.fromInteger(nCategoryID) == ECategory.ECategoryAll) {
            return true;
        }
        // scan for specific cat; a poi without categories is in none
        if (mCategories != null) {
            for (int categoryID : mCategories) {
                if (categoryID == nCategoryID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first entry counts. A null or empty array, or an id that fromInteger maps to null,
     * gives ECategoryNone.
     */
    public ECategory getFirstCategory() {
        if (mCategories == null || mCategories.length == 0) {
            return ECategory.ECategoryNone;
        }
        ECategory category = ECategory.fromInteger(mCategories[0]);
        if (category == null) {
            return ECategory.ECategoryNone;
        }
        return category;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.mShortDescription = shortDescription;
    }

    /**
     * this can be null!
     * you have to check with hasLocation
     * @return the location of this poi or null
     */
    public XUTCoordinate getLocation() {
        return mLocation;
    }

    public void setLocation(XUTCoordinate location) {
        this.mLocation = location;
    }

    public boolean hasLocation() {
        return mLocation != null;
    }

    public float getDistanceToUserInMeters() {
        return mDistanceToUserInMeters;
    }

    public void setDistanceToUserInMeters(float distanceToUserInMeters) {
        this.mDistanceToUserInMeters = distanceToUserInMeters;
    }

    public boolean isDistanceToUserAvailable() {
        // Both a coordinate and a stored distance other than -1 are required, so a distance set
        // directly is still reported unavailable while the location is null.
        return mLocation != null && mDistanceToUserInMeters != -1;
    }

    public String getFormattedDistanceToUser() {
        return mFormattedDistanceToUser;
    }

    /**
     * Equality rests on the id alone, matching hashCode, so pois with the same id in different
     * languages compare equal.
     */
    public boolean equals(Object another) {
        Poi s = (Poi) another;
        if (mPoiID == s.mPoiID) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return mPoiID;
    }

    /**
     * A missing location appends nothing after the final "@ ".
     */
    public String toString() {
        StringBuilder b = new StringBuilder("Poi #");
        b.append(mPoiID).append(" title=").append(mTitle).append(" / ").append(mShortDescription).append("  (lng=").append(mLanguage).append(") @ ");
        b.append(mLocation == null ? "" : mLocation.toString());
        return b.toString();
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
