package com.cynetor.dynamicontent.ui.content

import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem

/**
 * One card of a content header (the hero image or a carousel card).
 */
class ContentHeaderCard {
    /**
     * Every field starts null, and hasText treats an empty title or subtext the same as a missing
     * one.
     */
    var title: String? = null
    var subtext: String? = null
    var imageUrl: String? = null
    var uniqueKey: String? = null
    var url: String? = null
    var tabbedWebView: List<TabbedWebViewItem>? = null

    /**
     * Cards without a title or subtext use the image-only layout.
     */
    fun hasText(): Boolean = !title.isNullOrEmpty() || !subtext.isNullOrEmpty()
}
