/*
 * Passes WebView page events to optional callbacks set by the owner, and lets a list of URI
 * handlers intercept navigation. Page start and finish report the URL, or an empty string when it
 * is null. When a page finishes with a blank title, it is reloaded once. Load errors go through
 * onWebViewError, which uses the network monitor to choose between the no-connection callback and
 * the general error callback. A navigation that a handler claims is cancelled and reported through
 * pageFinished.
 */
package com.symevel.app.theberlinwall.gui.base

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.symevel.android.core.services.connectivity.LiveNetworkMonitor
import net.kibotu.logger.Logger
import net.kibotu.logger.logv

class AppWebViewClient : WebViewClient() {

    var pageStarted: ((url: String) -> Unit)? = null
    var pageFinished: ((url: String) -> Unit)? = null
    var receivedError: ((String?, Int?) -> Unit)? = null
    var noInternetConnection: ((String?) -> Unit)? = null
    var onServiceNotReachableError: (() -> Unit)? = null
    /**
     * Holds the last URL reloaded for a blank title. A second blank finish of the same URL skips
     * the reload, so a page that stays blank does not reload endlessly.
     */
    private var reloadedUrl: String? = null

    /**
     * Checked in list order on each navigation. The first handler that returns true claims the
     * URL.
     */
    var handleUri: MutableList<(Uri) -> Boolean> = ArrayList()

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        log("[onPageStarted] url=$url")
        pageStarted?.invoke(url ?: "")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        log("[onPageFinished] url=$url")
        pageFinished?.invoke(url ?: "")
        // a blank title is treated as a failed load and retried once
        if (view?.title.isNullOrBlank() && view != null && url != reloadedUrl) {
            reloadedUrl = url
            view.reload()
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        log("[onReceivedError] view.url=${request?.url} error=$error request=$request ")
        onWebViewError(request?.url?.toString(), error?.errorCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        log("[shouldOverrideUrlLoading] view.url=${view?.url}")

        if (request?.url?.toString()?.isNotBlank() == true) {
            // firstOrNull stops at the first handler that returns true, so later handlers never
            // run. Returning true then stops the WebView from loading the URL.
            val handled = handleUri.firstOrNull { it.invoke(request.url) } != null
            if (handled) {
                // No page will load for a claimed URL, so it is reported as finished here.
                pageFinished?.invoke(request.url.toString())
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        log("[shouldOverrideUrlLoading] url=$url")

        if (!url.isNullOrEmpty()) {
            // If parsing or a handler throws, the exception is logged and the URL goes to the
            // default handling.
            try {
                handleUri.forEach {
                    if (it.invoke(Uri.parse(url))) {
                        pageFinished?.invoke(url)
                        return true
                    }
                }
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun onWebViewError(url: String?, errorCode: Int?) {
        log("[onWebViewError] url=$url errorCode=$errorCode")
        // Offline, only the URL is passed on. Otherwise receivedError gets the URL and error code,
        // and either may be null.
        if (!LiveNetworkMonitor.isConnected())
            noInternetConnection?.invoke(url)
        else
            receivedError?.invoke(url, errorCode)
    }

    private fun log(message: String) {
        logv(message)
    }
}
