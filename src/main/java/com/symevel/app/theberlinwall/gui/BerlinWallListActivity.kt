/*
 * A fragment lists points of interest, filtered by one category and sorted either by distance or
 * alphabetically. subscribeUi finds the views, creates the adapter and sets up the toolbar.
 * onResume depends on the list view, the adapter and the toolbar that subscribeUi set. Each
 * onResume reads the stored filter from temporary preferences, checks whether distances exist and
 * applies both to the adapter. The category dialog writes the same preference key, and the sort
 * menu toggles the adapter, so the choices meet in mCurrentCategory, mCanSortByDistance and
 * mListAdapter.
 */
package com.symevel.app.theberlinwall.gui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.symevel.android.core.extensions.gone
import com.symevel.app.theberlinwall.BerlinWall
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.PoiListArrayAdapter
import com.symevel.app.theberlinwall.gui.base.BaseFragment
import com.symevel.app.theberlinwall.model.vo.Poi
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.shared.CustomNavbarListener
import com.symevel.app.theberlinwall.shared.ECategories
import com.symevel.app.theberlinwall.shared.LoggingTags
import com.symevel.app.theberlinwall.updater.UpdateManager
import com.symevel.app.theberlinwall.utils.getNavController
import com.galletra.androidlib.utils.XUTSharedPreferencesHelper

/**
 * The Class BerlinWallListActivity displays a listview with all locations around the berlin wall.
 */
class BerlinWallListActivity : BaseFragment(), CustomNavbarListener, View.OnClickListener {

    /** The current category. */
    private lateinit var mCurrentCategory: ECategories.ECategory

    /** The list view. */
    private lateinit var mPoiListView: ListView

    /** The list adapter */
    private lateinit var mListAdapter: PoiListArrayAdapter

    /** true if we can sort by distance (the first poi has a distance to the user). */
    private var mCanSortByDistance = false

    /**
     * Set by initViews during subscribeUi, and dereferenced with !! in onResume, so subscribeUi
     * must have run first.
     */
    private var toolbar: Toolbar? = null


    /**
     * The layout must contain listEntries, box_filter, boxNoPois, textFilterResult, toolbar and
     * the empty view, because they are looked up below without null checks.
     */
    override fun getLayout(): Int = R.layout.layout_listview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the three options menu callbacks below are not invoked for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun subscribeUi() {
        super.subscribeUi()

        // Registers this fragment, so the map icon in the navbar calls onNavbarCustomButton and
        // then switchToMapView.
        CustomNavbarController.initCustomButton(requireActivity() as Activity, R.drawable.icon_map, this)


        mPoiListView = requireView().findViewById(R.id.listEntries)
        // A tap on the filter box reaches onClick, which opens the category dialog because its id
        // is not boxNoPois.
        requireView().findViewById<View>(R.id.box_filter).setOnClickListener(this)

        val listEmptyView = requireView().findViewById<View>(android.R.id.empty)
        mPoiListView.emptyView = listEmptyView

        // Create list adapter showing all categories, sorted by distance:
        mListAdapter = PoiListArrayAdapter(
            requireContext(),
            ECategories.ECategory.ECategoryAll,
            PoiListArrayAdapter.eListSorting.eSortByDistance
        )
        // These initial settings (all categories, distance order) only last until onResume applies
        // the stored filter and the sort it can support.
        mPoiListView.adapter = mListAdapter
        requireView().findViewById<RelativeLayout>(R.id.boxNoPois).setOnClickListener(this)
        // initViews must run before setupToolbar, because setupToolbar hands the toolbar to
        // setSupportActionBar.
        initViews()
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()

        // Creates the helper singleton when needed, so the later getInstanceIfExisting calls here
        // and in showDialog find an instance.
        XUTSharedPreferencesHelper.getInstanceAndInitWhenNeeded(SplashActivity::class.java.getPackage()!!.name)

        toolbar!!.title = getString(R.string.keySectionTitleMapList)
        CustomNavbarController.updateTitleText(requireActivity() as Activity)

        // Falls back to ECategoryAll's integer when nothing is stored. showDialog writes the same
        // key, so a chosen filter survives leaving and returning.
        mCurrentCategory = ECategories.ECategory.fromInteger(
            XUTSharedPreferencesHelper.getInstanceIfExisting().getAppTempPreferences(requireContext()).getInt(
                "PREFERENCE_INT_FILTER",
                ECategories.ECategory.getIntegerValue(ECategories.ECategory.ECategoryAll)
            )
        )
        CustomNavbarController.setCustomButtonVisibility(requireActivity() as Activity, true)


        val allPois = BerlinWall.getInstance().getDAOFactory()
            .getPoiDAO().getAllPoisWithLocation()
        // Only the first poi is checked. An empty list disables distance sorting, and so does a
        // first poi without a distance.
        mCanSortByDistance = allPois.isNotEmpty() && (allPois[0] as Poi).isDistanceToUserAvailable()
        val sorting: PoiListArrayAdapter.eListSorting

        // The order is recomputed on every resume, which replaces any order chosen from the menu
        // before the pause.
        sorting = if (mCanSortByDistance) PoiListArrayAdapter.eListSorting.eSortByDistance
        else PoiListArrayAdapter.eListSorting.eSortAlphabetical

        // This must come after mCurrentCategory is assigned, because the label is derived from it.
        updateFilterTitle()

        // set the correct data (filtered and/or sorted) for the adapter
        mListAdapter.setActiveCategory(mCurrentCategory)
        mListAdapter.setSorting(sorting)

        // Register list view content click listener:
        mPoiListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            startActivity(Intent(requireContext(), PoiDetailActivity::class.java).apply {
                putExtra(
                    "INTENT_INTEGER_POI_ID",
                    id.toInt()
                )
                putExtra(
                    "INTENT_INTEGER_SELECTED_CATEGORY",
                    ECategories.ECategory.getIntegerValue(mCurrentCategory)
                )
                putExtra(
                    "INTENT_BOOLEAN_IS_HIDDEN_TOUR",
                    true
                )

            })

        }

