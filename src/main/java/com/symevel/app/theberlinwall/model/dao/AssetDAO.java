package com.symevel.app.theberlinwall.model.dao;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.symevel.app.theberlinwall.BerlinWall;
import com.symevel.app.theberlinwall.model.vo.Asset;
import com.symevel.app.theberlinwall.model.vo.AssetType;
import com.symevel.app.theberlinwall.model.vo.Poi;
import com.galletra.androidlib.db.XUTDBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for assets.
 * To easen handling with complex queries
 * and data generation, the AssetDAO has been introduced.
 */
public class AssetDAO {

    /**
     * Column names of the asset table; createAssetFromCursor looks every one of them up, so each
     * must exist in the queried rows.
     */
    public static final String KEY_ID        = "id";
    public static final String KEY_POI_ID    = "poi_id";
    public static final String KEY_TYPE       = "type";
    public static final String KEY_TITLE       = "title";
    public static final String KEY_DESCRIPTION="description";
    public static final String KEY_AUTHOR     = "author";
    public static final String KEY_FILENAME   = "filename";
    public static final String KEY_URL        = "url";
    public static final String KEY_SORTING    = "sorting_index";
    public static final String KEY_LANGUAGE   = "language";

    private static final String SQL_QUERY_SELECT_START = "SELECT * ";
    private static final String SQL_QUERY_ASSET = SQL_QUERY_SELECT_START+"FROM asset WHERE ";
    private static final String SQL_QUERY_PHOTO_TYPES = "'foto','photo'";
    /**
     * SQL literals inserted as text into the IN lists below, so they must stay quoted and comma
     * separated.
     */
    private static final String SQL_QUERY_TRANSPORT_TYPES = "'ubahn','sbahn','tram','bus','mixed'";
    //assets of a poi other than photo and transport assets (filters by poi and language as well)
    private static final String SQL_QUERY_FROM_ASSETS =
            "FROM asset WHERE poi_id = ? AND type NOT IN ("+SQL_QUERY_PHOTO_TYPES+
                    ","+SQL_QUERY_TRANSPORT_TYPES+") AND language = ? ORDER BY sorting_index ASC";

    /**
     * The %s receives a list of quoted literals as plain SQL text, not as a bound parameter, so
     * callers must pass it in the form of the constants above.
     */
    private static final String SQL_QUERY_SELECTED_TYPE_ASSETS =
            "SELECT * FROM asset WHERE poi_id = ? AND type IN (%s) AND language = ? ORDER BY sorting_index ASC";

    private final XUTDBAdapter mDBAdapter;
    
    
    public AssetDAO(XUTDBAdapter _dbAdapter) {
        mDBAdapter = _dbAdapter;
    }
    
    
    /**
     * Generates an Asset from the given datbase cursor. No datbase entries are changed.
     * The cursor must be open and need to point to a valid entry.
     * @param _cursor The database cursor the asset is in.
     * @return Returns a new Asset created from the current cursor position, null if the cursor is closed.
     */
    public static Asset createAssetFromCursor(Cursor _cursor) {
        // Reads the row the cursor is on without moving it; an empty cursor also yields null.
        if(_cursor == null || _cursor.getCount()==0 || _cursor.isClosed())
            return null;

        int id = _cursor.getInt(_cursor.getColumnIndex(KEY_ID));
        int poiId = _cursor.getInt(_cursor.getColumnIndex(KEY_POI_ID));
        String typeStr = _cursor.getString(_cursor.getColumnIndex(KEY_TYPE));
        String title = _cursor.getString(_cursor.getColumnIndex(KEY_TITLE));
        String description = _cursor.getString(_cursor.getColumnIndex(KEY_DESCRIPTION));
        String author = _cursor.getString(_cursor.getColumnIndex(KEY_AUTHOR));
        String filename = _cursor.getString(_cursor.getColumnIndex(KEY_FILENAME));
        String url = _cursor.getString(_cursor.getColumnIndex(KEY_URL));
        int sorting = _cursor.getInt(_cursor.getColumnIndex(KEY_SORTING));
        String lang = _cursor.getString(_cursor.getColumnIndex(KEY_LANGUAGE));

        return new Asset(id, poiId, AssetType.getAssetTypeFromString(typeStr), title, description, author, filename, url, sorting, lang);
    }

    /**
     * Returns all assets the poi has except the photo and public transport assets in
     * an ordered List. The order is given by the sorting index.
     */
    public List<Asset> getAssetsForPoi(Poi _poi) {
        List<Asset> assetList = new ArrayList<Asset>();
        // Excludes both photo and transport types, so this list never overlaps with
        // getPhotoAssetsForPoi or getPublicTransportAssetsForPoi.
        Cursor cursor = mDBAdapter.getCursorForRawQuery(SQL_QUERY_SELECT_START+SQL_QUERY_FROM_ASSETS,
                new String[]{String.valueOf(_poi.getPoiID()),
                BerlinWall.getCurrentSystemLanguage()});
        // An empty result leaves the list empty; the cursor is closed on both paths.
        if(cursor.getCount()>0) {
            if(cursor.moveToFirst()) {
                do {
                    assetList.add(createAssetFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return assetList;
    }

    public List<Asset> getPhotoAssetsForPoi(Poi _poi) {
        return getFilteredAssetsForPoi(_poi, SQL_QUERY_PHOTO_TYPES);
    }

    public List<Asset> getPublicTransportAssetsForPoi(Poi _poi){
        return getFilteredAssetsForPoi(_poi,SQL_QUERY_TRANSPORT_TYPES);
    }

    /**
     * Returns the assets of the poi whose type is in _typesToQuery, in the current system language
     * and ordered by sorting index.
     */
    public List<Asset> getFilteredAssetsForPoi(Poi _poi, String _typesToQuery) {
        List<Asset> assetList = new ArrayList<Asset>();
        // For example, with SQL_QUERY_PHOTO_TYPES the clause becomes "type IN ('foto','photo')".
        final String sqlQueryStr = String.format(SQL_QUERY_SELECTED_TYPE_ASSETS,_typesToQuery);
        Cursor cursor = mDBAdapter.getCursorForRawQuery(sqlQueryStr,
                new String[]{String.valueOf(_poi.getPoiID()),
                BerlinWall.getCurrentSystemLanguage()});
        if(cursor.getCount()>0) {
            if(cursor.moveToFirst()) {
                do {
                    assetList.add(createAssetFromCursor(cursor));
                } while(cursor.moveToNext());
            }
        }
        cursor.close();
        return assetList;
    }

    /**
     * Returns null when no asset has this id.
     */
    public Asset getAssetWithId(int _assetId) {
        Cursor cursor = mDBAdapter.getCursorForRawQuery(SQL_QUERY_ASSET+KEY_ID+" = ? LIMIT '1'",
                _assetId);

        Asset asset = null;
        if(cursor.getCount()>0 && cursor.moveToFirst()) {
            asset = createAssetFromCursor(cursor);
        }
        cursor.close();
        return asset;
    }


    /**
     * Sets the image with the given filepath to the ImageView.
     * @param _src path of the image file
     * @param _src2 ImageView the assets image should be set as drawable on
     * @return works or not
     */
    public static boolean setImageFromAssets(String _src, ImageView _src2) {
        if(_src2 == null)
            return false;
        try {

            Drawable dr = Drawable.createFromPath(_src);
            if (dr != null) {
                _src2.setImageDrawable(dr);
                return true;
            }
        }catch(Throwable t) {
            return false;
        }
        return false;
    }

}
