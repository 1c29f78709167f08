/*
 * Loads points of interest for the current system language from the POI table and turns each row
 * into a Poi. POIs that have a location are kept in a cache with one list per category.
 * reloadCache fills the cache list for the All category straight from the database. It then adds
 * each POI to the list for every category it belongs to, so one Poi instance can sit in several
 * lists. Queries for POIs without a location skip the cache and read the database each time.
 * Before returning a list, the code sets distances to the user, but only when a recent location is
 * available.
 */
package com.symevel.app.theberlinwall.model.dao;

import android.database.Cursor;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.model.XUTCoordinate;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.symevel.app.theberlinwall.shared.ECategories.ECategory;
import com.galletra.androidlib.db.XUTDBAdapter;
import com.galletra.androidlib.location.XUTMapDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for POIs.
 * To easen handling with complex queries
 * and data generation, the PoiDAO has been introduced.
 */
public class PoiDAO {

    public static final String KEY_ID               = "id";
    public static final String KEY_TITLE            = "title";
    public static final String KEY_DESCRIPTION      = "description";
    public static final String KEY_SHORT_DESCRIPTION = "shortdescription";
    public static final String KEY_CATEGORY         = "category";
    public static final String KEY_LOCATION         = "location";
    public static final String KEY_LANGUAGE         = "language";
    public static final String KEY_PRIORITY         = "priority";
    
    private static final String SQL_QUERY_POI = "SELECT * FROM POI WHERE ";

    /**
     * Adapter that runs every raw query in this class.
     */
    private final XUTDBAdapter mDBAdapter;

    /**
     * Whether the category cache is filled.
     */
    private boolean mIsCacheValid = false;
    /**
     * POIs with location per category, indexed by the category's integer value.
     */
    private final List<List<Poi>> mCategoriesListCache;

    /**
     * Creates one empty list for each category index from 0 to getCategoryAmount()-1, so
     * get(category) works before the first reload.
     */
    public PoiDAO(XUTDBAdapter _dbAdapter) {
        mDBAdapter = _dbAdapter;
        //add all category list to the cache
        mCategoriesListCache = new ArrayList<List<Poi>>();
        for(int i=0;i<ECategory.getCategoryAmount();i++) {
            mCategoriesListCache.add(new ArrayList<Poi>());
        }
    }

    /**
     * refills the category cache
     */
    public void reloadCache() {
        // The flag is cleared while the lists are being rebuilt, so a cache that is only half
        // filled never counts as valid.
        mIsCacheValid = false;
        //clear all list to avoid getting them through new each time
        for(int i=0;i<ECategory.getCategoryAmount();i++) {
            // The list objects are cleared and reused rather than replaced, so lists already
            // handed out by getAllPoisWithGivenLocation are refilled in place.
            mCategoriesListCache.get(i).clear();
        }
        // The All list itself is passed as the destination, so it receives every located POI in
        // title order before the per-category lists are filled.
        List<Poi> poiList = createPoiListFromDatabase(true, mCategoriesListCache.get(ECategory.getIntegerValue(ECategory.ECategoryAll)));
        for(Poi p : poiList) {
            //add each poi, category 0 is skipped
            int[] categories = p.getCategories();
            for(int category : categories) {
                if(category == 0)
                    continue;
                // Each category number is used directly as a list index, so it must be below
                // getCategoryAmount().
                mCategoriesListCache.get(category).add(p);
            }
        }
        mIsCacheValid = true;
    }

