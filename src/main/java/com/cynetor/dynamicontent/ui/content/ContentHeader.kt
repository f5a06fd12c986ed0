package com.cynetor.dynamicontent.ui.content

class ContentHeader {
    var title: String? = null
    var subtitle: String? = null
    var standaloneRoute: String? = null

    var headerCards: ArrayList<ContentHeaderCard>? = null

    var headerType: Int? = -1

    /**
     * A header counts as standalone only with a title and a route, and with no cards and no
     * subtitle.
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