        // Clears the start-map-first flag once the list has been shown. Any exception from the
        // helper or the commit is swallowed, so resuming continues.
        try {
            // after first start inactivate flag:
            val sharedPreferencesEditor = XUTSharedPreferencesHelper
                .getInstanceIfExisting().getAppTempPreferencesEditor(requireContext())
            sharedPreferencesEditor.putBoolean(
                "PREFERENCE_BOOLEAN_START_MAP_FIRST",
                false
            )
            sharedPreferencesEditor.commit()
        } catch (e: Throwable) {
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_wall_list, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val sortElement = menu.findItem(R.id.option_sort)
        // The sort item stays visible but cannot be tapped when no distances exist.
        sortElement.isEnabled = mCanSortByDistance

        // The title names the order a tap switches to. For example, a list sorted by distance
        // offers "sort by alphabet".
        if (mListAdapter.isSortedByDistance && mCanSortByDistance) {
            sortElement.setTitle(R.string.keyMenuSortByAlphabet)
            sortElement.setIcon(android.R.drawable.ic_menu_sort_alphabetically)
        } else {
            sortElement.setTitle(R.string.keyMenuSortByDistance)
            sortElement.setIcon(android.R.drawable.ic_menu_sort_by_size)
        }

        menu.findItem(R.id.option_switchFromListToMap).isVisible = true

        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.option_filter -> {
                showDialog()
            }
            R.id.option_sort -> {
                // Toggling happens only when distances exist, so an alphabetical-only list never
                // switches to distance order.
                if (mCanSortByDistance) mListAdapter.toggleSorting()
                // onPrepareOptionsMenu names the other order again
                requireActivity().invalidateOptionsMenu()
            }
            R.id.option_switchFromListToMap -> {
                // Show map:
                switchToMapView()
            }
        }
        // Handled items are still passed to super, and its result is returned.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Shows the dialog for the category selection.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder
            .setTitle(R.string.keyCategorySelection)
            .setItems(
                R.array.array_categories
            ) { dialog, which ->
                // The 'which' argument contains the index position
                // of the selected item
                val selectedCategoryInteger = which + 1
                // save filter:
                val sharedPreferencesEditor = XUTSharedPreferencesHelper
                    .getInstanceIfExisting().getAppTempPreferencesEditor(requireContext())
                sharedPreferencesEditor.putInt(
                    "PREFERENCE_INT_FILTER",
                    selectedCategoryInteger
                )
                // The filter is committed before the adapter changes, so the next onResume
                // restores the same category.
                sharedPreferencesEditor.commit()
                mCurrentCategory = ECategories.ECategory.fromInteger(selectedCategoryInteger)
                // Only the category changes here. The adapter keeps its current sort order.
                mListAdapter.setActiveCategory(mCurrentCategory)

                updateFilterTitle()
            }
        builder.create().show()
    }


    /** Updates the filter title text view */
    private fun updateFilterTitle() {
        val filterCategoriesLabels = resources.getStringArray(R.array.array_categories)


        // Maps the category integer back to its label. For example, integer 3 selects
        // array_categories[2], which is the same entry the dialog listed third.
        val selectedFilterString = filterCategoriesLabels[ECategories.ECategory.getIntegerValue(mCurrentCategory) - 1]

        // set text to filter text view:
        (requireView().findViewById<View>(R.id.textFilterResult) as TextView).text = selectedFilterString
    }


    override fun onNavbarCustomButton() {
        switchToMapView()
    }

    /**
     * The navbar's left and right navigation do nothing on this screen.
     */
    override fun onNavbarNavigateToLeft() {}
    override fun onNavbarNavigateToRight() {}

    /**
     * Click on the "no pois" box looks for updates, any other click opens the filter dialog.
     *
     * @param view
     * the view
     */
    override fun onClick(view: View) {
        if (view.id == R.id.boxNoPois) {
            // Returning here keeps the filter dialog from opening after an update search is
            // requested.
            UpdateManager.getInstance().startLookingForUpdates(UpdateManager.UpdateCause.UpdateCauseUser)
            return
        }
        showDialog()
    }


    /**
     * To map view: switching from list view to map view.
     */
    fun switchToMapView() {
        Log.i(LoggingTags.TAG_GUI, "Go to map view...")
        // Pops the navigation back stack to whatever destination precedes the list, instead of
        // navigating to a map destination directly.
        getNavController().popBackStack()
    }


    private fun initViews() {
        toolbar = requireView().findViewById(R.id.toolbar)
    }

    private fun setupToolbar() {
        CustomNavbarController.initWithActivityTitle(requireActivity() as Activity)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        CustomNavbarController.updateProgressIndicatorFromSettings(
            requireActivity() as Activity,
            requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar)
        )

        // set back button visible
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        requireView().findViewById<TextView?>(R.id.toolbar_title)?.text = getString(R.string.keySectionTitleMapList)
        // The custom home button is hidden because the action bar's up arrow is shown instead.
        requireView().findViewById<ImageView?>(R.id.toolbar_home_btn)?.gone()
    }

    companion object {

        private const val DIALOG_CHOOSE_FILTER = 11
    }
}
