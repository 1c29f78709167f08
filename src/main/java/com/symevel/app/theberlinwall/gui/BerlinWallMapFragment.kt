/*
 * Shows the Berlin Wall lines and the points of interest on a Google map, and keeps the camera,
 * the category filter and the marker texts in step with stored preferences and location updates.
 * setupGUI asks for the map asynchronously, while onResume rebuilds the POI adapter, the wall and
 * POI bounds and the active filter, then restores the saved camera or centers on the POIs.
 * onMapReady stores the map, draws the wall polylines and creates one marker per adapter item.
 * Every camera and marker method returns early while map is still null, so calls made before the
 * map is ready change nothing on screen. onPause writes the camera back to the temporary
 * preferences that onResume reads.
 */
package com.symevel.app.theberlinwall.gui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symevel.android.core.extensions.onClick
import com.symevel.app.theberlinwall.BerlinWall
import com.symevel.app.theberlinwall.MainActivity
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.MapLegendAdapter
import com.symevel.app.theberlinwall.gui.adapter.PoiListArrayAdapter
import com.symevel.app.theberlinwall.model.XUTCoordinate
import com.symevel.app.theberlinwall.model.maps.DoubleRect
import com.symevel.app.theberlinwall.model.maps.GeoOverlay
import com.symevel.app.theberlinwall.model.vo.Tour
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.shared.CustomNavbarListener
import com.symevel.app.theberlinwall.shared.ECategories
import com.symevel.app.theberlinwall.shared.IntentKeys
import com.symevel.app.theberlinwall.shared.LoggingTags
import com.symevel.app.theberlinwall.utils.getNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.galletra.androidlib.location.XUTMapActivity
import com.galletra.androidlib.location.XUTMapDataManager
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper
import org.apache.commons.lang3.StringUtils
import java.util.ArrayList
import java.util.Collections

/**
 * A map screen built on XUTMapActivity that receives the map through OnMapReadyCallback and navbar
 * events through CustomNavbarListener.
 */
class BerlinWallMapFragment : XUTMapActivity(), OnMapReadyCallback, CustomNavbarListener {

    /**
     * Null until onMapReady runs; every method that touches the camera or markers checks this
     * first or asserts it with !!.
     */
    var map: GoogleMap? = null

    /**
     * Child fragment holding the map view, looked up by id in setupGUI.
     */
    var mapFragment : SupportMapFragment?= null

    var supportMapFragment: SupportMapFragment?= null

    protected var mIsCustomTour = false
    /**
     * Read with !! by the tour actions (delete, add POI, context menu, picker result), so those
     * paths expect a tour to be set.
     */
    protected var mTour: Tour? = null

    /**
     * Bounding box of all wall overlay points, filled by calculateWallBounds: left/right are the
     * min/max longitude and top/bottom the min/max latitude.
     */
    var mWallBounds: DoubleRect? = null

    /**
     * Bounding box of the POIs; when the adapter reports none, it becomes a zero-size box at the
     * default coordinates, so centerToPois never sees null.
     */
    var mPoiBounds: DoubleRect? = null

    /**
     * Set in superOnCreate, after the map is ready.
     */
    private var mMapDataManager: XUTMapDataManager? = null

    /**
     * A list view to display the 'string' of the list.
     */
    private var mPoiListView: ListView? = null

    /**
     * An array adapter for taking the POI list of the tour and the String representation for the text view.
     */
    private var mPoiListAdapter: PoiListArrayAdapter? = null

    /**
     * A footer view for the tour entry of the list view.
     */
    private var mTourAddFooterView: View? = null

    /**
     * The maximum of the map view.
     */
    private var mGeoPointMapViewMax: Location? = null

    /**
     * The minimum the map view will show.
     */
    private var mGeoPointMapViewMin: Location? = null

    /**
     * The balloon view that will be shown on screen.
     */
    private var mBalloonView: View? = null

    /**
     * A flag for handling if the balloon view has been already added to the layout or not.
     */
    private var mBalloonViewAlreadyAdded: Boolean = false

    /**
     * Boolean flag if the call center of map has to activated.
     */
    private var mCallCenterFromMenu = false


    /**
     * The POI markers currently shown on the map.
     */
    var mapMarkerList: MutableList<Marker> = Collections.synchronizedList(ArrayList<Marker>())

    /**
     * The current category.
     */
    private var mCurrentCategory: ECategories.ECategory? = null