    /**
     * Generates an Poi from the given datbase cursor. No datbase entries are changed.
     * The cursor must be open and need to point to a valid entry.
     * @param _cursor The database cursor the poi is in.
     * @return Returns a new instance of the poi the cursor points to, or null if something was wrong with the
     *         cursor given (f.e. null, closed, no valid positio).
     */
    public static Poi createPoiFromCursor(Cursor _cursor) {
        // Guards against a missing, empty or closed cursor; the other columns are read from the
        // row the cursor is on.
        if(_cursor == null || _cursor.getCount()==0 || _cursor.isClosed())
            return null;
        int poiID = _cursor.getInt(_cursor.getColumnIndex(KEY_ID));
        String title = _cursor.getString(_cursor.getColumnIndex(KEY_TITLE));
        String description = _cursor.getString(_cursor.getColumnIndex(KEY_DESCRIPTION));
        String shortDescription = _cursor.getString(_cursor.getColumnIndex(KEY_SHORT_DESCRIPTION));
        String catString = _cursor.getString(_cursor.getColumnIndex(KEY_CATEGORY));
        int[] categories = createCategoriesFromString(catString);
        String coord = _cursor.getString(_cursor.getColumnIndex(KEY_LOCATION));
        XUTCoordinate c=null;
        // A location such as "52.5, 13.4" splits into two parts, which are trimmed and parsed as
        // latitude and longitude. An empty value, or one with any other number of commas, leaves
        // the coordinate null.
        if(coord!= null && coord.length()>0) {
            String[] split = coord.split(",");
            if(split.length==2) {
                double lat = Double.valueOf(split[0].trim()).doubleValue();
                double lon = Double.valueOf(split[1].trim()).doubleValue();
                c = new XUTCoordinate(poiID,lat,lon);
            }
        }
        String lang = _cursor.getString(_cursor.getColumnIndex(KEY_LANGUAGE));
        int priority = _cursor.getInt(_cursor.getColumnIndex(KEY_PRIORITY));
        return new Poi(poiID, title, description, shortDescription, c, lang, priority, categories);
    }
    
    /**
     * Reads one digit at every even position and skips the separator between them. For "1,3" the
     * length is 3, so (3+1)/2 = 2 loops read substring(0,1) = "1" and substring(2,3) = "3", giving
     * [1,3]. Multi-digit categories are not supported.
     */
    private static int[] createCategoriesFromString(String _string) {
        List<Integer> l = new ArrayList<Integer>();
        String currentSubstring;
        for(int i=0; i<(_string.length()+1)/2; i++) {
            currentSubstring = _string.substring(i*2, i*2+1);
            int currentInt = Integer.parseInt(currentSubstring);
            l.add(Integer.valueOf(currentInt));
        }
        // An empty string yields no digits, so the POI gets the None category's integer value as
        // its only category.
        if(l.size()==0) {
            l.add(ECategory.getIntegerValue(ECategory.ECategoryNone));
        }
        int[]res = new int[l.size()];
        for(int i=0;i<res.length;i++) {
            res[i] = l.get(i);
        }
        return res;
    }
    
    /*****   SELECT QUERIES FOR POIS    */

    public List<Poi> getAllPoisWithLocation() {
        return getAllPoisWithGivenLocation(true, ECategory.ECategoryAll);
    }
    public List<Poi> getAllPoisWithLocationInCategory(ECategory _c) {
        return getAllPoisWithGivenLocation(true, _c);
    }

    public List<Poi> getAllPoisWithoutLocation() {
        return getAllPoisWithGivenLocation(false, ECategory.ECategoryAll);
    }

    public List<Poi> getAllPoisWithGivenLocation(boolean _locations, ECategory _catFilter) {
        XUTCoordinate currentLocation = null;
        if(XUTMapDataManager.getInstance().getLocation()!=null) {
            currentLocation = new XUTCoordinate(XUTMapDataManager.getInstance().getLocation());
        }
        List<Poi> list=null;
        //get Pois
        if(_locations) {
            // The cache is built lazily on the first request for located POIs.
            if(!mIsCacheValid)
                reloadCache();
            // Returns the cache list itself, not a copy; its contents change on the next
            // reloadCache.
            list = mCategoriesListCache.get(ECategory.getIntegerValue(_catFilter));
            updatePoiDistancesInCache(currentLocation);
        }else {
            // POIs without a location are not cached, so they are queried fresh, in priority
            // order, on every call.
            list = createPoiListFromDatabase(_locations, null);
            //update distances
            updatePoiDistances(currentLocation, list);
        }

        return list;
    }

