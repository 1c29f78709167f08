/*
 * Shows the chronicle as a list of points of interest read once from the POI data access object,
 * with a header and footer that are not selectable and a view for the empty state. subscribeUi
 * builds the list and wires the clicks, then sets up the toolbar, and each lookup goes through
 * requireView, so the fragment's view must already exist. Tapping a row starts PoiDetailActivity
 * with that row's id. Tapping the footer asks before opening the chronicle website, and tapping
 * the empty-state box starts an update check triggered by the user.
 */
package com.symevel.app.theberlinwall.gui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.symevel.android.core.extensions.onClick
import com.symevel.app.theberlinwall.BerlinWall
import com.symevel.app.theberlinwall.MainActivity
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.PoiListArrayAdapter
import com.symevel.app.theberlinwall.gui.base.BaseFragment
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.shared.LoggingTags
import com.symevel.app.theberlinwall.updater.UpdateManager
import com.symevel.app.theberlinwall.utils.StatusBar
import com.symevel.app.theberlinwall.utils.setStatusBarColor
import com.galletra.androidlib.utils.XUTVarLogger

class ChronicleFragment : BaseFragment(), View.OnClickListener {
    private var toolbar: Toolbar? = null

    override fun getLayout(): Int = R.layout.layout_chronicle_list

    override fun subscribeUi() {
        super.subscribeUi()

        // general navigation bar info setup
        CustomNavbarController.initWithActivityTitle(requireActivity())

        // list content setup
        val daoPOI = BerlinWall.getInstance().daoFactory.poiDAO

        // The list is read only here, and nothing in this fragment reloads it or touches the
        // adapter again, so newly loaded POIs appear only after subscribeUi runs again.
        val pois = daoPOI.allPoisWithoutLocation
        XUTVarLogger.dumpToLogCat(LoggingTags.TAG_MODEL, pois)
        val listView = requireView().findViewById<ListView>(R.id.listEntries)

        // add header and footer to list view
        val inflater = LayoutInflater.from(requireContext())
        // --- header ---
        listView.addHeaderView(
            inflater.inflate(R.layout.layout_include_chronicle_header, null), null, false
        )
        // --- footer ---
        val footerView = inflater.inflate(R.layout.layout_include_chronicle_footer, null)
        // Passing false for isSelectable keeps the header and footer out of the list's item
        // clicks, which is why the footer gets its own click handlers below. Both are added before
        // the adapter is set, as older ListView versions require.
        listView.addFooterView(footerView, null, false)
        footerView?.findViewById<TextView>(R.id.textChronicOutro)?.apply {
            onClick<TextView> { onChronicleWebsite() }
        }
        // Both the outro text and the footer layout lead to the same confirmation dialog, not
        // straight to the browser.
        requireView().findViewById<View>(R.id.footer_layout)?.onClick<View> {
            onChronicleWebsite()
        }

        // if list is empty we add a different view as message container
        requireView().findViewById<View>(android.R.id.empty)?.apply {
            // The ListView shows this view in place of the rows when its adapter holds no POIs. If
            // the layout lacks the view, no empty view is set.
            listView.emptyView = this
        }

        //NOTE: sorting invalid because array is already loaded fully from database
        val adapter = PoiListArrayAdapter(requireContext(), pois, PoiListArrayAdapter.eListSorting.eSortByOriginalOrder)
        listView.adapter = adapter

        // With the header added, list positions are one higher than the adapter's own rows. So the
        // row id picks the POI here, not the position. The id is narrowed from Long to Int and
        // sent under the key INTENT_INTEGER_POI_ID, which the receiving screen must read by that
        // exact name.
        listView.onItemClickListener = OnItemClickListener { parent, view, position, id ->
            // get on cell clicked id & display Poi detail
            val intent = Intent(requireContext(), PoiDetailActivity::class.java)
            intent.putExtra("INTENT_INTEGER_POI_ID", id.toInt())
            startActivity(intent)
        }

        requireView().findViewById<View>(R.id.boxNoPois).setOnClickListener(this)

        initViews()
    }

    private fun initViews() {
        toolbar = requireView().findViewById<View>(R.id.toolbar) as Toolbar
        setupToolbar()
        setStatusBarColor(requireActivity(), StatusBar.white, true)
    }

    /**
     * Makes the fragment's toolbar the activity's action bar, sets its title and updates its
     * progress bar from the settings. The home button calls MainActivity's navigateToMain.
     */
    private fun setupToolbar() {
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        requireView().findViewById<TextView>(R.id.toolbar_title)?.apply {
            text = getString(R.string.keySectionTitleChronic)
        }
        CustomNavbarController.updateProgressIndicatorFromSettings(
            requireActivity(),
            requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar)
        )

        requireView().findViewById<ImageView>(R.id.toolbar_home_btn)
            ?.onClick<ImageView> {
                (activity as MainActivity?)?.navigateToMain()
            }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun onChronicleWebsite() {
        // query user about opening website in the browser
        showDialog()
    }

    private fun showDialog() {
        // One listener serves both buttons. Only the positive button opens the URL taken from the
        // keyChronicWebsiteURL string, while cancel just lets the dialog close.
        val clickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(
                        getString(R.string.keyChronicWebsiteURL)
                    )
                    startActivity(intent)
                }
            }

        AlertDialog.Builder(requireContext())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.keyNotice)
            .setMessage(R.string.keyChronicOpenWebsite)
            .setPositiveButton(R.string.keyOpenInSafariOK, clickListener)
            .setNegativeButton(android.R.string.cancel, clickListener)
            .create()
            .show()
    }

    /**
     * Only boxNoPois is handled, and clicks on any other view id are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.boxNoPois -> {
                // start update check manually if no POIs were loaded
                UpdateManager.getInstance().startLookingForUpdates(UpdateManager.UpdateCause.UpdateCauseUser)
            }
        }
    }
}
