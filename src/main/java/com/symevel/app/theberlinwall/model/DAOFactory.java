/*
 * Opens two databases and hands out data access objects on top of them. A read-only database
 * serves points of interest, assets and predefined tours, and a writable database with one
 * customtours table serves custom tours. Each DAO is created on first request and then cached, so
 * callers share one instance per kind. The read-only database version is a download version plus a
 * fixed increment, and that download version is either read from the app preferences or passed in.
 * prepareReadableConnection and prepareWritableConnection open the connections ahead of use.
 */
package com.symevel.app.theberlinwall.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.symevel.app.theberlinwall.model.dao.AssetDAO;
import com.symevel.app.theberlinwall.model.dao.PoiDAO;
import com.symevel.app.theberlinwall.model.dao.TourDAO;
import com.galletra.androidlib.db.XUTDBAdapter;
import com.galletra.androidlib.db.XUTDBLocalOpenHelper;
import com.galletra.androidlib.db.XUTDBOpenHelper;
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper;

public class DAOFactory {
   /**
    * Sentinel for an unset id, which XUTCoordinate starts with and treats specially in equals and
    * toString.
    */
   public static final int SHARED_ID_UNSET = -1;

   private static final String DATABASE_READONLY_NAME = "berlinWall.sqlite";
   /**
    * Added to the download version to get the read-only database version; download version 3 gives
    * version 5.
    */
   private static final int DATABASE_LOCALE_VERSION_INCREASE = 2;
   private static final String DATABASE_CUSTOM_NAME = "berlinWall_customtours.db";
   private static final int DATABASE_CUSTOM_VERSION = 2;

   private final XUTDBAdapter mReadonlyBerlinInfoDBAdapter;
   private final XUTDBAdapter mCustomTourDBAdapter;
   private PoiDAO mPoiDAO;
   private AssetDAO mAssetDAO;
   private TourDAO mPredefinedTourDAO;
   private TourDAO mCustomTourDAO;

   public DAOFactory(Context context) {
      XUTSharedPreferencesHelper utils = XUTSharedPreferencesHelper.getInstanceIfExisting();

      SharedPreferences preferences = utils.getAppPreferences(context);
      // A missing preference yields 0xFFFFFFFF, which is -1 as an int, so the version becomes -1 +
      // 2 = 1.
      int downloadVersion = preferences.getInt("PREFERENCE_INT_DOWNLOAD_VERSION", 0xFFFFFFFF);

      int version = downloadVersion + DATABASE_LOCALE_VERSION_INCREASE;
      mReadonlyBerlinInfoDBAdapter = new XUTDBAdapter(new XUTDBLocalOpenHelper(context, DATABASE_READONLY_NAME, null, version, null, 0));

      int versionCustom = DATABASE_CUSTOM_VERSION;
      // The only statement for the custom database: _id is the generated key, title may be null
      // and poi_list is required.
      String[] customTable = new String[]{"CREATE TABLE \"customtours\" (_id INTEGER PRIMARY KEY AUTOINCREMENT " +
         "NOT NULL UNIQUE , title VARCHAR , poi_list VARCHAR NOT NULL )"};
      mCustomTourDBAdapter = new XUTDBAdapter(new XUTDBOpenHelper(context, DATABASE_CUSTOM_NAME, customTable, null, null,
         versionCustom));

      mPredefinedTourDAO = null;
      mCustomTourDAO = null;
   }

   /**
    * Same setup as the other constructor, but the download version comes in as an argument, and
    * localeDatabasePath goes to the read-only helper where the other constructor passes null.
    */
   public DAOFactory(Context context, String localeDatabasePath, int downloadVersion) {
      int version = downloadVersion + DATABASE_LOCALE_VERSION_INCREASE;
      mReadonlyBerlinInfoDBAdapter = new XUTDBAdapter(new XUTDBLocalOpenHelper(context, DATABASE_READONLY_NAME,
         localeDatabasePath, version, null, 0));

      int versionCustom = DATABASE_CUSTOM_VERSION;
      String[] customTable = new String[]{"CREATE TABLE \"customtours\" (_id INTEGER PRIMARY KEY AUTOINCREMENT " +
         "NOT NULL UNIQUE , title VARCHAR , poi_list VARCHAR NOT NULL )"};
      mCustomTourDBAdapter = new XUTDBAdapter(new XUTDBOpenHelper(context, DATABASE_CUSTOM_NAME, customTable, null, null,
         versionCustom));

      mPredefinedTourDAO = null;
      mCustomTourDAO = null;
   }

   /**
    * Opens only the read-only database now; the custom database is opened by
    * prepareWritableConnection.
    */
   public void prepareReadableConnection() {
      mReadonlyBerlinInfoDBAdapter.getReadableDatabase();
   }

   public void prepareWritableConnection() {
      mCustomTourDBAdapter.getWritableDatabase();
   }

   public PoiDAO getPoiDAO() {
      if (mPoiDAO == null) {
         mPoiDAO = new PoiDAO(mReadonlyBerlinInfoDBAdapter);
      }
      return mPoiDAO;
   }

   public AssetDAO getAssetDAO() {
      if (mAssetDAO == null) {
         mAssetDAO = new AssetDAO(mReadonlyBerlinInfoDBAdapter);
      }
      return mAssetDAO;
   }

   /**
    * Tours shipped in the read-only database.
    */
   public TourDAO getPredefinedTourDAO() {
      if (mPredefinedTourDAO == null) {
         mPredefinedTourDAO = new TourDAO(mReadonlyBerlinInfoDBAdapter);
      }
      return mPredefinedTourDAO;
   }

   /**
    * Tours stored in the custom tour database.
    */
   public TourDAO getCustomTourDAO() {
      // Same TourDAO class as the predefined one, but bound to the custom database, so the two
      // cached instances read different sets of tours.
      if (mCustomTourDAO == null) {
         mCustomTourDAO = new TourDAO(mCustomTourDBAdapter);
      }
      return mCustomTourDAO;
   }
}
