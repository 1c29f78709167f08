/*
 * A serializable tour whose ordered poi ids the full constructor parses from a comma-separated
 * string. The previous/next index helpers treat the list as a ring, while hasRealNextPoiId and
 * hasRealPreviousPoiId report whether a step stays inside the list without wrapping. Custom tours
 * show a title generated from their id, and getPoiList turns the ids into Poi objects through the
 * app's poi DAO.
 */
package com.symevel.app.theberlinwall.model.vo;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.R;
import com.galletra.androidlib.utils.XUTVarLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tour implements Serializable {

    private static final long serialVersionUID = -1387475052481031119L;

    private int mTourId;
    private String mTitle;
    private String mDescription;
    /**
     * The list order is the visiting order that the index helpers walk.
     */
    private List<Integer> mPoiList;

    private String mLanguage;

    private boolean mIsCustomTour;

    private void init() {
        mTourId = -1;
        mIsCustomTour = false;

        mPoiList = new ArrayList<Integer>();
    }

    public Tour() {
        init();
    }

    public Tour(boolean isCustomTour) {
        this();
        mIsCustomTour = isCustomTour;
    }

    public Tour(int tourId, String title, String description, String poiIds, String language, boolean isCustomTour, boolean useOfflinePoisToo) {
        init();

        mTourId = tourId;
        mTitle = title;
        mDescription = description;
        mLanguage = language;
        mIsCustomTour = isCustomTour;

        // Each piece is trimmed and parsed, e.g. "3, 7,12" gives [3, 7, 12]. A trailing comma is
        // dropped by split, but an empty middle piece such as the one in "3,,7" makes
        // Integer.valueOf throw NumberFormatException.
        if (poiIds != null && poiIds.length() > 0) {
            String [] items = poiIds.split(",");
            for (String item : items) {
                mPoiList.add(Integer.valueOf(item.trim()));
            }
        }
    }

    public int getTourId() {
        return mTourId;
    }

    public void setTourId(int tourId) {
        this.mTourId = tourId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * For custom tours, mTitle is ignored and the id fills the keyMyTourFormat resource, e.g. id 4
     * is formatted into it.
     */
    public String getTitleForView(){
        if (mIsCustomTour){
            // generate String on the fly from the tour id
            return BerlinWall.getInstance().getResources().getString(R.string.keyMyTourFormat, mTourId);
        }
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

    public List<Integer> getPoiIdList() {
        return mPoiList;
    }

    public List<Poi> getPoiList(){
        return BerlinWall.getInstance().getDAOFactory().getPoiDAO().getAllPoisWithIds(mPoiList);
    }

    public int getSizeTourEntries() {
        return mPoiList.size();
    }

    /**
     * Stores the given list reference, so later changes to the caller's list show up in this tour.
     */
    public void setPoiList(List<Integer> poiList) {
        this.mPoiList = poiList;
    }

    public int getPoiIdAtIndex(int index){
        return mPoiList.get(index);
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public boolean isIsCustomTour() {
        return mIsCustomTour;
    }

    public void setIsCustomTour(boolean isCustomTour) {
        this.mIsCustomTour = isCustomTour;
    }

    public String toString() {
        return "Tour " + getTourId() + ": " + getTitleForView() + " (" + mIsCustomTour + ") - " + XUTVarLogger.dumpToString(mPoiList);
    }

    /**
     * Returns the first position holding the id, so a miss gives the same result as a match at the
     * first stop.
     */
    public int getIndexOfPoiInTour(int poiId){
        for (int i =0; i < mPoiList.size(); i++){
            int poiInTour = mPoiList.get(i);
            if (poiInTour == poiId){
                return i;
            }
        }
        // poi not in tour: return 0
        return 0;
    }

    /**
     * Index 0 wraps to the last index, e.g. with 5 entries 0 gives 4; on an empty list the result
     * is -1.
     */
    public int getPreviousPoiIndex(int actualPoiIndex){
        if (actualPoiIndex == 0){
            return mPoiList.size() - 1;
        }
        return actualPoiIndex - 1;
    }

    /**
     * The last index wraps to 0, e.g. with 5 entries 4 gives 0.
     */
    public int getNextPoiIndex(int actualPoiIndex){
        if (actualPoiIndex == mPoiList.size() - 1){
            return 0;
        }
        return actualPoiIndex + 1;
    }

    /**
     * Unlike getNextPoiIndex, this never wraps: it is true only when a later entry exists.
     */
    public boolean hasRealNextPoiId(int actualPoiIndex){
        return actualPoiIndex < mPoiList.size() - 1;
    }

    public boolean hasRealPreviousPoiId(int actualPoiIndex){
        return actualPoiIndex > 0;
    }
}
