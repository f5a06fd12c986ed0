package com.cynetor.dynamicontent.ui.content

import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem

/**
 * One row of a content section. An item that says nothing about being enabled is shown; isLast
 * marks the final item of its section, which is drawn without a separator.
 */
class ContentItem {
    /**
     * Any text or link field may stay null, and none is needed to build an item.
     */
    var title: String? = null
    var subtext: String? = null
    var imageUrl: String? = null
    var uniqueKey: String? = null
    var url: String? = null
    var tabbedWebView: List<TabbedWebViewItem>? = null
    var isEnabled: Boolean = true
    var isLast: Boolean = false
}
