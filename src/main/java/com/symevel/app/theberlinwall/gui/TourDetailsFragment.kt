/*
 * Shows one tour as a Google map of its points of interest, drawn over the wall polylines, above a
 * list of the same points. Custom tours can also be edited from this screen. setupGUI loads the
 * tour through the custom or predefined DAO and requests the map. onResume builds the list
 * adapter, the bounding boxes, the list footer and the click handlers. onMapReady configures the
 * map, draws the wall and places one marker per POI, and location updates refresh the distances in
 * both the list rows and the marker snippets. Adding a POI through the picker result or deleting
 * one through the context menu goes through updateAdapterFromTourPoiList, and custom tours are
 * saved again in onPause.
 */
package com.symevel.app.theberlinwall.gui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.text.TextUtils
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.symevel.android.core.extensions.gone
import com.symevel.android.core.storage.FragmentArgumentDelegate
import com.symevel.app.theberlinwall.BerlinWall
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.PoiListArrayAdapter
import com.symevel.app.theberlinwall.model.XUTCoordinate
import com.symevel.app.theberlinwall.model.maps.DoubleRect
import com.symevel.app.theberlinwall.model.vo.Tour
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.shared.CustomNavbarListener
import com.symevel.app.theberlinwall.shared.ECategories
import com.symevel.app.theberlinwall.shared.IntentKeys
import com.symevel.app.theberlinwall.shared.LoggingTags
import com.symevel.app.theberlinwall.shared.ViewUtils
import com.symevel.app.theberlinwall.utils.setStatusBarColor
import com.symevel.app.theberlinwall.utils.StatusBar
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

import java.util.ArrayList
import java.util.Collections

import org.apache.commons.lang3.StringUtils

/**
 * A map screen, built on XUTMapActivity, that also receives the map-ready callback and the navbar
 * callbacks; mTour, mPoiListAdapter, mPoiBounds and mapMarkerList are the state shared between the
 * lifecycle, map and list handlers.
 */
