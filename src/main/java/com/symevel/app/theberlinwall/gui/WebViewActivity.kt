/*
 * Shows one web page or network PDF in a WebView, driven by three intent extras: a source URL, a
 * type code and a title. onCreate inflates the layout, sets up the toolbar, reads the extras and
 * passes the title to CustomNavbarController. Only then does it call initWebView, which needs
 * urlString and type to be set. initWebView wraps the layout's WebView in BaseWebView, routes its
 * error callbacks to logging methods and picks how to load the page from type.
 */
package com.symevel.app.theberlinwall.gui

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem

import com.symevel.android.core.extensions.gone
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.base.BaseActivity
import com.symevel.app.theberlinwall.gui.base.BaseWebView
import com.symevel.app.theberlinwall.shared.CustomNavbarController
import com.galletra.androidlib.utils.XUTWebUtils

import kotlinx.android.synthetic.main.activity_web_view.*

import net.kibotu.logger.loge

class WebViewActivity : BaseActivity() {

    /**
     * Created in initWebView around web_content, so it is null until onCreate has run.
     */
    private var baseWebView: BaseWebView? = null
    /**
     * Only the pageFinished callback writes this flag, and it only clears it.
     */
    private var noConnectionFlag: Boolean = false
    var type: Int? = null
    var title: String = ""
    var urlString: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initViews()

        // A missing extra leaves urlString and title as empty strings.
        intent.getStringExtra("INTENT_STRING_SOURCE")?.let {
            urlString = it
        }
        // getIntExtra falls back to -1, so type is never null after onCreate, and a missing extra
        // matches no type constant and takes the else branch.
        intent.getIntExtra("INTENT_INTEGER_TYPE", -1).let {
            type = it
        }
        intent.getStringExtra("INTENT_STRING_TITLE")?.let {
            title = it
        }

        CustomNavbarController.initWithTitle(this, title)

        initWebView()
    }

    private fun initWebView() {
        baseWebView = BaseWebView(web_content)
        baseWebView!!.getWebViewClient().apply {
            receivedError = { url, errorCode -> onReceivedError(url, errorCode) }
            noInternetConnection = { }
            // A URL containing a "net::ERR_" marker is treated as an error page and leaves
            // noConnectionFlag unchanged; any other finished page clears it.
            pageFinished = { url -> if(!url.contains("net::ERR_")) noConnectionFlag = false }
            onServiceNotReachableError = { this@WebViewActivity.onServiceNotReachableError() }
        }

        // a PDF is shown through the Google Docs viewer
        if (type == BerlinWallWebFragment.TYPE_NETWORK_PDF) {
            // The source URL is percent-encoded before it is appended to the prefix, so characters
            // such as ? or & in it stay inside the outer URL instead of splitting it.
            val externalUrl = BerlinWallWebFragment.GOOGLE_DOCS_PRE_URL + Uri.encode(urlString)
            web_content.settings.setSupportZoom(false)
            web_content.loadUrl(externalUrl)
        } else {
            XUTWebUtils.initAndShowWebviewWithNetworkLink(
                this, R.id.web_content,
                true, true, "UTF-8", urlString
            )
            // Zoom is turned on for ordinary pages but off for the PDF viewer path above.
            web_content.settings.setSupportZoom(true)
            web_content.loadUrl(urlString)
        }
    }

    private fun onNoInternetConnection() {
        loge("onNoInternetConnection")
    }

    private fun onReceivedError(url: String?, errorCode: Int?) {
        loge("onReceivedError $url $errorCode")
    }

    private fun onServiceNotReachableError() {
        loge("onServiceNotReachableError")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in setupToolbar, acts like the back button, and the item
        // still goes on to the superclass.
        if (item.itemId == android.R.id.home) {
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
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar_title?.let { it.text = title }
        CustomNavbarController.updateProgressIndicatorFromSettings(this, toolbar_progress_bar)
        toolbar_home_btn?.let { it.gone() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
