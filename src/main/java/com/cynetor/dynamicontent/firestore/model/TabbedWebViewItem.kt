/*
 * Serializable holder for one tab's title, key and web URL, all nullable.
 */
package com.cynetor.dynamicontent.firestore.model

import java.io.Serializable

data class TabbedWebViewItem(
        val title: String?,
        val uniqueKey: String?,
        val webUrl: String?
) : Serializable
