/*
 * Sets up application-wide state: a singleton handle, the map/location manager, the database
 * access factory and a cache of map overlays grouped by placemark name. onCreate fills the
 * singleton and location manager, and the splash screen later calls prepareDAOConnection and
 * readKMLData in that order. readKMLData parses a bundled property list of placemarks into
 * GeoOverlay polygons or lines. It turns each placemark's style colour string into an Android ARGB
 * int through stringToColor. getDAOFactory and getHiddenTour rely on prepareDAOConnection having
 * run first.
 */
package com.symevel.app.theberlinwall;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.symevel.app.theberlinwall.model.DAOFactory;
import com.symevel.app.theberlinwall.model.maps.GeoOverlay;
import com.symevel.app.theberlinwall.model.vo.Tour;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.galletra.androidlib.location.XUTMapDataManager;
import com.galletra.androidlib.utils.XUTVarLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class BerlinWall extends MultiDexApplication {

    /**
     * Assigned in onCreate; getInstance and getCurrentSystemLanguage read it, so they only work
     * once the application object exists.
     */
    private static BerlinWall mSingleton = null;

    public static final double DEFAULT_LATITUDE = 52.518558;
    public static final double DEFAULT_LONGITUDE = 13.404618;

    public static final boolean DEBUG_VERSION_WITH_HOKEY = false;

    private static XUTMapDataManager mMapDataManager;
    /**
     * Stays null until prepareDAOConnection runs; getDAOFactory logs an error but still returns
     * null before then.
     */
    private static DAOFactory mDAOFactory;

    /**
     * Keyed by each placemark's "name" value; public and static, so map code reads it directly,
     * and readKMLData swaps in a whole new map.
     */
    public static HashMap<String, ArrayList<GeoOverlay>> mGeoOverlays;

    @Override
    public final void onCreate() {
        Log.i(LoggingTags.TAG_GUI, "BerlinWall.onCreate");

        super.onCreate();
        // Set right after super.onCreate so that anything reached during the rest of this setup
        // can already use getInstance.
        mSingleton = this;

        // map data manager
        mMapDataManager = XUTMapDataManager
                .createInstance(this, R.id.map, R.drawable.image_map_pin_position, 10000L, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, 1.0f);
        mMapDataManager.setMinAccuracy(100.0f);
        mMapDataManager.enableLocatingWarnings(true, R.string.keyAlertLocationServiceMissingMessage, R.string.keyAlertLocationActivateMessage, R.string.keyOK, R.string.keyCancel);
        mMapDataManager.checkServices();

        // geo overlays
        mGeoOverlays = new HashMap<String, ArrayList<GeoOverlay>>();

        XUTVarLogger.SHOW_LOGS = true;
    }

    /**
     * Logs and returns null if called before onCreate has run, so callers must not assume a
     * non-null result.
     */
    public static BerlinWall getInstance() {
        if (mSingleton == null) {
            Log.e(LoggingTags.TAG_GUI, "BerlinWall.mSingleton null!");
        }
        return mSingleton;
    }

    /**
     * Opens both the readable and writable connections before reloading the poi cache, because the
     * cache reload goes through the new factory. The splash screen passes the path and version
     * from the update step.
     */
    public void prepareDAOConnection(Context app, String sqlitePath, int lastVersion) {
        mDAOFactory = new DAOFactory(app, sqlitePath, lastVersion);
        mDAOFactory.prepareReadableConnection();
        mDAOFactory.prepareWritableConnection();

        // init cache
        mDAOFactory.getPoiDAO().reloadCache();
    }

    public DAOFactory getDAOFactory() {
        if (mDAOFactory == null) {
            Log.e(LoggingTags.TAG_GUI, "BerlinWall.mDAOFactory null!");
        }
        return mDAOFactory;
    }

    /**
     * Goes through the singleton and getDAOFactory, so it fails if prepareDAOConnection has not
     * run yet.
     */
    public Tour getHiddenTour() {
        return getInstance().getDAOFactory().getPredefinedTourDAO().getHiddenTour();
    }

    // util
    public static String getCurrentSystemLanguage() {
        // Reads a string resource, so the result follows the resource configuration of the app
        // rather than any stored setting.
        return mSingleton.getResources().getString(R.string.keyLanguage);
    }

    public void onFinish() {
        Log.i(LoggingTags.TAG_GUI, "BerlinWall.onFinish");
    }


    public void readKMLData() {
        // A fresh map on each call keeps a repeated call from adding overlays to lists left from
        // an earlier parse.
        mGeoOverlays = new HashMap<String, ArrayList<GeoOverlay>>();

        try {
            NSArray multiGeometryPlacemarks = (NSArray) PropertyListParser.parse(getApplicationContext().getResources().openRawResource(R.raw.parsed_kml_data));

            for (int i = 0; i < multiGeometryPlacemarks.count(); i++) {
                NSObject currentMultiGeometryPlacemark = multiGeometryPlacemarks.objectAtIndex(i);
                // Entries that are not dictionaries are skipped silently.
                if (currentMultiGeometryPlacemark instanceof NSDictionary) {
                    createMultiGeometryplacemark((NSDictionary) currentMultiGeometryPlacemark);
                }
            }
        } catch (Exception e) {
            Log.e(LoggingTags.TAG_MODEL, e.toString());
        }
    }

    /**
     * Turns one placemark dictionary into overlays and appends them to the list stored under its
     * name. It expects the keys "style", "polygons", "lines" and "name" to be present.
     */
    private void createMultiGeometryplacemark(NSDictionary pMultiGeometryPlacemark) {
        NSDictionary style;
        NSArray polygonArray;
        NSArray lineArray;
        String poiIdString;

        ArrayList<GeoOverlay> geoOverlayList;

        // get all needed ingredients from parsed dict
        style = (NSDictionary) pMultiGeometryPlacemark.objectForKey("style");
        polygonArray = (NSArray) pMultiGeometryPlacemark.objectForKey("polygons");
        lineArray = (NSArray) pMultiGeometryPlacemark.objectForKey("lines");
        poiIdString = pMultiGeometryPlacemark.objectForKey("name").toString();

        // fill up current List if needed ELSE create new one
        if (mGeoOverlays.containsKey(poiIdString)) {
            geoOverlayList = mGeoOverlays.get(poiIdString);
        } else {
            geoOverlayList = new ArrayList<GeoOverlay>();
        }


        // loop polygons
        if (polygonArray.count() > 0) {

            // loop the overlays
            for (int i = 0; i < polygonArray.count(); i++) {
                // a Polygon is created or a Line and produces an GeoOverlay Object
                // which is added to the geoOverlayList
                GeoOverlay overlay = new GeoOverlay();
                NSArray points;
                Location location;

                overlay.mType = GeoOverlay.Type.Poly;

                // Color
                overlay.mColor = stringToColor(style.objectForKey("polyColor").toString());

                // Each polygon is an array of points, and each point is a two-element array in
                // latitude, longitude order.
                points = (NSArray) polygonArray.getArray()[i];

                // loop the points of each overlay
                for (int j = 0; j < points.count(); j++) {

                    NSNumber lat = (NSNumber) ((NSArray) points.getArray()[j]).objectAtIndex(0);
                    NSNumber lon = (NSNumber) ((NSArray) points.getArray()[j]).objectAtIndex(1);

                    // The provider string only labels the point by its index within this overlay.
                    location = new Location("Point Nr: " + j);
                    location.setLatitude(lat.doubleValue());
                    location.setLongitude(lon.doubleValue());

                    overlay.mPoints.add(location);
                }
                // bounds are calculated in advance
                overlay.updateBounds();
                geoOverlayList.add(overlay);
            }
        } else if (lineArray.count() > 0) {

            // line is almost the same as the polygon part
            for (int i = 0; i < lineArray.count(); i++) {

                GeoOverlay overlay = new GeoOverlay();
                NSArray points;
                Location location;

                overlay.mType = GeoOverlay.Type.Line;

                // Color
                overlay.mColor = stringToColor(style.objectForKey("lineColor").toString());

                points = (NSArray) lineArray.getArray()[i];

                for (int j = 0; j < points.count(); j++) {

                    NSNumber lat = (NSNumber) ((NSArray) points.getArray()[j]).objectAtIndex(0);
                    NSNumber lon = (NSNumber) ((NSArray) points.getArray()[j]).objectAtIndex(1);

                    location = new Location("Point Nr: " + j);
                    location.setLatitude(lat.doubleValue());
                    location.setLongitude(lon.doubleValue());

                    overlay.mPoints.add(location);
                }

                // bounds are calculated in advance
                overlay.updateBounds();
                geoOverlayList.add(overlay);
            }
        }

        // Stores the list under its name. For a repeated name this is the same list object fetched
        // earlier.
        mGeoOverlays.put(poiIdString, geoOverlayList);
    }

    /**
     * Parses space-separated float components in red, green, blue, alpha order, each on a 0 to 1
     * scale. For example, "UIDeviceRGBColorSpace 1 0 0 0.5" yields argb {255, 0, 0, 127}, which
     * becomes Color.argb(127, 255, 0, 0).
     */
    @SuppressWarnings("deprecation")
    private int stringToColor(String colorString) {

        StringTokenizer myTokens = new StringTokenizer(colorString, " ");
        int[] argb = new int[4];
        int i = 0;

        while (myTokens.hasMoreTokens()) {
            String currentToken = myTokens.nextToken();

            // The colour-space marker token is skipped and only the first four numbers are used.
            // Missing components stay 0, so a string with three numbers gives alpha 0.
            if (!currentToken.equals("UIDeviceRGBColorSpace") && i < 4) {
                // The cast truncates: 0.5 * 255 = 127.5 becomes 127.
                argb[i] = (int) (new Float(currentToken) * 255f);
                i++;
            }

        }

        // Alpha is the fourth parsed number and is moved to the front for Color.argb.
        return Color.argb(argb[3], argb[0], argb[1], argb[2]);
    }
}