class TourDetailsFragment: XUTMapActivity(), OnMapReadyCallback,
    CustomNavbarListener {

    companion object {
        /**
         * Item id of the only context-menu entry; onContextItemSelected matches on it.
         */
        private const val MENU_ROW_DELETE = 1
        private const val DIALOG_CHOOSE_FILTER = 21
        private val mOverlayImage:Bitmap? = null

        // default value
        private const val DEFAULT_LATITUDE = 52.51627309503223
        /**
         * Paired with DEFAULT_LATITUDE, these build the fallback POI bounds whenever the adapter
         * finds no bounds to compute.
         */
        private const val DEFAULT_LONGITUDE = 13.377675712108612
    }

    /**
     * Loaded in setupGUI; most handlers dereference it with !!, so they assume setupGUI has
     * already run.
     */
    protected var mTour: Tour? = null

    private var mMapDataManager: XUTMapDataManager? = null
    private var mPoiListView: ListView? = null
    private var mPoiListAdapter: PoiListArrayAdapter? = null
    /**
     * Filled by calculateWallBounds: left and right hold the smallest and largest longitude, top
     * and bottom the smallest and largest latitude.
     */
    var mWallBounds: DoubleRect? = null
    /**
     * Bounds of the tour's POIs as computed by the adapter, replaced by the default-coordinate
     * rectangle when that returns null; centerToPois reads it.
     */
    var mPoiBounds: DoubleRect? = null
    private var mGeoPointMapViewMin: Location? = null
    private var mGeoPointMapViewMax: Location? = null
    private var mBalloonView: View? = null
    private var mTourAddFooterView: View? = null
    private var mBalloonViewAlreadyAdded = false
    private var mCallCenterFromMenu = false
    private var mCurrentCategory: ECategories.ECategory? = null

    var map: GoogleMap? = null
    var mapFragment: SupportMapFragment? = null
    var supportMapFragment: SupportMapFragment? = null

    /**
     * Both values are read and written through FragmentArgumentDelegate; setupGUI uses the flag to
     * pick the DAO and falls back to id -1 when the id is null.
     */
    var tourId: Int? by FragmentArgumentDelegate()
    var mIsCustomTour: Boolean? by FragmentArgumentDelegate()

    private var toolbar: Toolbar? = null

    /**
     * Holds every marker added by updateMapOverlaysFromList, so the markers can be removed before
     * a redraw and their snippets refreshed on location changes; each marker's tag is its POI id.
     */
    var mapMarkerList = Collections.synchronizedList(ArrayList<Marker>())

    override fun getLayout(): Int {
        return R.layout.layout_tourdetail_view
    }

    override fun setupGUI() {

        // find tour by id (pre- or custom defined)
        mTour = if (mIsCustomTour == true) {
            // Custom and predefined tours live in separate DAOs, and both get the same flag and
            // id.
            BerlinWall.getInstance().daoFactory.customTourDAO.getTourAt(
                mIsCustomTour ?: false, tourId ?: -1
            )
        } else {
            BerlinWall.getInstance().daoFactory.predefinedTourDAO.getTourAt(
                mIsCustomTour ?: false, tourId ?: -1
            )
        }
        Log.d(LoggingTags.TAG_GUI, "Show tour${mTour}. Created from info ${mIsCustomTour} id=$tourId")


        mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives asynchronously in onMapReady, so the drawing steps wait there instead of
        // running here.
        mapFragment?.getMapAsync(this)
        initViews()
        setupToolbar()
    }

    override fun onMapReady(map: GoogleMap) {
        // Stored first, because setupMap, the centering helpers and updateMapOverlaysFromList all
        // read this field and do nothing or fail while it is null.
        this.map = map
        setupMap()
        superOnCreate()
        addWallPolygon()
        // This dereferences mPoiListAdapter with !!, so it relies on onResume having created the
        // adapter before the map is ready.
        updateMapOverlaysFromList()
    }

    override fun onResume() {
        super.onResume()

        // Set frame work-folder name in settings if not set already
        XUTSharedPreferencesHelper.getInstanceAndInitWhenNeeded(SplashActivity::class.java.`package`.name)

        // Uses the original-order sorting, so list row positions can be used directly as indices
        // into the tour's POI id list in onContextItemSelected.
        mPoiListAdapter = PoiListArrayAdapter(
            requireActivity(), mTour!!.poiList, PoiListArrayAdapter.eListSorting.eSortByOriginalOrder
        )

        mWallBounds = calculateWallBounds()
        mPoiBounds = mPoiListAdapter!!.calculatePoiBounds()

        if (mPoiBounds == null) {
            mPoiBounds = DoubleRect(
                DEFAULT_LONGITUDE, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_LATITUDE
            )
        }
        // Both flags are reset on every resume; onXUTLocationChanged recenters only while
        // mCallCenterFromMenu is true and then clears it.
        mBalloonViewAlreadyAdded = false
        mCallCenterFromMenu = false
        // Loads the wall overlay data if it is missing, then builds the adapter and both bounds
        // again; the adapter assigned to the list further down is the one this call creates.
        initWallOverlay()


        val height = ViewUtils.getHeightContentHeaderArea(requireActivity())
        val params = mapFragment!!.requireView().getLayoutParams()
        // Sizes the map view to the height returned by ViewUtils.getHeightContentHeaderArea, which
        // leaves the rest of the screen to the title and list.
        params.height = height
        mapFragment!!.requireView().layoutParams = params

        // Tabellentitel
        val textViewTitle = requireActivity().findViewById<View>(R.id.textTourTitle) as TextView
        // Custom tours show no title row; predefined tours show their own title.
        if (mTour!!.isIsCustomTour) {
            textViewTitle.visibility = View.GONE
        } else {
            textViewTitle.visibility = View.VISIBLE
            textViewTitle.text = mTour!!.title
        }


        mPoiListView = requireActivity().findViewById<View>(R.id.listEntries) as ListView
        // Enables long-press menus on the rows; onCreateContextMenu adds an entry only for custom
        // tours.
        registerForContextMenu(mPoiListView!!)


        // Adapter setzen
        if (!mTour!!.isIsCustomTour) {
            // A footer left from an earlier resume is removed when the tour is not custom, so the
            // "add POI" row only appears for custom tours.
            if (mPoiListView!!.footerViewsCount > 0) {
                mPoiListView!!.removeFooterView(mTourAddFooterView)
            }
        }
        // The footer count check keeps repeated resumes from adding a second footer. The footer is
        // added before the adapter is assigned, which older ListView versions require.
        if (mTour!!.isIsCustomTour && mPoiListView!!.footerViewsCount == 0) {
            val inflater = LayoutInflater.from(requireActivity())
            mTourAddFooterView =
                inflater.inflate(R.layout.layout_include_row_shared, null)
            val title =
                mTourAddFooterView!!.findViewById<View>(R.id.textSharedTitle) as TextView
            title.setText(R.string.keyTourDetailsAddPOI)
            val subTitle =
                mTourAddFooterView!!.findViewById<View>(R.id.textSharedSub) as TextView
            subTitle.visibility = View.GONE
            // The footer handles its own click and opens the POI picker; the picker's answer comes
            // back in onActivityResult.
            mTourAddFooterView?.setOnClickListener {
                onAddPoiToTour()
            }
            mPoiListView!!.addFooterView(
                mTourAddFooterView, null, true
            )

        }
        mPoiListView!!.adapter = mPoiListAdapter



        // The row's adapter id is passed on as the POI id. The row position travels along as the
        // POI's index in the tour, together with the tour id and the custom flag.
        mPoiListView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val intent = Intent(requireActivity(), PoiDetailActivity::class.java)
                intent.putExtra("INTENT_INTEGER_POI_ID", id.toInt())
                intent.putExtra("INTENT_INTEGER_TOUR_ID", mTour!!.tourId)
                intent.putExtra("INTENT_BOOLEAN_IS_CUSTOM_TOUR", mIsCustomTour)
                intent.putExtra("INTENT_INTEGER_POI_INDEX_IN_TOUR", position)
                startActivity(intent)
            }
        // Markers are rebuilt only when the map is already ready; otherwise onMapReady draws them
        // later.
        updateMapOverlaysFromList()
        centerToPois()
    }

    override fun onNavbarNavigateToLeft() {
    }

    override fun onNavbarNavigateToRight() {
    }

    override fun onNavbarCustomButton() {
        switchToListView()
    }

    override fun onPause() {
        if (mIsCustomTour == true) {
            // Only custom tours are saved. Any additions or deletions made on this screen are
            // persisted here, before the base class pauses.
            BerlinWall.getInstance().daoFactory.customTourDAO.saveTour(mTour)
        }
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is the request code used in onAddPoiToTour. A returned id of -1 adds nothing.
        if (requestCode == IntentKeys.INTENT_RESULT_POI_TO_ADD) {
            if (resultCode != Activity.RESULT_CANCELED) {
                // A result that is neither RESULT_CANCELED nor carrying data would fail on this
                // !!.
                val poiId = data!!.getIntExtra("INTENT_INTEGER_POI_ID", -1)
                if (poiId != -1) {
                    // The new POI is appended to the end of the tour, then the list, the markers,
                    // the bounds and the camera are refreshed in one step.
                    mTour!!.poiIdList.add(poiId)
                    updateAdapterFromTourPoiList()
                }
            }
        }
    }

    override fun onCreateContextMenu(
        menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Predefined tours get no menu entries, so long-pressing their rows shows no delete
        // option.
        if (mTour!!.isIsCustomTour) {
            menu.setHeaderTitle(getString(R.string.keyEdit))
            menu.add(0, MENU_ROW_DELETE, 0, getString(R.string.keyTableRowDelete))
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        super.onContextItemSelected(item)
        if (item.itemId == MENU_ROW_DELETE) {
            // The position indexes poiIdList directly, which only holds while the rows keep the
            // original tour order.
            val rowPosition = (item.menuInfo as AdapterView.AdapterContextMenuInfo).position
            if (mTour!!.isIsCustomTour) {
                mTour!!.poiIdList.removeAt(rowPosition)
                updateAdapterFromTourPoiList()
            }
            return true
        }
        return false
    }

    override fun onXUTLocationChanged(
        location: Location
    ) {
        if (mCallCenterFromMenu) {
            // The map is centred on the location held by XUTMapDataManager, not on the location
            // passed to this method.
            val l = XUTMapDataManager.getInstance().location
            centerMap(l)
            mCallCenterFromMenu = false
        }
        val poiDAO = BerlinWall.getInstance().daoFactory.poiDAO
        val currentLoc = XUTCoordinate(location)
        // Distances are written into the adapter's POI objects; invalidateViews redraws the
        // visible rows, and updateMarkerDistance copies the new text into the marker snippets.
        poiDAO.updatePoiDistances(currentLoc, mPoiListAdapter!!.items)
        mPoiListView!!.invalidateViews()
        updateMarkerDistance()
    }

    private fun setupMap() {
        map!!.uiSettings.isZoomControlsEnabled = true
        map!!.uiSettings.isMyLocationButtonEnabled = true

        // The my-location layer is turned on only when both the fine and the coarse location
        // permission are granted; otherwise the map works without it.
        if (ActivityCompat.checkSelfPermission(
                requireActivity().baseContext, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                requireActivity().baseContext, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            map!!.isMyLocationEnabled = true
        }

        // The tag read here is the POI id that updateMapOverlaysFromList stores on every marker.
        map!!.setOnInfoWindowClickListener { marker ->
            openPoiDetailActivity(marker.tag as Int)
        }

    }

    /**
     * Unlike a list click, this passes no tour id or index and marks the detail view as a hidden
     * tour.
     */
    private fun openPoiDetailActivity(poiId: Int) {
        val detailIntent = Intent(requireActivity(), PoiDetailActivity::class.java)
        detailIntent.putExtra("INTENT_INTEGER_POI_ID", poiId)
        detailIntent.putExtra("INTENT_BOOLEAN_IS_HIDDEN_TOUR", true)
        startActivity(detailIntent)
    }

    /**
     * Runs from onMapReady once the map exists. It asks the location manager for an update and, if
     * locating is enabled, centres on the manager's default coordinates (0.0 when there is no
     * manager). It then frames the tour's POIs with centerToPois.
     */
    private fun superOnCreate() {
        mMapDataManager = XUTMapDataManager.getInstance()
        if (mMapDataManager != null) {
            mMapDataManager!!.updateLocation()
        }

        if (XUTMapDataManager.isLocatingEnabled()) {
            var location = Location(LocationManager.NETWORK_PROVIDER)
            location.latitude = mMapDataManager?.defaultLatitude ?: 0.0
            location.longitude = mMapDataManager?.defaultLongitude ?: 0.0
            centerMap(location)
        }
        XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferences(
            requireActivity()
        )
        val location = Location("center")
        location.setLatitude(52.51627309503223)
        location.setLongitude(13.377675712108612)
        centerToPois()
    }

    private fun initViews() {
        toolbar = requireView().findViewById<View>(R.id.toolbar) as Toolbar
    }
    private fun setupToolbar() {
        CustomNavbarController.initWithActivityTitle(requireActivity())
        (activity as AppCompatActivity?)?.setSupportActionBar(toolbar)
        (activity as AppCompatActivity?)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (view?.findViewById<TextView>(R.id.toolbar_title))?.text = getString(R.string.keyTourDetailsTitle)
        (view?.findViewById<ImageView>(R.id.toolbar_home_btn))?.gone()

        setStatusBarColor(
            requireActivity(), statusBarColor = StatusBar.white, true
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initWallOverlay() {
        // The shared wall overlay data is read from KML only when it is missing or empty, so later
        // calls reuse what was loaded.
        if (BerlinWall.mGeoOverlays == null || BerlinWall.mGeoOverlays.isEmpty()) {
            BerlinWall.getInstance().readKMLData()
        }

        mPoiListAdapter = PoiListArrayAdapter(requireActivity(),
            mTour!!.poiList,
            PoiListArrayAdapter.eListSorting.eSortByOriginalOrder
        )

        mWallBounds = calculateWallBounds()
        mPoiBounds = mPoiListAdapter!!.calculatePoiBounds()

        if (mPoiBounds == null) {
            mPoiBounds = DoubleRect(
                DEFAULT_LONGITUDE, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_LATITUDE
            )
        }

    }

    /**
     * Sets the zoom from the zoom_level resource and then moves to the midpoint of the wall
     * bounds. With left 13.1 and right 13.7, lw is 0.6 and the centre longitude is 13.1 + 0.3 =
     * 13.4.
     */
    private fun centerToWall() {

        setZoom(resources.getInteger(R.integer.zoom_level).toFloat())

        // calculate center
        val locCenter = Location("centerLocation")
        val lw = mWallBounds!!.right - mWallBounds!!.left
        val lh = mWallBounds!!.bottom - mWallBounds!!.top
        locCenter.latitude = mWallBounds!!.top + lh / 2
        locCenter.longitude = mWallBounds!!.left + lw / 2
        centerMap(locCenter)
        updateMapOverlaysFromList()
    }

    /**
     * Picks a zoom from the size of the POI bounds and animates to their centre. Taking Z as the
     * zoom_level resource, bounds with lh 0.01 and lw 0.05 miss the single-point case, pass lh <
     * 0.0115 and lw < 0.0685, and get Z + 2. Bounds of zero size (one POI or the default fallback)
     * get Z - 1. Every remaining branch, from the lh < 0.0842 case on, also ends at Z - 1.
     */
    private fun centerToPois() {
        // calculate bound for all tour pois
        val locCenter = Location("centerLocation")
        val lw = mPoiBounds!!.right - mPoiBounds!!.left
        val lh = mPoiBounds!!.top - mPoiBounds!!.bottom
        var zoomLevel: Int
        if (mPoiListAdapter!!.containsOuterPoi()) {
            resources.getInteger(R.integer.zoom_level)
        } else {
            // This step starts a separate zoom animation; the zoom actually applied for the tour
            // comes from centerMapAndZoom at the end.
            setZoom((resources.getInteger(R.integer.zoom_level) - 2).toFloat())
        }


        if (lh == 0.0 && lw == 0.0) {
            // 1 poi
             zoomLevel = resources.getInteger(R.integer.zoom_level) - 1
        } else if (lh < 0.0115 && lw < 0.0685) {
             zoomLevel = resources.getInteger(R.integer.zoom_level) + 2
        } else if (lh < 0.0383 && lw < 0.1215) {
            zoomLevel = resources.getInteger(R.integer.zoom_level) + 1
        } else if (lh < 0.0842 && lw < 0.3222) {
            zoomLevel = resources.getInteger(R.integer.zoom_level) - 1
        } else if (lh < 0.18) {
            zoomLevel = resources.getInteger(R.integer.zoom_level) - 1
        } else {
             zoomLevel = resources.getInteger(R.integer.zoom_level) - 1
        }

        // update location
        locCenter.latitude = mPoiBounds!!.bottom + lh / 2
        locCenter.longitude = mPoiBounds!!.left + lw / 2
        centerMapAndZoom(locCenter, zoomLevel.toFloat())
    }

    /**
     * Moves only the target and keeps the current zoom; it does nothing while the map is not
     * ready.
     */
    override fun centerMap(location: Location) {
        map?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
    }

    override fun setZoom(zoomLevel: Float) {
        map?.let {
            it.getUiSettings().setZoomControlsEnabled(true)
            // The zoom animates over 5000 ms; centerMapAndZoom uses the default animation length
            // instead.
            it.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 5000, null)
        }
    }

    /**
     * Sets the target and the zoom in one camera position, so both change in a single animation.
     */
    protected fun centerMapAndZoom(location: Location, zoomLevel: Float) {
        map?.let {
            it.getUiSettings().setZoomControlsEnabled(true)

            val cameraPosition = CameraPosition.Builder().target(
                LatLng(location.latitude, location.longitude)
            ).zoom(zoomLevel).build()

            it.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    protected fun onAddPoiToTour() {
        val intent = Intent(requireActivity(), TourPickerActivity::class.java)
        intent.putExtra("INTENT_BOOLEAN_LIST_IS_TOUR_PICKER", true)
        intent.putExtra("INTENT_TOUR_PICKER_FOR_TOUR_ID", mTour!!.tourId)
        // The request code must match the one checked in onActivityResult, where the chosen POI id
        // is appended.
        startActivityForResult(intent, IntentKeys.INTENT_RESULT_POI_TO_ADD)
    }

    /**
     * The order matters: the adapter takes the tour's current POI list before the markers are
     * rebuilt from its items and before the bounds are recomputed. centerToPois then frames the
     * new set, using the default point when the tour is empty.
     */
    private fun updateAdapterFromTourPoiList() {
        mPoiListAdapter!!.updatePoiList(mTour!!.poiList)
        mPoiListAdapter!!.notifyDataSetChanged()
        updateMapOverlaysFromList()
        mPoiBounds = mPoiListAdapter!!.calculatePoiBounds()
        if (mPoiBounds == null) {
            mPoiBounds = DoubleRect(
                DEFAULT_LONGITUDE, DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_LATITUDE
            )
        }
        centerToPois()
    }

    private fun updateMapOverlaysFromList() {
        // Called from both onResume and onMapReady; whichever runs while the map is still null
        // skips drawing here.
        if (map == null) {
            return
        }

        // Remove all existing markers
        for (marker in mapMarkerList) {
            // All old markers are removed first, so repeated calls redraw the markers instead of
            // stacking duplicates.
            marker.remove()
        }
        mapMarkerList.clear()


        for (poi in mPoiListAdapter!!.items) {
            // Default icon for all other categories

            var poiTypeResource = R.drawable.poi_special_place

            // Only the first category picks the icon; POIs in any other category keep the
            // special-place icon.
            when (poi.firstCategory) {
                ECategories.ECategory.ECategoryHistorical -> poiTypeResource =
                    R.drawable.poi_historical_place

                ECategories.ECategory.ECategoryEscapes -> poiTypeResource = R.drawable.poi_escape
                ECategories.ECategory.ECategoryWallTraces -> poiTypeResource =
                    R.drawable.poi_wall_traces

                ECategories.ECategory.ECategoryExpositions -> poiTypeResource =
                    R.drawable.poi_memorial

                ECategories.ECategory.ECategoryBorder -> poiTypeResource =
                    R.drawable.poi_border_crossing
                else -> {}
            }


            // The 0.5/0.85 anchor puts the marker's reference point at the horizontal centre, 85%
            // down the icon.
            val markerOptions = MarkerOptions().icon(
                BitmapDescriptorFactory.fromResource(poiTypeResource)
            ).anchor(0.5f, 0.85f).position(
                LatLng(poi.location.latitude, poi.location.longitude)
            )

            val marker: Marker = map!!.addMarker(markerOptions)
            // StringUtils.abbreviate caps the text at 40 characters, counting the trailing
            // ellipsis. A distance text D and a description S give "D - S", and the description
            // alone is used when there is no distance.
            marker.title = StringUtils.abbreviate(poi.title, 40)
            marker.snippet =
                StringUtils.abbreviate(
                    (if (TextUtils.isEmpty(poi.formattedDistanceToUser)) "" else poi.formattedDistanceToUser + " - ") + poi.shortDescription,
                    40
                )
            marker.tag = poi.poiID
            mapMarkerList.add(marker)
        }
    }
    /**
     * Matches each marker to its POI by the id stored in the tag, checking every marker against
     * every POI. It rebuilds the snippet with the same formula used when the markers are created,
     * so the two must be changed together.
     */
    private fun updateMarkerDistance() {
        for (marker in mapMarkerList) {
            for (poi in mPoiListAdapter!!.items) {
                if (marker.tag as Int == poi.poiID) {
                    marker.snippet =
                        StringUtils.abbreviate(
                            (if (TextUtils.isEmpty(poi.formattedDistanceToUser)) "" else poi.formattedDistanceToUser + " - ") + poi.shortDescription,
                            40
                        )
                }
            }
        }
    }

    override fun onCenterTimerCalled() {
    }

    /**
     * Opens the tour picker with the appear and disappear transition animations.
     */
    fun switchToListView() {
        Log.i(LoggingTags.TAG_GUI, "Go to list view...")
        startActivity(Intent(requireActivity(), TourPickerActivity::class.java))
        requireActivity().overridePendingTransition(R.anim.animation_appear, R.anim.animation_disappear)
    }

    // Zeichnet die Mauer
    private fun addWallPolygon() {
        // Each colour key maps to a list of overlays; every kept overlay becomes one geodesic
        // polyline in its own colour, with its points joined in stored order.
        for (color in BerlinWall.mGeoOverlays.keys) {
            val geoOverlayArray = BerlinWall.mGeoOverlays[color]
            // skip overlays drawn in the translucent black colour
            for (overlay in geoOverlayArray!!.filter { it.mColor != 553648128 }) {
                val polylineOptions = PolylineOptions()
                polylineOptions.color(overlay.mColor)
                polylineOptions.geodesic(true)

                for (i in overlay.mPoints.indices) {
                    val item = overlay.mPoints[i]
                    polylineOptions.add(LatLng(item.latitude, item.longitude))
                }
                map!!.addPolyline(polylineOptions)
            }
        }
    }

    /**
     * Scans every point of every overlay for its extreme values. For the points (13.2, 52.4) and
     * (13.6, 52.6), given as longitude and latitude, the result is left 13.2, right 13.6, top 52.4
     * and bottom 52.6: top holds the smallest latitude. With no points at all, the starting values
     * are returned unchanged.
     */
    private fun calculateWallBounds(): DoubleRect {
        val wallBounds = DoubleRect(
            Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE
        )

        for (color in BerlinWall.mGeoOverlays.keys) {
            for (overlay in BerlinWall.mGeoOverlays[color]!!) {
                for (i in overlay.mPoints.indices) {
                    val item = overlay.mPoints[i]
                    if (item.longitude < wallBounds.left) {
                        wallBounds.left = item.longitude
                    }
                    if (item.longitude > wallBounds.right) {
                        wallBounds.right = item.longitude
                    }
                    if (item.latitude < wallBounds.top) {
                        wallBounds.top = item.latitude
                    }
                    if (item.latitude > wallBounds.bottom) {
                        wallBounds.bottom = item.latitude
                    }
                }
            }
        }
        return wallBounds
    }

    /**
     * SharedPreferences has no double type, so the value is stored as the long holding its raw
     * IEEE 754 bits; getDouble turns those bits back into the same double.
     */
    fun putDouble(
        edit: SharedPreferences.Editor, key: String, value: Double
    ): SharedPreferences.Editor {
        return edit.putLong(key, java.lang.Double.doubleToRawLongBits(value))
    }

    /**
     * The default is encoded the same way, so a missing key gives back defaultValue exactly.
     */
    fun getDouble(prefs: SharedPreferences, key: String, defaultValue: Double): Double {
        return java.lang.Double.longBitsToDouble(
            prefs.getLong(key, java.lang.Double.doubleToLongBits(defaultValue))
        )
    }

}