    private var toolbar: Toolbar? = null

    /**
     * Fallback map center, used when no POI bounds exist or a saved center is missing from the
     * preferences.
     */
    private val DEFAULT_LATITUDE = 52.51627309503223

    private val DEFAULT_LONGITUDE = 13.377675712108612

    override fun getLayout(): Int
        = R.layout.layout_mapview

    /*
    * ::::::::::::::::::::::::::::::::::::::
    * ::::::::::::::::::::::::::::::::::::::
    * ::::::::::::::::::::::::::::::::::::::
    *
    * MENU
    */

    //region Menu

    /**
     * Init the options menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called for the fragment and the toolbar menu
        // stays empty.
        setHasOptionsMenu(true)
    }

    override fun setupGUI() {
        // The map arrives later through onMapReady; the views, legend and toolbar below do not
        // depend on it.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        initViews()
        initLegendView()
        setupToolbar()
    }

    private fun initLegendView() {
        // The legend lives inside a MotionLayout whose start and end states hide or show the
        // legend list.
        val motionLayout = requireView().findViewById<MotionLayout>(R.id.motion_layout)
        motionLayout?.visibility = View.VISIBLE

        // Each pair is a label and the drawable shown next to it; the POI icons match those chosen
        // per category in updateMapOverlaysFromList.
        val legendItems = listOf(
            Pair(getString(R.string.keyLegendPoliticBorder), R.drawable.sektor),
            Pair(getString(R.string.keyLegendHinterland), R.drawable.hinterland),
            Pair(getString(R.string.keyLegendBorderWall), R.drawable.grenz),
            Pair(getString(R.string.keyLegendTodayBorder), R.drawable.heutige),
            Pair(getString(R.string.keyLegendBorderStrip), R.drawable.grenzstreifen),
            Pair(getString(R.string.keyLegendHistorical), R.drawable.poi_historical_place),
            Pair(getString(R.string.keyLegendEscape), R.drawable.poi_escape),
            Pair(getString(R.string.keyLegendWallMark), R.drawable.poi_wall_traces),
            Pair(getString(R.string.keyLegendExhibitions), R.drawable.poi_memorial),
            Pair(getString(R.string.keyLegendBorderCrossings), R.drawable.poi_border_crossing)
        )

        val adapter =
            MapLegendAdapter(requireContext(), legendItems)

        requireView().findViewById<RecyclerView>(R.id.legend_list).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.legend_list).adapter = adapter

        // Keeps the legend list hidden for the whole animation and shows it only once the layout
        // has settled in its end state.
        val motionLayoutListener = object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                requireView().findViewById<RecyclerView>(R.id.legend_list)?.visibility =
                    View.INVISIBLE
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {

            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // Back in the collapsed state, the list stays hidden.
                if (currentId == R.id.start) {
                    requireView().findViewById<RecyclerView>(R.id.legend_list)?.visibility =
                        View.INVISIBLE
                }

                // Only the fully expanded state shows the list.
                if (currentId == R.id.end) {
                    requireView().findViewById<RecyclerView>(R.id.legend_list)?.visibility =
                        View.VISIBLE
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {

            }
        }

        motionLayout?.setTransitionListener(motionLayoutListener)
    }

    /**
     * Order matters: setupMap configures the map, superOnCreate centers it using mPoiBounds,
     * addWallPolygon reads BerlinWall.mGeoOverlays, and only then are the POI markers created.
     */
    override fun onMapReady(map: GoogleMap) {
        this.map = map;
        // Set zoom controls
        setupMap()
        superOnCreate()
        //setup the poly line from wall
        addWallPolygon()
        //setup the marker setting
        updateMapOverlaysFromList()
    }

