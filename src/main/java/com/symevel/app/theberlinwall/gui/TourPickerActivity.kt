/*
 * Lets the user pick a point of interest for a custom tour and hands the chosen POI id back to the
 * calling screen as an activity result. onCreate builds the list view, its adapter and the click
 * targets once. Each onResume reloads the tour's POI ids from the intent, resets the category to
 * all, decides whether distance sorting is possible and pushes filter, category and sorting into
 * the adapter. The options menu and the category dialog then change the adapter's category or
 * sorting in place, and updateFilterTitle keeps the filter bar text in step with mCurrentCategory.
 */
package com.symevel.app.theberlinwall.gui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.symevel.android.core.extensions.gone
import com.symevel.app.theberlinwall.BerlinWall
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.PoiListArrayAdapter
import com.symevel.app.theberlinwall.gui.base.BaseActivity
import com.symevel.app.theberlinwall.model.vo.Poi
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.shared.CustomNavbarListener
import com.symevel.app.theberlinwall.shared.ECategories
import com.symevel.app.theberlinwall.shared.LoggingTags
import com.symevel.app.theberlinwall.updater.BerlinWallUpdateChangedListener
import com.symevel.app.theberlinwall.updater.UpdateManager
import com.symevel.app.theberlinwall.utils.StatusBar
import com.symevel.app.theberlinwall.utils.setStatusBarColor
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper

/**
 * Acts as its own navbar listener and click listener, so the filter box and the no-POI box both
 * route into onClick.
 */
class TourPickerActivity : BaseActivity(), CustomNavbarListener, View.OnClickListener {

    private var toolbar: Toolbar? = null

