package com.cynetor.vncore.types

import android.net.Uri
import android.view.View

/**
 * Handler for deep-link [Uri] instances
 */
interface DeepLinkable {

    /**
     * Is this implementer capable of handling a [Uri].
     *
     * @param uri the deep-link uri
     */
    fun canHandleDeepLink(uri: Uri) : Boolean

    /**
     * Handle a deep-link uri.
     */
    fun handleDeepLink(view: View, uri: Uri)
}