    override fun onResume() {
        super.onResume()

        // The helper must exist before getInstanceIfExisting is used below.
        XUTSharedPreferencesHelper.getInstanceAndInitWhenNeeded(SplashActivity::class.java.getPackage()!!.name)
        // A fresh adapter over all categories in their original order; its items are the POIs that
        // become markers.
        this.mPoiListAdapter = PoiListArrayAdapter(requireActivity(), ECategories.ECategory.ECategoryAll, PoiListArrayAdapter.eListSorting.eSortByOriginalOrder)
        this.mWallBounds = calculateWallBounds()
        this.mPoiBounds = this.mPoiListAdapter!!.calculatePoiBounds()
        // A zero-size box at the default point, so the POI center works out to exactly
        // DEFAULT_LATITUDE/DEFAULT_LONGITUDE.
        if (mPoiBounds == null) mPoiBounds =
            DoubleRect(DEFAULT_LONGITUDE,DEFAULT_LATITUDE,DEFAULT_LONGITUDE, DEFAULT_LATITUDE)

        mBalloonViewAlreadyAdded = false
        mCallCenterFromMenu = false

        // Loads the KML wall data if it has not been read yet, then rebuilds the adapter and both
        // bounds.
        initWallOverlay()

        // remember that the map was started first
        try {
            // Any failure while writing this flag is swallowed, so resuming the map never fails
            // because of it.
            val settingsEditor = XUTSharedPreferencesHelper.getInstanceIfExisting()
                .getAppTempPreferencesEditor(requireActivity())

            settingsEditor.putBoolean("PREFERENCE_BOOLEAN_START_MAP_FIRST", true)
            settingsEditor.commit()
        } catch (etc: Throwable) {
        }

        // get filter
        this.mCurrentCategory = ECategories.ECategory.fromInteger(
            XUTSharedPreferencesHelper.getInstanceIfExisting()
                .getAppTempPreferences(requireActivity())
                .getInt("PREFERENCE_INT_FILTER", ECategories.ECategory.getIntegerValue(ECategories.ECategory.ECategoryAll))
        )
        // Restricts the adapter items to the stored filter category; when nothing is stored, the
        // integer value of ECategoryAll is used, so all POIs show.
        this.mPoiListAdapter!!.setActiveCategory(this.mCurrentCategory)

        // Redraws the markers for the filtered items; this does nothing if the map is not ready
        // yet.
        this.updateMapOverlaysFromList()

        // restore the stored map center, if there is one

        val prefs = XUTSharedPreferencesHelper.getInstanceIfExisting()
            .getAppTempPreferences(requireActivity())

        // A saved camera is restored only when onPause has stored one; the zoom default of -1 also
        // rules out a half-written configuration.
        if (prefs.getBoolean("PREFERENCE_BOOLEAN_HAS_MAP_CONFIG", false) && prefs.getInt("PREFERENCE_INT_MAP_ZOOM", -1) != -1) {
            // The center is stored as the raw bits of a double in a long preference, see
            // getDouble.
            val latitude =
                getDouble(prefs, "PREFERENCE_INT_MAP_CENTER_LATITUDE", DEFAULT_LATITUDE)
            val longitude = getDouble(prefs, "PREFERENCE_INT_MAP_CENTER_LONGITUDE", DEFAULT_LONGITUDE)
            val centerLocation = Location("center")
            centerLocation.latitude = latitude
            centerLocation.longitude = longitude
            // The zoom was truncated to an int on save, so a zoom of 14.7 comes back as 14.0.
            this.centerMapAndZoom(centerLocation, prefs.getInt("PREFERENCE_INT_MAP_ZOOM", -1).toFloat())
        } else {
            // With no saved camera, the map is centered on the middle of the POI bounds at the
            // resource zoom level.
            centerToPois()
        }
    }

    override fun onPause() {

        // save center and zoom level ---
        if (map != null) {
            // A target with latitude or longitude exactly 0.0 is not saved, so such a camera does
            // not replace the previously stored one.
            if (map!!.cameraPosition.target.latitude != 0.0 && map!!.cameraPosition.target.longitude != 0.0) {
                val settingsEditor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferencesEditor(requireActivity())
                settingsEditor.putBoolean("PREFERENCE_BOOLEAN_HAS_MAP_CONFIG", true)
                // Truncated to an int, so fractional zoom is lost.
                settingsEditor.putInt("PREFERENCE_INT_MAP_ZOOM", map!!.cameraPosition.zoom.toInt())
                putDouble(settingsEditor, "PREFERENCE_INT_MAP_CENTER_LATITUDE", map!!.cameraPosition.target.latitude)
                putDouble(settingsEditor, "PREFERENCE_INT_MAP_CENTER_LONGITUDE", map!!.cameraPosition.target.longitude)
                // Committed before super.onPause so that the next onResume can read the values.
                settingsEditor.commit()
            }
        }

        super.onPause()
    }