    public List<Poi> getAllPoisWithIds(List<Integer> allIds) {
        List<Poi> poiList = new ArrayList<Poi>();
        for(int id : allIds) {
            // An id with no matching row adds null, so the result keeps one entry per requested
            // id, in the same order.
            poiList.add(getPoiWithId(id));
        }
        return poiList;
    }

    private List<Poi> createPoiListFromDatabase(boolean _locations, List<Poi> _destList) {
        final String sortAttr;
        if(_destList == null)
            _destList = new ArrayList<Poi>();
        // Located POIs are sorted by title and POIs without a location by priority;
        // poiWithLocationAtIndex uses the same ordering, so their indices match.
        if(_locations)
            sortAttr = KEY_TITLE;
        else
            sortAttr = KEY_PRIORITY;
        final String sqlQuery = String.format(SQL_QUERY_POI +
                (_locations?(KEY_LOCATION+" IS NOT NULL"):(KEY_LOCATION+" IS NULL"))
                +" AND "+KEY_LANGUAGE+" = ?" +" ORDER BY %s",sortAttr);
        Cursor cursor = mDBAdapter.getCursorForRawQuery(sqlQuery,
                new String[]{BerlinWall.getCurrentSystemLanguage()});

        if(cursor.getCount()>0) {
            if(cursor.moveToFirst()) {
                do {
                    _destList.add(createPoiFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        }
        cursor.close();

        // Returns the destination list, which has the new rows appended after any rows it already
        // held.
        return _destList;
    }

    public Poi poiWithLocationAtIndex(boolean _locations, int _index) {
        final String sortAttr;
        if(_locations)
            sortAttr = KEY_TITLE;
        else
            sortAttr = KEY_PRIORITY;
        // LIMIT _index, 1 skips _index rows and returns one. Index 0 is the first row, and an
        // index past the end gives an empty cursor and a null result.
        final String sqlQuery = String.format(SQL_QUERY_POI +
                (_locations?(KEY_LOCATION+" IS NOT NULL"):(KEY_LOCATION+" IS NULL"))
                +" AND "+KEY_LANGUAGE+" = ?" +" ORDER BY %s"
                +" LIMIT "+_index+", 1",sortAttr);
        Cursor cursor = mDBAdapter.getCursorForRawQuery(sqlQuery,
                new String[]{BerlinWall.getCurrentSystemLanguage()});
        Poi poi = null;
        if(cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                poi = createPoiFromCursor(cursor);
            }
        }
        cursor.close();
        return poi;
    }

    public Poi getPoiWithId(int _id) {
        Cursor cursor = mDBAdapter.getCursorForRawQuery(SQL_QUERY_POI+KEY_ID+" = ? LIMIT '1'",
                _id);

        Poi poi = null;
        if(cursor.getCount()>0 && cursor.moveToFirst()) {
            poi = createPoiFromCursor(cursor);
        }
        cursor.close();
        return poi;
    }

    /***** DAO UTILITY METHODS *****/

    public void updatePoiDistancesInCache(XUTCoordinate _currentLocation) {
        // Located POIs appear in the All list and in each of their category lists, so a POI can be
        // updated more than once per call.
        if(!mIsCacheValid || !isCurrentLocationUseful(_currentLocation))
            return;
        for(int i=0;i<ECategory.getCategoryAmount();i++) {
            List<Poi> list= mCategoriesListCache.get(i);
            for(Poi p : list) {
                if(p.hasLocation())
                    p.setDistanceToUserWithLocation(_currentLocation);
            }
        }
    }

    public void updatePoiDistances(XUTCoordinate _currentLocation, List<Poi> _list) {
        if(!isCurrentLocationUseful(_currentLocation))
            return;
        for(Poi p : _list) {
            if(p.hasLocation())
                p.setDistanceToUserWithLocation(_currentLocation);
        }
    }

    private boolean isCurrentLocationUseful(XUTCoordinate _currentLocation) {
        // A location counts only if it is non-null and getLastLocatingTime() is at most 5*60*1000
        // = 300000. Otherwise the stored distances stay as they were.
        return _currentLocation != null && XUTMapDataManager.getInstance().getLastLocatingTime() <= (5*60*1000);
    }

}
