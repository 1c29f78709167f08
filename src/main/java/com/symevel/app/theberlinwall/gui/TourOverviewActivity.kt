/*
 * Shows the tour list as an always-expanded ExpandableListView. A header row toggles a background
 * discovery-mode service, and a footer row opens the tour editor for a new custom tour.
 * subscribeUi builds the list, header, footer and adapter once. onResume then reloads the adapter,
 * reruns the map data manager's service checks and syncs the checkbox with whether the service is
 * running. A discovery toggle goes through a confirm dialog, a location permission check or
 * request, onRequestPermissionsResult and startDiscoveryMode, which starts the service only if
 * locating is available.
 */
package com.symevel.app.theberlinwall.gui

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.symevel.android.core.extensions.onClick
import com.symevel.app.theberlinwall.BerlinWall
import com.symevel.app.theberlinwall.MainActivity
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.TourOverviewListAdapter
import com.symevel.app.theberlinwall.gui.base.BaseFragment
import com.symevel.app.theberlinwall.model.vo.Tour
import com.symevel.app.theberlinwall.service.DiscoveryModeService
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.shared.LoggingTags
import com.symevel.app.theberlinwall.utils.getNavController
import com.galletra.androidlib.location.XUTMapActivity
import com.galletra.androidlib.location.XUTMapDataManager
import com.galletra.androidlib.utils.XUTVarLogger

/**
 * The fragment is its own child-click listener, and its context menu is registered on the list
 * view in subscribeUi.
 */
class TourOverviewActivity : BaseFragment(), ExpandableListView.OnChildClickListener {
    override fun getLayout(): Int
        {
            return R.layout.layout_expandable_list
        }
    /**
     * Null until subscribeUi runs; later members assert it with !!, so they throw if called before
     * then.
     */
    var listView: ExpandableListView? = null
    protected var mToggleCheckBox: CheckBox? = null
    private var mAdapter: TourOverviewListAdapter? = null
    private var toolbar: Toolbar? = null
    /**
     * Kept so that a second tap on the discovery row, while the confirm dialog is still showing,
     * does not open another one.
     */
    protected var mStartDiscoveryDialog: AlertDialog? = null


    /**
     * Requires the fragment's view to exist already, since view!! throws otherwise.
     */
    override fun subscribeUi() {
        super.subscribeUi()

        CustomNavbarController.initWithActivityTitle(requireActivity())

        listView = view!!.findViewById<View>(R.id.listExp) as ExpandableListView
        listView!!.run {
            setOnChildClickListener(this@TourOverviewActivity)
            registerForContextMenu(this)
        }

        val layoutInflater = LayoutInflater.from(requireContext())
        //add discovery mode to header
        val headerDiscoveryModeLayout: View = layoutInflater.inflate(R.layout.layout_include_row_discovery, null)
        headerDiscoveryModeLayout.setOnClickListener(DiscoveryOnClickListener())

        // The whole row and its checkbox both route to onDiscoveryModeClicked. A tap on the
        // checkbox itself flips its checked state first, and the dialog's cancel paths or
        // startDiscoveryMode then overwrite that state.
        mToggleCheckBox = headerDiscoveryModeLayout.findViewById<View>(R.id.checkBoxDiscovery) as CheckBox
        mToggleCheckBox!!.setOnClickListener(DiscoveryOnClickListener())

        // Header and footer are added before setAdapter below, the order older Android list views
        // require; isSelectable true lets the row take clicks.
        listView!!.addHeaderView(headerDiscoveryModeLayout, null, true)

        val footerNewCustomTourLayout: View = layoutInflater.inflate(R.layout.layout_include_row_shared, null)
        val textTitle: TextView = footerNewCustomTourLayout.findViewById(R.id.textSharedTitle)
        textTitle.setText(R.string.keyAddCustomTour)
        val textSub: TextView = footerNewCustomTourLayout.findViewById(R.id.textSharedSub)
        textSub.setVisibility(View.GONE)
        // Opens the details screen in custom mode with no tourId, unlike a child tap, which also
        // sends the tour's id.
        footerNewCustomTourLayout.setOnClickListener { onCreateNewTour() }
        listView!!.addFooterView(footerNewCustomTourLayout, null, true)

        mAdapter = TourOverviewListAdapter(this)
        listView!!.setAdapter(mAdapter)
        // keep all groups expanded
        listView!!.setOnGroupCollapseListener(
            ExpandableListView.OnGroupCollapseListener { listView!!.expandGroup(it) })

        // initViews reads the toolbar from the same view, so it also depends on the view being
        // created.
        initViews()
        
    }