    /**
     * On menu item selected.
     *
     * @param item
     * the item
     *
     * @return true, if successful
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Recenters on the middle of the POI bounds at the resource zoom level.
            R.id.option_resetMap -> centerToPois()
            R.id.option_updateLocation -> {
                // The location update arrives later in onXUTLocationChanged, which checks this
                // flag to center the map once.
                this.mCallCenterFromMenu = true
                XUTMapDataManager.getInstance().updateLocation()
            }
            R.id.option_add_poi_to_tour -> this.onAddPoiToTour()
            R.id.option_switchFromMapToList -> switchToListView()
            // Opens the category filter dialog.
            R.id.option_filter -> showDialog()
            R.id.option_delete_custom_tour -> {
                val customTourDAO = BerlinWall.getInstance().getDAOFactory().getCustomTourDAO()
                // Removes the current custom tour and returns to the tour overview, clearing the
                // activities above it.
                customTourDAO.removeCustomTourWithId(mTour!!.tourId)

                val mapFilterActivityIntent = Intent(requireActivity(), TourOverviewActivity::class.java)
                mapFilterActivityIntent.flags =  FLAG_ACTIVITY_CLEAR_TOP
                requireActivity().startActivity(mapFilterActivityIntent)
            }
        }
        // The result of the superclass is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lets the user pick a category; the choice is stored as the filter and the markers are
     * redrawn right away.
     */
    private fun showDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.keyCategorySelection)
            .setItems(R.array.array_categories, DialogInterface.OnClickListener{ dialog, which ->
                // The 'which' argument contains the index position
                // of the selected item
                val category = which + 1
                // The stored value is the list index plus one, so the first entry (index 0) is
                // saved as 1 and given to ECategory.fromInteger as 1; onResume later reads it back
                // under the same key.
                val settingsEditor = XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferencesEditor(
                    requireContext()
                )
                settingsEditor.putInt("PREFERENCE_INT_FILTER", category)
                settingsEditor.commit()

                // refresh
                this.mCurrentCategory = ECategories.ECategory.fromInteger(category)
                this.mPoiListAdapter?.setActiveCategory(this.mCurrentCategory)

                // update overlay
                this.updateMapOverlaysFromList()
            })
        // Dialog choices only take effect once a user taps an item; dismissing changes nothing.
        builder.create().show()
    }

    //endregion

    //region Activity Override Methods

    /**
     * Adds the POI returned by the tour picker to the tour.
     *
     * @param requestCode
     * the request code
     * @param resultCode
     * the result code
     * @param data
     * the data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the reply of the tour picker started by onAddPoiToTour.
        super.onActivityResult(requestCode, resultCode, data)
        // the request ID and a not canceled result from the tour picker
        if (requestCode == IntentKeys.INTENT_RESULT_POI_TO_ADD && resultCode != Activity.RESULT_CANCELED) {
            // get the POI id.
            val poiId = data!!.getIntExtra("INTENT_INTEGER_POI_ID", -1)
            // -1 is the default returned when the extra is absent, so no POI is added then.
            if (poiId != -1) {
                this.mTour!!.poiIdList.add(poiId)
                // Refreshes the adapter from the tour and recenters on the POIs.
                updateAdapterFromTourPoiList()
            }
        }
    }

    /**
     * Build the context menu.
     *
     * @param menu
     * the menu
     * @param v
     * the v
     * @param menuInfo
     * the menu info
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Asserts mTour with !!, so the context menu expects a tour to be set.
        super.onCreateContextMenu(menu, v, menuInfo)
        // only for custom tour, the menu item for deleting will be created.
        if (mTour!!.isIsCustomTour) {
            menu.setHeaderTitle(getString(R.string.keyEdit))
            // The item id MENU_ROW_DELETE is matched again in onContextItemSelected.
            menu.add(Menu.NONE, MENU_ROW_DELETE, Menu.NONE, getString(R.string.keyTableRowDelete))
        }
    }

    /**
     * Creates the menu.
     *
     * @param menu
     * the menu
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflated before the superclass call, so its items come first.
        inflater.inflate(R.menu.menu_wall_map, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     *
     * Delete the selected item in the tour list view.
     *
     * @param item
     * the item
     *
     * @return true, if successful
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The result of the superclass is ignored; only the delete item is handled here.
        super.onContextItemSelected(item)
        if (item.itemId == MENU_ROW_DELETE) {
            // The list row position is also the index into the tour's POI id list, so both must
            // stay in the same order.
            val curPosition = (item.menuInfo as AdapterView.AdapterContextMenuInfo).position
            if (this.mTour!!.isIsCustomTour) {
                this.mTour!!.poiIdList.removeAt(curPosition)
                updateAdapterFromTourPoiList()
            }
            // The delete item counts as handled even for a non-custom tour, where nothing is
            // removed.
            return true
        }
        return false
    }

    //endregion

    //region Helper Methods

    /**
     * On location changed.
     *
     * @param location
     * the location
     */
    override fun onXUTLocationChanged(location: Location) {
        // Only the first location after the update-location menu item recenters the map; the flag
        // is cleared so later updates leave the camera alone.
        if (this.mCallCenterFromMenu) {
            val centerLocation = XUTMapDataManager.getInstance().location
            this.centerMap(centerLocation)
            this.mCallCenterFromMenu = false
        }

        // Distances are refreshed in the POI cache first, so that updateMarkerDistance reads the
        // new formatted distances.
        BerlinWall.getInstance().getDAOFactory().getPoiDAO().updatePoiDistancesInCache(XUTCoordinate(location))

        updateMarkerDistance()
    }

    //endregion
    private fun setupMap() {

        // Runs only from onMapReady, where map has just been set.
        val mapReference = map!!
        mapReference.uiSettings.isZoomControlsEnabled = true
        mapReference.uiSettings.isMyLocationButtonEnabled = true

        // The my-location layer is enabled only when both fine and coarse location permissions are
        // granted.
        if (ActivityCompat.checkSelfPermission(requireActivity().baseContext, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(requireActivity().baseContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED){
            mapReference.isMyLocationEnabled = true
        }


        mapReference.setOnInfoWindowClickListener() {
            // The marker tag holds the POI id set in updateMapOverlaysFromList; the cast fails for
            // a marker without an Int tag.
            openPoiDetailActivity(it.tag as Int)
        }

    }

    //region Helper Methods

    /**
     * Open the detail activity of this POI object.
     *
     * @param poiId the POI id gives the needed POI.
     */
    private fun openPoiDetailActivity(poiId: Int) {
        val poiDetailIntent = Intent(requireActivity(), PoiDetailActivity::class.java)
        poiDetailIntent.putExtra("INTENT_INTEGER_POI_ID", poiId)
        // Marks the detail screen as opened outside a tour.
        poiDetailIntent.putExtra("INTENT_BOOLEAN_IS_HIDDEN_TOUR", true)
        startActivity(poiDetailIntent)
    }

    /**
     * Super on create.
     */
    private fun superOnCreate() {
        // Called from onMapReady; asks for a new location and centers on the manager's default
        // position when locating is enabled.
        this.mMapDataManager = XUTMapDataManager.getInstance()
        this.mMapDataManager?.updateLocation()

        if (XUTMapDataManager.isLocatingEnabled()) {
            val xutDefaultMapLocation = Location("network")
            // Missing defaults fall back to 0.0.
            xutDefaultMapLocation.latitude = this.mMapDataManager?.defaultLatitude ?: 0.0
            xutDefaultMapLocation.longitude = this.mMapDataManager?.defaultLongitude ?: 0.0
            this.centerMap(xutDefaultMapLocation)
        }

        XUTSharedPreferencesHelper.getInstanceIfExisting()
            .getAppTempPreferences(requireActivity())

        // default center; the map is centered to the POIs below
        val centerLocation = Location("center")
        centerLocation.latitude = 52.51627309503223
        centerLocation.longitude = 13.377675712108612

        // Centers on the POIs at the resource zoom; this needs mPoiBounds to be set already and
        // throws otherwise.
        this.centerToPois()
    }

    /**
     * Initialize the views.
     */
    private fun initViews() {
        // The view cast fails if R.id.toolbar is not a Toolbar.
        this.toolbar = requireView().findViewById<View>(R.id.toolbar) as Toolbar
    }

    private fun setupToolbar() {
        // The cast assumes the host activity is an AppCompatActivity.
        val act = activity as AppCompatActivity
        act.setSupportActionBar(toolbar)

        val titleView: TextView? = requireView().findViewById(R.id.toolbar_title)
        titleView?.text = getString(R.string.keySectionTitleMap)

        // Fills the toolbar progress bar from stored settings.
        CustomNavbarController.updateProgressIndicatorFromSettings(
            requireActivity(),
            requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar)
        )

        val homeButton = requireView().findViewById<ImageView>(R.id.toolbar_home_btn)

        homeButton?.onClick {
            // A host that is not a MainActivity makes this cast throw.
            val mainActivity = activity as MainActivity?
            mainActivity?.navigateToMain()
        }

    }

    /**
     * Inits the wall overlay.
     */
    private fun initWallOverlay() {
        // The KML data is read only once, when the shared overlay map is null or empty.
        if (BerlinWall.mGeoOverlays == null || BerlinWall.mGeoOverlays.size == 0) {
            BerlinWall.getInstance().readKMLData()
        }
        // Rebuilt here so that the POI bounds below are computed from a fresh, unfiltered adapter.
        this.mPoiListAdapter = PoiListArrayAdapter(requireActivity(), ECategories.ECategory.ECategoryAll, PoiListArrayAdapter.eListSorting.eSortByOriginalOrder)

        this.mWallBounds = calculateWallBounds()
        this.mPoiBounds = this.mPoiListAdapter!!.calculatePoiBounds()
        if (mPoiBounds == null) mPoiBounds =
            DoubleRect(DEFAULT_LONGITUDE,DEFAULT_LATITUDE,DEFAULT_LONGITUDE, DEFAULT_LATITUDE)
    }

    /**
     * Centers the map to the wall overlay.
     */
    private fun centerToWall() {
        // The zoom animation is started before the center animation.
        this.setZoom(resources.getInteger(R.integer.zoom_level).toFloat())
        val centerLocation = Location("centerLocation")
        // Midpoint of the wall box: for a top of 52.4 and a bottom of 52.6 the center latitude is
        // 52.4 + 0.2 / 2 = 52.5.
        var centerLatitude = mWallBounds!!.top + (mWallBounds!!.bottom - mWallBounds!!.top) / 2.0
        var centerLongitude = mWallBounds!!.left + (mWallBounds!!.right - mWallBounds!!.left) / 2.0
        centerLocation.latitude = centerLatitude
        centerLocation.longitude = centerLongitude
        this.centerMap(centerLocation)
        // Redraws the markers after moving the camera.
        this.updateMapOverlaysFromList()
    }

    /**
     * Centers the map to the POI overlay.
     */
    private fun centerToPois() {
        val centerLocation = Location("centerLocation")
        val zoomInt = resources.getInteger(R.integer.zoom_level)
        // Midpoint latitude of the POI box; with the zero-size default box it equals
        // DEFAULT_LATITUDE.
        val cl = mPoiBounds!!.bottom + (mPoiBounds!!.top - mPoiBounds!!.bottom) / 2.0
        centerLocation.latitude = cl
        // Midpoint longitude, computed the same way from left and right.
        centerLocation.longitude = mPoiBounds!!.left + (mPoiBounds!!.right - mPoiBounds!!.left) / 2.0
        this.centerMapAndZoom(centerLocation, zoomInt.toFloat())
    }

    /**
     * center map.
     */
    override fun centerMap(location: Location) {
        if (map != null) {
            // Moves only the center; the current zoom is kept.
            map!!.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))

        }
    }

    /**
     * Sets the zoom.
     *
     * @param zoomLevel
     * the new zoom
     */
    override fun setZoom(zoomLevel: Float) {
        if (map != null) {
            map!!.uiSettings.isZoomControlsEnabled = true
            // The zoom animation lasts 5000 ms, with no completion callback.
            map!!.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel),5000, null)
        }
    }

    /**
     * Centers the map to the given location with the given zoom level.
     *
     * @param location
     * the new center
     * @param zoomLevel
     * the zoom
     */
    protected fun centerMapAndZoom(location: Location, zoomLevel: Float) {
        if (map != null) {
            map!!.uiSettings.isZoomControlsEnabled = true
            // Center and zoom go into one camera position so that both change in a single
            // animation.
            val cameraPosition = CameraPosition.Builder()
                .target(LatLng(location.latitude, location.longitude))      // Sets the center of the map to location user
                .zoom(zoomLevel)                   // Sets the zoom
                .build()                   // Creates a CameraPosition from the builder
            map!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

        }
    }

    /**
     * On add POI to tour.
     */
    protected fun onAddPoiToTour() {
        val chooseTourIntent = Intent(requireActivity(), TourPickerActivity::class.java)
        chooseTourIntent.putExtra("INTENT_BOOLEAN_LIST_IS_TOUR_PICKER", true)
        // Passes the current tour id so the picker knows which tour is being edited; mTour must be
        // set.
        chooseTourIntent.putExtra("INTENT_TOUR_PICKER_FOR_TOUR_ID", mTour!!.tourId)
        // This is the request code that onActivityResult checks for.
        startActivityForResult(chooseTourIntent, IntentKeys.INTENT_RESULT_POI_TO_ADD)
    }

    /**
     * Update entire adapter from the current poi list of the tour.
     */
    private fun updateAdapterFromTourPoiList() {
        // Replaces the adapter contents with the tour's current POIs before notifying the list.
        this.mPoiListAdapter!!.updatePoiList(mTour!!.poiList)
        this.mPoiListAdapter!!.notifyDataSetChanged()
        this.centerToPois()
    }

    /**
     * Update Marker data.
     */

    private fun updateMapOverlaysFromList() {
        // Before onMapReady there is nothing to draw on; onMapReady calls this again once the map
        // exists.
        if (map == null) {
            return
        }
        // All previous markers are removed from the map and the list so that a redraw never leaves
        // duplicates behind.
        for (poiMarker in mapMarkerList!!) {
            poiMarker.remove()
        }
        mapMarkerList!!.clear()

        for (poi in mPoiListAdapter!!.getItems()) {
            // POIs whose first category has no icon of its own get the special-place icon.
            var icon = R.drawable.poi_special_place
            when (poi.getFirstCategory()) {
                ECategories.ECategory.ECategoryHistorical -> icon = R.drawable.poi_historical_place
                ECategories.ECategory.ECategoryEscapes -> icon = R.drawable.poi_escape
                ECategories.ECategory.ECategoryWallTraces -> icon = R.drawable.poi_wall_traces
                ECategories.ECategory.ECategoryExpositions -> icon = R.drawable.poi_memorial
                ECategories.ECategory.ECategoryBorder -> icon = R.drawable.poi_border_crossing
                else -> run { }
            }

            // The anchor puts the POI position at the horizontal center, 85% down the icon.
            val markerOptions =  MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(icon))
                .anchor(0.5f, 0.85f)
                .position( LatLng(poi.location.latitude, poi.location.longitude))

            val poiMarker = map!!.addMarker(markerOptions)
            // StringUtils.abbreviate cuts text longer than 40 characters to 37 characters plus
            // "...".
            poiMarker.setTitle(StringUtils.abbreviate(poi.title, 40))
            // The snippet reads "distance - description" when a distance is known; without one it
            // is just the short description, then abbreviated to 40 characters.
            var desc: String? = (if (!TextUtils.isEmpty(poi.formattedDistanceToUser)) {
                poi.formattedDistanceToUser + " - "
            } else {
                ""
            }) + poi.shortDescription
            desc = StringUtils.abbreviate(desc, 40)
            poiMarker.setSnippet(desc)
            // The POI id is what the info window click and updateMarkerDistance use to find the
            // POI again.
            poiMarker.tag = poi.poiID
            mapMarkerList.add(poiMarker)
        }
    }

    /**
     * Updates only the text marker of the distance to user.
     */
    private fun updateMarkerDistance() {
        // Matches each marker to its POI by comparing the tag with poiID, so the cost grows with
        // markers times POIs; only snippets change, not positions or icons.
        for (poiMarker in mapMarkerList!!) {
            for (poi in mPoiListAdapter!!.getItems()) {
                if (poiMarker.tag as Int == poi.poiID) {
                    // Same snippet format as in updateMapOverlaysFromList, so both stay identical.
                    var desc: String? = (if (!TextUtils.isEmpty(poi.formattedDistanceToUser)) {
                        poi.formattedDistanceToUser + " - "
                    } else {
                        ""
                    }) + poi.shortDescription
                    desc = StringUtils.abbreviate(desc, 40)
                    poiMarker.setSnippet(desc)
                }
            }
        }
    }

    override fun onCenterTimerCalled() {
    }

    override fun onNavbarNavigateToLeft() {
    }

    override fun onNavbarNavigateToRight() {
    }

    override fun onNavbarCustomButton() {
        // The navbar's custom button opens the list view.
        this.switchToListView()
    }

    /**
     * Switch to list view.
     */
    public fun switchToListView() {
        Log.i(LoggingTags.TAG_GUI, "Go to list view...")

        // Navigates to the list destination in the navigation graph.
        getNavController().navigate(R.id.berlinWallListActivity)
    }

    /**
     * Add the lines of the wall to the map.
     */
    private fun addWallPolygon() {
        // Reads the overlays loaded by initWallOverlay; map and mGeoOverlays must both be set,
        // since both are dereferenced with !!.
        val nameKeys = BerlinWall.mGeoOverlays.keys

        // now loop over all ..
        for (name in nameKeys) {
            // get the list of geo overlays with this special name
            val overlaysList = BerlinWall.mGeoOverlays[name]

            // first filter the overlays
            val filteredOverlays = ArrayList<GeoOverlay>()
            for (overlay in overlaysList!!) {
                // Overlays whose color equals POLYLINE_GREY_COLOR are left off the map.
                if (overlay.mColor != POLYLINE_GREY_COLOR) {
                    filteredOverlays.add(overlay)
                }
            }

            for (overlay in filteredOverlays) {
                // For Google Maps this is fine to use this minimal
                // parameter setup
                val polOp = PolylineOptions()
                polOp.color(overlay.mColor)
                // Each overlay becomes one geodesic polyline in its own color, with points joined
                // in list order.
                polOp.geodesic(true)

                val pointCount = overlay.mPoints.size
                for (i in 0 until pointCount) {
                    val cp = overlay.mPoints.get(i)
                    val xt = cp.longitude
                    val yt = cp.latitude
                    // LatLng takes latitude first, so the point's latitude and longitude are
                    // swapped into that order here.
                    val coord = LatLng(yt, xt)
                    polOp.add(coord)
                }

                map!!.addPolyline(polOp)
            }
        }
    }

    /**
     * Calculate wall bounds.
     *
     * @return the double rect
     */
    private fun calculateWallBounds(): DoubleRect {
        // The min fields start at Double.MAX_VALUE and the max fields at Double.MIN_VALUE, the
        // smallest positive double, so the first positive coordinate replaces each of them.
        val result = DoubleRect(java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE, java.lang.Double.MIN_VALUE, java.lang.Double.MIN_VALUE)

        val nameKeys = BerlinWall.mGeoOverlays.keys

        var pointCount: Int
        // now loop over all ..
        for (name in nameKeys) {
            // get the list of geo overlays with this special name
            val overlaysList = BerlinWall.mGeoOverlays[name]

            // now loop over all overlays
            for (ovl in overlaysList!!) {
                pointCount = ovl.mPoints.size
                for (i in 0 until pointCount) {
                    val cp = ovl.mPoints.get(i)

                    // For points at (13.3, 52.5) and (13.5, 52.6), given as longitude and
                    // latitude, this yields left 13.3, right 13.5, top 52.5 and bottom 52.6.
                    if (cp.longitude < result.left) {
                        result.left = cp.longitude
                    }
                    if (cp.longitude > result.right) {
                        result.right = cp.longitude
                    }
                    if (cp.latitude < result.top) {
                        result.top = cp.latitude
                    }
                    if (cp.latitude > result.bottom) {
                        result.bottom = cp.latitude
                    }
                }
            }
        }

        return result
    }

    /**
     * SharedPreferences has no double type, so the value is kept as the 64 bits of the double in a
     * long, with no loss of precision.
     */
    fun putDouble(edit: SharedPreferences.Editor, key: String?, value: Double): SharedPreferences.Editor 
        = edit.putLong(key, java.lang.Double.doubleToRawLongBits(value))

    /**
     * The default is encoded the same way, so a missing key returns defaultValue unchanged, for
     * example DEFAULT_LATITUDE when no center was saved.
     */
    fun getDouble(prefs: SharedPreferences, key: String?, defaultValue: Double) = java.lang.Double.longBitsToDouble(prefs.getLong(key, java.lang.Double.doubleToLongBits(defaultValue)))
    //endregion

    companion object {

        /**
         * Context menu item id for deleting a row.
         */

        private const val MENU_ROW_DELETE = 1


        /**
         * The overlay image that will be added to the balloon overlay.
         */
        private val mOverlayImage: Bitmap? = null

        // Compared with GeoOverlay.mColor in addWallPolygon to decide which overlays are not
        // drawn.
        const val POLYLINE_GREY_COLOR = 553648128
    }
}
