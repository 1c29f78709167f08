/*
 * Shows a menu of three rows in a RecyclerView: one starts an update check, and the other two open
 * the imprint or data protection text through the web destination. subscribeUi first sets up the
 * toolbar, then builds the list. The row labels in setupViews and the position branches in
 * onItemClickListener are tied only by their order, so the two must change together. The adapter
 * reports each tap by position to the shared listener, which picks the action.
 */
package com.symevel.app.theberlinwall.gui

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symevel.android.core.extensions.onClick
import com.symevel.app.theberlinwall.MainActivity
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.ItemClickListener
import com.symevel.app.theberlinwall.gui.adapter.MoreItemsAdapter
import com.symevel.app.theberlinwall.gui.base.BaseFragment
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.symevel.app.theberlinwall.updater.UpdateManager
import com.symevel.app.theberlinwall.utils.navController
import net.kibotu.resourceextension.resDrawable

class MoreFragment : BaseFragment() {

    private var adapter: MoreItemsAdapter? = null

    private var toolbar: Toolbar? = null
    /**
     * Position 0 starts an update check triggered by the user, and positions 1 and 2 navigate to
     * the same web destination with different titles and raw resources. Any other position does
     * nothing. For example, position 1, the imprint label's place in the list, loads
     * R.raw.impressum.
     */
    private val onItemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {

            when (position) {
                0 -> {
                    // update
                    UpdateManager.getInstance().startLookingForUpdates(UpdateManager.UpdateCause.UpdateCauseUser)
                }

                1 -> {
                    //imprint
                    with(navController) {
                        // The bundle keys title, type, resourceID and showBack must match what the
                        // destination reads. Here type is TYPE_LOCALWEB and resourceID names the
                        // raw file to show.
                        navigate(
                            R.id.berlinWallWebActivity,
                            bundleOf(
                                Pair(
                                    "title",
                                    resources.getString(R.string.keySectionTitleImprint)
                                ),
                                Pair(
                                    "type",
                                    BerlinWallWebFragment.TYPE_LOCALWEB
                                ),
                                Pair("resourceID", R.raw.impressum),
                                Pair("showBack", true)
                            )
                        )
                    }
                }

                2 -> {
                    //data protect
                    with(navController) {
                        // Same destination and keys as the imprint branch, differing only in title
                        // and raw resource.
                        navigate(
                            R.id.berlinWallWebActivity,
                            bundleOf(
                                Pair(
                                    "title",
                                    resources.getString(R.string.keySectionTitleDataProtection)
                                ),
                                Pair(
                                    "type",
                                    BerlinWallWebFragment.TYPE_LOCALWEB
                                ),
                                Pair("resourceID", R.raw.data_protection),
                                Pair("showBack", true)
                            )
                        )
                    }
                }
            }
        }
    }

    override fun getLayout(): Int = R.layout.fragment_more

    override fun subscribeUi() {
        super.subscribeUi()

        initViews()
        setupViews()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun setupViews() {

        // The vertical divider decoration draws the divider_line drawable between the rows of the
        // vertically laid out list.
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(R.drawable.divider_line.resDrawable)
        requireView().findViewById<RecyclerView>(R.id.more_rv)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<RecyclerView>(R.id.more_rv)?.apply {
            addItemDecoration(dividerItemDecoration)
        }
        // Label order fixes each row's position: update at 0, imprint at 1 and data protection at
        // 2, matching the branches of onItemClickListener.
        adapter = MoreItemsAdapter(
            requireContext(),
            listOf<String>(
                getString(R.string.keySectionTitleUpdate),
                getString(R.string.keySectionTitleImprint),
                getString(R.string.keySectionTitleDataProtection)
            ),
            onItemClickListener
        )
        // Unlike the lookups above, this one has no null guard, so the layout must contain
        // more_rv.
        requireView().findViewById<RecyclerView>(R.id.more_rv).adapter = adapter
    }

    private fun initViews() {
        toolbar = view?.findViewById(R.id.toolbar)
        setupToolbar()
    }

    /**
     * Same toolbar setup as the chronicle screen, but with the menu_more title.
     */
    private fun setupToolbar() {
        (activity as AppCompatActivity?)!!.setSupportActionBar(toolbar)
        requireView().findViewById<TextView>(R.id.toolbar_title)?.apply {
            text = getString(R.string.menu_more)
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
}