    private var mListAdapter: PoiListArrayAdapter? = null
    private var mPoiListView: ListView? = null
    /**
     * Set to ECategoryAll on every resume and by the category dialog; updateFilterTitle turns it
     * into an index into the category name array.
     */
    private var mCurrentCategory: ECategories.ECategory? = null
    /**
     * POI ids of the tour named by the intent, reloaded on every resume and handed to the adapter
     * as its filter list; elements may be null.
     */
    private var pickerTourPoiList: List<Int?>? = null
    /**
     * True only when at least one located POI exists and the first of them knows its distance to
     * the user; it enables the sort item and guards the sort toggle.
     */
    private var mCanSortByDistance = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_listview)
        // Initialize custom Navbar.
        CustomNavbarController.initCustomButton(this, R.drawable.icon_map, this)
        setStatusBarColor(this, StatusBar.transparent, true)

        mPoiListView = findViewById<View>(R.id.listEntries) as ListView

        val mBoxFilter = findViewById<View>(R.id.box_filter)
        mBoxFilter.setOnClickListener(this)

        // ************************** Empty view ************************** //
        // Shown by the list view while it has no entries.
        val emptyView = findViewById<View>(android.R.id.empty)
        mPoiListView!!.setEmptyView(emptyView)
        // The adapter starts with all categories and distance sorting; onResume sets category,
        // filter and the real sorting before the list is shown.
        mListAdapter = PoiListArrayAdapter(this, ECategories.ECategory.ECategoryAll, PoiListArrayAdapter.eListSorting.eSortByDistance)
        mPoiListView!!.adapter = mListAdapter

        // Box shown when there are no POIs; tapping it starts an update check.
        val filterBar = findViewById<RelativeLayout>(R.id.boxNoPois)
        filterBar.setOnClickListener(this)

        // initViews must run first because setupToolbar hands the toolbar field to
        // setSupportActionBar, and onResume later dereferences it with !!.
        initViews()
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()

        // Registers this screen as the context for update notifications; onPause clears it again,
        // so the two calls must stay paired.
        BerlinWallUpdateChangedListener.getInstance().setCurrentContext(this)

        // Apply saved preferences.
        XUTSharedPreferencesHelper.getInstanceAndInitWhenNeeded(
            SplashActivity::class.java.getPackage()!!.name
        )

        if (intent != null) {
            // Without the extra, getIntExtra falls back to 0 and that tour id is looked up.
            val extraTourId = intent.getIntExtra("INTENT_TOUR_PICKER_FOR_TOUR_ID", 0)
            val customTour = BerlinWall.getInstance().daoFactory.customTourDAO.getTourAt(true, extraTourId)
            pickerTourPoiList = customTour.getPoiIdList()
        }

        // Initialize toolbar after creation and resume of activity.
        toolbar!!.title = getString(R.string.keyTourDetailsAddPOI)
        CustomNavbarController.updateTitleText(this, R.string.keyTourDetailsAddPOI)

        // Reset control variables.
        mCurrentCategory = ECategories.ECategory.ECategoryAll
        // Setup custom navbar.
        CustomNavbarController.setCustomButtonVisibility(this, false)

        // Check if distance can be used as sorting option.
        val allPois = BerlinWall.getInstance().daoFactory.poiDAO.getAllPoisWithLocation()
        // Only the first POI is checked; an empty list gives false, alphabetical sorting and a
        // disabled sort item.
        mCanSortByDistance = allPois.isNotEmpty() && (allPois[0] as Poi).isDistanceToUserAvailable

        // Setup sorting criteria.
        val sorting: PoiListArrayAdapter.eListSorting

        if (mCanSortByDistance) {
            sorting = PoiListArrayAdapter.eListSorting.eSortByDistance
        } else {
            sorting = PoiListArrayAdapter.eListSorting.eSortAlphabetical
        }

        // Must follow the category reset above, because the title is read from mCurrentCategory.
        updateFilterTitle()
        // Filter list, category and sorting are pushed again on every resume, so returning to this
        // screen restarts with all categories.
        mListAdapter!!.setFilterPoiList(pickerTourPoiList)
        mListAdapter!!.setActiveCategory(mCurrentCategory)
        mListAdapter!!.setSorting(
            sorting
        )
        // The row id, not the position, is returned as the POI id, so the adapter's item ids must
        // be POI ids. The component set on the intent is not started; setResult only delivers the
        // intent with its extra to whoever started this activity.
        mPoiListView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

            val intent = Intent(
                this@TourPickerActivity,
                BerlinWallMapFragment::class.java
            )
            // Pass poi id with intent as integer.
            intent.putExtra(
                "INTENT_INTEGER_POI_ID",
                id.toInt()
            )
            // Return and redirect to given map fragment.
            setResult(RESULT_OK, intent)
            // Perform finishing.
            finish()
        }
    }

    override fun onPause() {
        // Clears the context registered in onResume before the superclass pause runs.
        BerlinWallUpdateChangedListener.getInstance().resetCurrentContext()
        super.onPause()
    }

    // ******************************** Options menu ******************************** //
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate menu.
        menuInflater.inflate(R.menu.menu_wall_list, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Get sorting option to change icon.
        val sortOption = menu.findItem(R.id.option_sort)

        // Activate sorting menu item at toolbar only if possible.
        sortOption.isEnabled = mCanSortByDistance

        // Title and icon name the other sort order: when sorted by distance the item offers
        // alphabetical, otherwise it offers distance.
        if (mListAdapter!!.isSortedByDistance && mCanSortByDistance) {
            sortOption.setTitle(R.string.keyMenuSortByAlphabet)
            sortOption.setIcon(android.R.drawable.ic_menu_sort_alphabetically)
        } else {
            sortOption.setTitle(R.string.keyMenuSortByDistance)
            sortOption.setIcon(android.R.drawable.ic_menu_sort_by_size)
        }

        // The list-to-map switch item is hidden on this screen.
        val itemSwitchView = menu.findItem(R.id.option_switchFromListToMap)
        itemSwitchView.isVisible = false

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection.
        when (item.itemId) {
            // The up arrow enabled in setupToolbar leaves with the same transition as the back
            // button.
            android.R.id.home -> onBackPressed()
            R.id.option_filter -> {
                // Show dialog.
                showDialog()
            }

            // Toggling is ignored when distance is unavailable, matching the disabled item;
            // invalidateOptionsMenu reruns onPrepareOptionsMenu so title and icon follow the new
            // order.
            R.id.option_sort ->                 // Switch sorting..
                if (mCanSortByDistance) {
                    mListAdapter!!.toggleSorting()
                    invalidateOptionsMenu()
                }

            R.id.option_switchFromListToMap -> {
                // Call click event handle for switch.
                switchToMapView()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Show category filter dialog.
     */
    private fun showDialog() {
        // Build dialog.
        val dialogBuilder = AlertDialog.Builder(this)
        // Set title.
        dialogBuilder.setTitle(R.string.keyCategorySelection)
            // Attach list.
            .setItems(R.array.array_categories) { dialog, which -> // Store changed category.
                // Note: ECategory starts at 1!
                mCurrentCategory = ECategories.ECategory.fromInteger(which + 1)
                // Change filter.
                mListAdapter!!.setActiveCategory(mCurrentCategory)
                // Update list title.
                updateFilterTitle()
            }
        // Show dialog.
        dialogBuilder.create().show()
    }

    /**
     * Goes back with a transition animation.
     */
    override fun onBackPressed() {
        // The superclass finishes the activity first; overridePendingTransition then replaces the
        // default exit animation.
        super.onBackPressed()

        overridePendingTransition(R.anim.animation_appear, R.anim.animation_disappear)
    }

    private fun initViews() {
        // Nullable cast, so a layout without this view leaves the field null.
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
    }

    private fun setupToolbar() {
        // Setup custom navbar.
        CustomNavbarController.initWithActivityTitle(this)
        // Setup toolbar.
        setSupportActionBar(toolbar)

        // Set up the toolbar.
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        // The title and home views are optional; each is only touched when the layout contains it.
        if (toolbarTitle != null) {
            toolbarTitle.text = getString(R.string.keyTourDetailsAddPOI)
        }

        val homeButton = findViewById<ImageView>(R.id.toolbar_home_btn)
        if (homeButton != null) {
            homeButton.gone()
        }
    }

    /**
     * Update filter title.
     */
    private fun updateFilterTitle() {
        // Get category names.
        val names = resources.getStringArray(R.array.array_categories)
        // Get current index.
        val index = ECategories.ECategory.getIntegerValue(mCurrentCategory) - 1;
        // Build title text.
        val title = names[index]
        // Get title view.
        val tbTitle = findViewById<View>(R.id.textFilterResult) as TextView
        // Set new title text.
        tbTitle.text = title
    }

    /**
     * The navbar's custom button, given the map icon in onCreate, leads back to the map.
     */
    override fun onNavbarCustomButton() {
        switchToMapView()
    }

    override fun onClick(view: View) {
        // Only the no-POI box is matched by id; any other clicked view, such as the filter box,
        // opens the category dialog.
        if (view.getId() == R.id.boxNoPois) {
            // Start update checking due to user action.
            UpdateManager.getInstance()
                .startLookingForUpdates(UpdateManager.UpdateCause.UpdateCauseUser)
        } else {
            // Show filter dialog.
            showDialog()
        }
    }

    /**
     * Returns to the map view by going back.
     */
    fun switchToMapView() {
        Log.i(LoggingTags.TAG_GUI, "Go to map view...")

        // Leaving this way sets no result, so the caller receives RESULT_CANCELED.
        onBackPressed()
    }

    /**
     * Left and right navbar navigation do nothing on this screen.
     */
    override fun onNavbarNavigateToLeft() {
    }

    override fun onNavbarNavigateToRight() {
    }

    companion object {
        private const val DIALOG_CHOOSE_FILTER = 11
    }
}
