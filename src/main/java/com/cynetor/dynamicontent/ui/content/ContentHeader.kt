/*
 * Holds the data for a content page's header: title, subtitle, an optional route, header cards,
 * and a header type that starts as TYPE_NO_HEADER.
 */
package com.cynetor.dynamicontent.ui.content

import com.cynetor.dynamicontent.types.HeaderTypes

class ContentHeader {
    var title: String? = null
    var subtitle: String? = null
    var standaloneRoute: String? = null

    var headerCards: ArrayList<ContentHeaderCard>? = null

    var headerType: Int? = HeaderTypes.TYPE_NO_HEADER

    /**
     * True only when there is a title and a route and no cards or subtitle. Null and empty count
     * alike, so subtitle "" with a title and a route gives true.
     */
    fun isStandalone(): Boolean {
        return headerCards.isNullOrEmpty()
                && subtitle.isNullOrEmpty()
                && !title.isNullOrEmpty()
                && !standaloneRoute.isNullOrEmpty()
    }

    override fun toString(): String {
        return "ContentHeader(headerCards=$headerCards, title=$title, subtitle=$subtitle, headerType=$headerType)"
    }


}
