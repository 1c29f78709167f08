/*
 * A full-screen web view whose content is chosen by the type argument. The four types are a local
 * asset resource, a network URL, a network PDF opened through the document viewer prefix, and a
 * network link given as a resource id. All inputs are fragment arguments read through
 * FragmentArgumentDelegate, so they must be set on the fragment before subscribeUi runs. The
 * toolbar is configured first in initViews, then the content is loaded, and finally the navbar
 * title is set from the same title argument.
 */
package com.symevel.app.theberlinwall.gui

import android.view.MenuItem
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.symevel.android.core.extensions.gone
import com.symevel.android.core.extensions.onClick
import com.symevel.android.core.storage.FragmentArgumentDelegate
import com.symevel.app.theberlinwall.MainActivity
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.base.BaseFragment
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.galletra.androidlib.utils.XUTWebUtils

class BerlinWallWebFragment : BaseFragment() {
    private var toolbar: Toolbar? = null
    override fun getLayout(): Int = R.layout.layout_webview_fullscreen

    /**
     * Type local/network/googledoc pdf
     */
    var type: Int? by FragmentArgumentDelegate()
    /**
     * Used by TYPE_LOCALWEB and TYPE_NETWORKWEB_RESID, where null is passed on as -1.
     */
    var resourceID: Int? by FragmentArgumentDelegate()
    /**
     * Used by TYPE_NETWORKWEB directly, and by TYPE_NETWORK_PDF after the viewer prefix.
     */
    var urlString: String? by FragmentArgumentDelegate()
    var title: String? by FragmentArgumentDelegate()
    /**
     * Only true shows the up arrow. Null and false leave the custom home button visible.
     */
    var showBack: Boolean? by FragmentArgumentDelegate()

    override fun subscribeUi() {
        super.subscribeUi()

        // Runs before the content is loaded, so the support action bar and toolbar title are
        // already in place.
        initViews()

        // read parameter from bundle:
        if (type == TYPE_LOCALWEB) {
            // The asset base URL lets relative references inside the local page resolve against
            // the app's assets folder.
            XUTWebUtils.initAndShowWebviewWithLocalRessource(
                requireActivity(),
                R.id.webviewfullscreen,
                true,
                "UTF-8",
                resourceID?: -1,
                "file:///android_asset/"
            )
        } else if (type == TYPE_NETWORKWEB) {
            XUTWebUtils.initAndShowWebviewWithNetworkLink(
                requireActivity(),
                R.id.webviewfullscreen,
                true,
                true,
                "UTF-8",
                urlString
            )
        } else if (type == TYPE_NETWORK_PDF) {
            // use googles document viewer:
            XUTWebUtils.initAndShowWebviewWithNetworkLink(
                requireActivity(),
                R.id.webviewfullscreen,
                true,
                false,
                "UTF-8",
                "$GOOGLE_DOCS_PRE_URL$urlString"
            )
        } else if (type == TYPE_NETWORKWEB_RESID) {
            XUTWebUtils.initAndShowWebviewWithNetworkLink(
                requireActivity(),
                R.id.webviewfullscreen,
                true,
                true,
                "UTF-8",
                resourceID?: -1
            )
        }
        // Runs for every type, including unknown ones.
        CustomNavbarController.initWithTitle(requireActivity(), title)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow goes back through onBackPressed, and the item is still passed to super
            // afterwards.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initViews() {
        // Uses the nullable view, so toolbar is null if the view does not exist yet.
        toolbar = view?.findViewById(R.id.toolbar)
        setupToolbar()
    }

    private fun setupToolbar() {
        val appCompatActivity = (activity as AppCompatActivity)
        appCompatActivity.setSupportActionBar(toolbar)
        requireView().findViewById<TextView?>(R.id.toolbar_title)?.text = title
        CustomNavbarController.updateProgressIndicatorFromSettings(
            requireActivity(),
            requireView().findViewById<ProgressBar>(R.id.toolbar_progress_bar)
        )

        if (showBack == true) {
            // When back is requested, the custom home button is hidden and the standard up arrow
            // appears, which onOptionsItemSelected handles.
            requireView().findViewById<ImageView?>(R.id.toolbar_home_btn)?.gone()
            appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // The listener is attached even when the button was hidden just above. Tapping returns to
        // the main screen through the hosting MainActivity.
        requireView().findViewById<ImageView?>(R.id.toolbar_home_btn)?.onClick {
            (activity as MainActivity?)?.navigateToMain()
        }

    }

    companion object {
        /**
         * possible transfered params:
         */
        const val INTENT_INTEGER_TYPE: String = "INTENT_INTEGER_TYPE"

        /**
         * local web page.
         */
        const val TYPE_LOCALWEB: Int = 0

        /**
         * network web page.
         */
        const val TYPE_NETWORKWEB: Int = 1

        /**
         * network web page by resource id.
         */
        const val TYPE_NETWORKWEB_RESID: Int = 2

        /**
         * network pdf file.
         */
        const val TYPE_NETWORK_PDF: Int = 3

        /**
         * The Source string (resource entry or url).
         */
        const val INTENT_STRING_SOURCE: String = "INTENT_STRING_SOURCE"

        /**
         * The source integer (resource id).
         */
        const val INTENT_INTEGER_SOURCE: String = "INTENT_INTEGER_SOURCE"

        /**
         * pre string for network pdf files, using the google docs viewer.
         */
        const val GOOGLE_DOCS_PRE_URL: String = "http://docs.google.com/gview?embedded=true&url="
    }
}
