/*
 * Reads and writes tours in two tables. Fixed tours, stored in "tours", have an id, a language, a
 * description and a hidden flag. Custom tours, stored in "customtours", have only an autoincrement
 * _id, a title and a comma-joined POI id list. createTourFromCursor tells the two apart by
 * checking whether the row has a language column. The id column name differs between the tables,
 * so each query and write picks "_id" or "id" from the tour's custom flag.
 */
package com.symevel.app.theberlinwall.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.model.vo.Tour;
import com.galletra.androidlib.db.XUTDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for Tours.
 * To easen handling with complex queries
 * and data generation, the TourDAO has been introduced.
 */
public class TourDAO {

    public static final String KEY_ID               = "id";
    public static final String KEY_TITLE            = "title";
    public static final String KEY_DESCRIPTION      = "description";
    public static final String KEY_POI_LIST         = "poi_list";
    public static final String KEY_LANGUAGE         = "language";
    public static final String KEY_HIDDEN         = "hidden";
    
    /**
     * The custom table's columns are defined by SQL_CREATE_CUSTOM_DB below; it has no language,
     * description or hidden column.
     */
    private static final String TABLE_CUSTOM = "customtours";
    private static final String TABLE_FIXED = "tours";
    
    public static final String SQL_CREATE_CUSTOM_DB = "CREATE TABLE \"" + TABLE_CUSTOM + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , title VARCHAR , poi_list VARCHAR NOT NULL )";
    
    /**
     * %s is replaced by the table name from getTableName.
     */
    private static final String SQL_QUERY_TOUR = "SELECT * FROM %s WHERE ";
    private static final String SQL_QUERY_TOUR_CUSTOM = "SELECT * FROM %s";
    
    
    private final XUTDBAdapter mDBAdapter;
    
    
    public TourDAO(XUTDBAdapter _dbAdapter) {
        mDBAdapter = _dbAdapter;
    }
    
    
    /**
     * Generates an Tour from the given datbase cursor. No datbase entries are changed.
     * The cursor must be open and need to point to a valid entry.
     * @param _cursor The database cursor the tour is in.
     * @return Returns a new instance of the tour the cursor points to, or null if something was wrong with the
     *         cursor given (f.e. null, closed, no valid positio).
     */
    public static Tour createTourFromCursor(Cursor _cursor) {
        if(_cursor == null || _cursor.getCount()==0 || _cursor.isClosed())
            return null;
        int tourID;
        boolean isCustomTour = false;
        int hiddenI = 0;
        String title = _cursor.getString(_cursor.getColumnIndex(KEY_TITLE));
        String poiListStr = _cursor.getString(_cursor.getColumnIndex(KEY_POI_LIST));
        boolean hiddenTour = false;
        String lang;
        int index;
        index = _cursor.getColumnIndex(KEY_LANGUAGE);
        String description = null;
        // getColumnIndex returns -1 when the column is absent, which only happens for customtours
        // rows. Those rows get a null language and description, are never hidden, and take their
        // id from "_id".
        if(index == -1) {
            lang = null;
            isCustomTour = true;
            tourID = _cursor.getInt(_cursor.getColumnIndex("_"+KEY_ID));
        }else {
            lang = _cursor.getString(index);
            description = _cursor.getString(_cursor.getColumnIndex(KEY_DESCRIPTION));
            hiddenI = _cursor.getInt(_cursor.getColumnIndex(KEY_HIDDEN));
            // Any non-zero hidden value marks the tour as hidden.
            hiddenTour = (hiddenI==0 ? false : true);
            tourID = _cursor.getInt(_cursor.getColumnIndex(KEY_ID));
        }

        return new Tour(tourID, title, description,poiListStr,lang,isCustomTour,hiddenTour);
    }

    private static ContentValues getContentValuesForVO(Tour _t) {
        ContentValues cv = new ContentValues();
        // An id of -1 puts no id column, so the insert lets the autoincrement key pick one. The
        // id, the title and the POI list are written; for example ids [3,7,12] are stored as
        // "3,7,12".
        if(_t.getTourId() !=-1)
            cv.put(_t.isIsCustomTour()?"_"+KEY_ID:KEY_ID, _t.getTourId());
        cv.put(KEY_TITLE, _t.getTitle());
        cv.put(KEY_POI_LIST, TextUtils.join(",", _t.getPoiIdList()));
        return cv;
    }

    public List<Tour> getAllFixedTours() {
        return getAllToursFromTable(false);
    }
    public List<Tour> getAllCustomTours() {
        return getAllToursFromTable(true);
    }
    public List<Tour> getAllToursFromTable(boolean _isCustom) {
        List<Tour> tourList = new ArrayList<Tour>();
        // For fixed tours this builds "SELECT * FROM tours WHERE  hidden=0 AND language = ?", so
        // hidden tours and other languages are left out. Custom tours are all returned, with no
        // filter and no bind argument.
        String sqlQueryToCreate = String.format(_isCustom?SQL_QUERY_TOUR_CUSTOM:SQL_QUERY_TOUR+" hidden=0 AND " + KEY_LANGUAGE +" = ?", getTableName(_isCustom));
        Cursor cursor = null;
        if(_isCustom)
            cursor = mDBAdapter.getCursorForRawQuery(sqlQueryToCreate);
        else
            cursor = mDBAdapter.getCursorForRawQuery(sqlQueryToCreate,
                new String[]{BerlinWall.getCurrentSystemLanguage()});

        if(cursor.getCount()>0) {
            if(cursor.moveToFirst()) {
                do {
                    tourList.add(createTourFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return tourList;
    }
    public String getTableName(boolean _isCustom) {
        return (_isCustom?TABLE_CUSTOM:TABLE_FIXED);
    }

    public Tour getHiddenTour() {
        // Returns only the first hidden fixed tour in the current language, or null if there is
        // none.
        String sqlQueryToCreate = String.format(SQL_QUERY_TOUR+" hidden=1 AND " + KEY_LANGUAGE +" = ?", getTableName(false));
        Cursor cursor = mDBAdapter.getCursorForRawQuery(sqlQueryToCreate,
                new String[]{BerlinWall.getCurrentSystemLanguage()});

        Tour t = null;
        if(cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                t = createTourFromCursor(cursor);
            }
        }
        cursor.close();
        return t;
    }

    public Tour getTourAt(boolean _isCustom, int _id) {
        Tour tour;
        // Asking for custom id -1 creates a new empty custom tour. It is inserted at once, and the
        // value returned by the insert becomes its id.
        if(_isCustom && _id==-1) {
            tour = new Tour(true);
            tour.setTourId(mDBAdapter.insertSQLAsTransaction(TABLE_CUSTOM, getContentValuesForVO(tour)));
            return tour;
        }
        String tableName = getTableName(_isCustom);
        // Matches on "_id" in customtours and "id" in tours; LIMIT '1' keeps at most one row.
        String sqlQueryToCreate = String.format(SQL_QUERY_TOUR+(_isCustom ? "_"+KEY_ID : KEY_ID)+" = ? LIMIT '1'", tableName);
        Cursor cursor = mDBAdapter.getCursorForRawQuery(sqlQueryToCreate,
                _id);

        tour = null;
        if(cursor.getCount()>0 && cursor.moveToFirst()) {
            tour = createTourFromCursor(cursor);
        }
        cursor.close();
        return tour;
    }

    public boolean saveTour(Tour _t) {
       // Updates the row whose id column equals the tour's id. It returns false when no row was
       // changed, for example when the id does not exist.
       return mDBAdapter.updateSQLAsTransaction(getTableName(_t.isIsCustomTour()), getContentValuesForVO(_t), (_t.isIsCustomTour()?"_"+KEY_ID:KEY_ID)+"=?", _t.getTourId())>0;
    }

    public boolean removeCustomTourWithId(int _id) {
        // Only custom tours can be deleted; true means at least one row was removed.
        return mDBAdapter.deleteSQLAsTransaction(TABLE_CUSTOM, "_"+KEY_ID+"=?", _id)>0;
    }
}
