/*
 * Turns the splash layout into a start menu. It hides the loading bar, shows the button list and
 * routes taps to pages of MainActivity, after clearing the navigation's checked state.
 */
package com.symevel.app.theberlinwall.gui

import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import android.widget.ProgressBar
import com.symevel.app.theberlinwall.MainActivity
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.adapter.SplashListArrayAdapter
import com.symevel.app.theberlinwall.gui.base.BaseFragment

class SplashInteractionFragment : BaseFragment() {

    private val layout: Int = R.layout.layout_splash

    override fun getLayout(): Int = layout


    override fun subscribeUi() {
        super.subscribeUi()

        // hide splashes progress bar
        requireView().findViewById<ProgressBar>(R.id.progressbar_splash).setVisibility(View.GONE)

        // setup menu
        requireView().findViewById<ListView>(R.id.listButtons).setAdapter(SplashListArrayAdapter(requireContext()))
        requireView().findViewById<ListView>(R.id.listButtons).setVisibility(View.VISIBLE)
        // Position 0 opens the map page and position 1 the tours page, so the order must match the
        // rows of SplashListArrayAdapter. Other positions are ignored.
        requireView().findViewById<ListView>(R.id.listButtons).onItemClickListener = OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    onButtonRoute()
                }

                1 -> {
                    onButtonTours()
                }
            }
        }

        initViews()
    }

    /**
     * The safe call skips uncheckAll only when the fragment has no activity, and the cast itself
     * expects a MainActivity.
     */
    private fun initViews() {
        // close navi
        (activity as MainActivity?)?.uncheckAll()
    }

    override fun onResume() {
        super.onResume()
    }

    // all splash button events

    private fun onButtonRoute() {
        (activity as MainActivity?)?.navigateToPage(R.id.menu_map)
    }

    private fun onButtonTours() {
        (activity as MainActivity?)?.navigateToPage(R.id.menu_tours)
    }


    companion object {
        private const val APP_ID = ""
    }
}