    override fun onResume() {
        super.onResume()

        //update tour list adapter
        mAdapter!!.notifyDataSetInvalidated()


        //expand all groups
        for (groupIndex in 0 until mAdapter!!.groupCount)
            // Expands each index from 0 to groupCount-1; with two groups that is indices 0 and 1,
            // and an empty adapter expands nothing.
            listView!!.expandGroup(groupIndex)

        mAdapter!!.notifyDataSetChanged()


        //update connectivity status
        val mapDataManager = XUTMapDataManager.getInstance()
        //reset connectivity check status
        mapDataManager.resetConnectivityChecks()
        // Runs after the reset, so each resume repeats the service checks from a cleared status.
        mapDataManager.checkServices()

        //update discovery mode
        mToggleCheckBox!!.isChecked = isDiscoveryModeServiceRunning
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onChildClick(
        parent: ExpandableListView,
        v: View,
        groupPosition: Int,
        childPosition: Int,
        id: Long,
    ): Boolean {
        // BaseExpandableListAdapter.getChild returns Any?, and the cast throws if the row does not
        // hold a Tour.
        val tour = mAdapter!!.getChild(groupPosition, childPosition) as Tour
        // Group position 1 is sent as the custom flag. For example, group 1, child 2 sends
        // mIsCustomTour=true with that tour's id, while any other group sends false.
        getNavController().navigate(
            R.id.tourDetailsFragment, bundleOf(
                "mIsCustomTour" to (groupPosition == 1),
                "tourId" to tour.getTourId()
            )
        )
        // Returning true marks the click as handled.
        return true
    }

    /**
     * Only a custom tour row gets the menu, with its delete item.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // The cast holds because the menu is registered only on the expandable list view, which
        // supplies ExpandableListContextMenuInfo.
        val position = (menuInfo as ExpandableListView.ExpandableListContextMenuInfo).packedPosition
        // Group rows fail the child-type test, so long-pressing them adds no items.
        if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD &&
            ExpandableListView.getPackedPositionGroup(position) == TourOverviewListAdapter.GROUP_INDEX_CUSTOM_TOURS
        ) {
            menu.setHeaderTitle(getString(R.string.keyEdit))
            menu.add(0, MENU_ROW_DELETE, 0, getString(R.string.keyTableRowDelete))
        }
    }

    /**
     * Deletes the chosen custom tour and reloads the lists.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // MENU_ROW_DELETE is the only item added in onCreateContextMenu; other ids go to the
        // superclass.
        if (item.itemId == MENU_ROW_DELETE) {
            val position = (item.menuInfo as ExpandableListView.ExpandableListContextMenuInfo).packedPosition
            val tour = mAdapter!!.getChild(
                ExpandableListView.getPackedPositionGroup(position),
                ExpandableListView.getPackedPositionChild(position)
            ) as Tour
            // Removes the tour from storage by the id read from the row, before the adapter
            // refresh below.
            BerlinWall.getInstance().daoFactory.customTourDAO.removeCustomTourWithId(tour.tourId)
            // The list counts its rows before the adapter reloads; changed makes it count again.
            mAdapter!!.notifyDataSetInvalidated()
            mAdapter!!.notifyDataSetChanged()
            return true
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Fragment.requestPermissions in requestPermission routes its result here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both denial branches end in showDeniedForPermission, since showNeverAskForPermision only
        // forwards to it.
        when (requestCode) {
            // The code matches the one passed in requestPermission. Only grantResults[0], the
            // fine-location result, is checked. An empty result, as from an interrupted request,
            // counts as a denial.
            XUTMapActivity.MY_PERMISSIONS_LOCATION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //start service
                startDiscoveryMode()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                //if "never ask again" not selected
                showDeniedForPermission()
            } else {
                //if "never ask again" is selected
                showNeverAskForPermision()
            }
        }
    }

    private fun initViews() {
        // The cast throws if the layout has no Toolbar with this id.
        toolbar = view!!.findViewById<View>(R.id.toolbar) as Toolbar
        setupToolbar()
        view!!.findViewById<ImageView>(R.id.toolbar_home_btn)?.onClick {
            (activity as MainActivity?)?.navigateToMain()
        }
    }

    /**
     * The !! cast requires the host activity to be an AppCompatActivity before the toolbar can
     * become its action bar.
     */
    private fun setupToolbar() {
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        view!!.findViewById<TextView?>(R.id.toolbar_title)?.apply {
            text = getString(R.string.keySectionTitleTours)
        }
        // Shows or hides the toolbar progress bar according to the stored settings.
        CustomNavbarController.updateProgressIndicatorFromSettings(
            requireActivity(),
            view!!.findViewById<ProgressBar>(R.id.toolbar_progress_bar)
        )
        view!!.findViewById<ImageView>(R.id.toolbar_home_btn)?.onClick {
            // Pops back to splashInteractionFragment; inclusive false keeps that destination on
            // the stack.
            getNavController().popBackStack(R.id.splashInteractionFragment , false);
        }
    }



    /**
     * Needs listView to be set by subscribeUi. onContentChanged runs only once the adapter exists,
     * while the list is invalidated either way.
     */
    fun updateUiOnInvalidate() {
        if (mAdapter != null) {
            XUTVarLogger.dumpToLogCat(LoggingTags.TAG_TEMP, "@Ice-Cream-Sandwich-Hack")
            requireActivity().onContentChanged()
        }
        listView!!.invalidate()
    }

    private inner class DiscoveryOnClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            onDiscoveryModeClicked()
        }
    }

    /**
     * When the service is running, a click stops it at once with no dialog; otherwise the user
     * must confirm first.
     */
    protected fun onDiscoveryModeClicked() {
        if (this.isDiscoveryModeServiceRunning) {
            //stop service
            requireActivity().stopService(Intent(requireContext(), DiscoveryModeService::class.java))
            mToggleCheckBox!!.isChecked = false
            return
        }
        // Builds a fresh dialog only when none exists or the previous one has been dismissed.
        if (this.mStartDiscoveryDialog == null || !this.mStartDiscoveryDialog!!.isShowing) {
            // prepare alert dialog
            val alertDialogBuilder = AlertDialog.Builder(requireContext())
            alertDialogBuilder.setTitle(R.string.keyDiscoveryMode)
            alertDialogBuilder.setMessage(R.string.keyDiscoveryModeInfo)
            // OK starts the service straight away when both location permissions are held;
            // otherwise it requests them and continues in onRequestPermissionsResult.
            alertDialogBuilder.setPositiveButton(
                R.string.keyOK
            ) { dialog, which ->
                if (checkLocationPermission()) {
                    // start discovery mode service if existing access

                    startDiscoveryMode()
                } else {
                    // ask for location permission
                    askLocationPermission()
                }
            }
            alertDialogBuilder.setNegativeButton(
                R.string.keyCancel
            ) { dialog, which -> mToggleCheckBox!!.isChecked = false }
            // Dismissing by back or an outside touch unchecks the box, just as Cancel does.
            alertDialogBuilder.setOnCancelListener { mToggleCheckBox!!.isChecked = false }
            // show dialog
            mStartDiscoveryDialog = alertDialogBuilder.show()
        }
    }

    /**
     * Both fine and coarse must be granted, so holding only coarse returns false.
     */
    private fun checkLocationPermission(): Boolean {
        val fineLocation = ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

        return (fineLocation
                &&
                ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * When a rationale applies to both permissions, this goes through showRationaleForPermission,
     * which only calls requestPermission, so either branch ends in the same request.
     */
    private fun askLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) &&
            ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            showRationaleForPermission()
        } else {
            // permission has not been granted yet. Request it directly.
            requestPermission()
        }
    }

    /**
     * Asks for both permissions in one request under MY_PERMISSIONS_LOCATION, the code
     * onRequestPermissionsResult matches on.
     */
    private fun requestPermission() {
        requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), XUTMapActivity.MY_PERMISSIONS_LOCATION
        )
    }

    private fun showRationaleForPermission() {
        // request permission
        requestPermission()
    }

    fun showNeverAskForPermision() {
        showDeniedForPermission()
    }

    private fun startDiscoveryMode() {
        // check service availability
        val xutMapDataManager = XUTMapDataManager.getInstance()
        // bool records whether the service was started and becomes the checkbox state.
        val bool: Boolean = if (!xutMapDataManager.isLocatingServiceAvailable) {
            // check if location error messages are enabled
            if (xutMapDataManager.isLocatingServiceWarningsEnabled) {
                // show requester dialog
                if (mAlertDialog != null) {
                    // mAlertDialog lives in the companion object and is shared by every instance
                    // of this fragment, so a requester still showing from any instance blocks a
                    // new one.
                    if (!mAlertDialog!!.isShowing)
                        mAlertDialog = xutMapDataManager.showRequesterToConfigLocatingService(requireContext())
                } else
                    mAlertDialog = xutMapDataManager.showRequesterToConfigLocatingService(requireContext())
            }
            // Unavailable locating yields false even with warnings off, so the service stays
            // stopped and the box unchecked.
            false
        } else {
            // start discovery mode service if existing access
            requireActivity().startService(Intent(requireContext(), DiscoveryModeService::class.java))
            true
        }

        //update checkbox state
        mToggleCheckBox!!.isChecked = bool
    }

    private fun onCreateNewTour() {
        getNavController().navigate(R.id.tourDetailsFragment, bundleOf("mIsCustomTour" to true))
    }

    /**
     * Computed on every read by scanning the running services, with no cached value.
     */
    protected val isDiscoveryModeServiceRunning: Boolean
        get() {
            val activityManager = requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE asks for as many running services as the system will report.
            for (serviceInfo in activityManager.getRunningServices(Int.MAX_VALUE)) {
                // Matches on the full class name as a string, so it must change if
                // DiscoveryModeService is moved or renamed.
                if ("com.symevel.app.theberlinwall.service.DiscoveryModeService" == serviceInfo.service.getClassName()) {
                    return true
                }
            }
            return false
        }

    fun showDeniedForPermission() {}

    companion object {
        /**
         * Menu item id added in onCreateContextMenu and checked in onContextItemSelected.
         */
        private const val MENU_ROW_DELETE = 1

        protected var mAlertDialog: AlertDialog? = null
    }
}
