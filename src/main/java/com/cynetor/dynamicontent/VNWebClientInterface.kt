package com.cynetor.dynamicontent

/**
 * Receives link clicks and page readiness events from VNWebViewClient.
 */
interface VNWebClientInterface {
    /**
     * Called when the user clicks a mail link within the webview.
     *
     * @param address email address that was selected that needs to be opened with the mailer of choice.
     */
    fun onMailLinkClicked(address: String)

    /**
     * Called when the user clicks a phone link within the webview.
     *
     * @param phoneNumber phone number that was selected that needs to be opened with user's phone app.
     */
    fun onPhoneLinkClicked(phoneNumber: String)

    /**
     * Called on both page start and commit-visible, so it can fire more than once per load.
     */
    fun onPageContentReady()
}
