package com.symevel.app.theberlinwall.gui.base

import android.annotation.SuppressLint
import android.webkit.WebView

/**
 * Sets up a WebView with JavaScript and an AppWebViewClient that forwards its events.
 */
@SuppressLint("SetJavaScriptEnabled")
class BaseWebView(val webView: WebView) {

    private val client = AppWebViewClient()

    init {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = client
    }

    fun getWebViewClient(): AppWebViewClient = client
}
