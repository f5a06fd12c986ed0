package com.cynetor.dynamicontent

import android.graphics.Bitmap
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Scheme names of the links that VNWebViewClient hands to its client interface.
 */
private const val SCHEME_PHONE = "tel"
private const val SCHEME_MAIL_TO = "mailto"

/**
 * Should be set on any WebView so that mail and phone links clicked in the content of the page
 * are passed to [clientInterface] instead of being loaded by the WebView.
 *
 * @param clientInterface
 */
class VNWebViewClient(private val clientInterface: VNWebClientInterface) : WebViewClient() {

    /**
     * Returning true for tel and mailto stops the WebView from loading those URIs itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url
        val scheme = request?.url?.scheme

        when (scheme) {
            SCHEME_PHONE -> {
                // A null URI is passed on as an empty string, so the handler always gets a
                // non-null value.
                clientInterface.onPhoneLinkClicked(uri?.schemeSpecificPart ?: "")
                return true
            }
            SCHEME_MAIL_TO -> {
                clientInterface.onMailLinkClicked(uri?.schemeSpecificPart ?: "")
                return true
            }
        }

        // Every other scheme falls through to the default WebViewClient handling.
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        // Readiness is reported before logging the navigation state.
        clientInterface.onPageContentReady()
        Log.d("WEBCHECK", "onPageCommitVisible\r\nCan Go Back: ${view?.canGoBack()}\nCan Go Forward: ${view?.canGoForward()}\r\n-------------\r\n")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Readiness is also signalled here, before any content is visible.
        clientInterface.onPageContentReady()

        Log.d("WEBCHECK", "onPageStarted\r\nCan Go Back: ${view?.canGoBack()}\nCan Go Forward: ${view?.canGoForward()}\r\n-------------\r\n")
    }
}
