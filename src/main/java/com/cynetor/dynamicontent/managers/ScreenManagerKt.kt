@file:JvmName("ScreenManagerKt")

package com.cynetor.dynamicontent.managers

import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItemSection

private const val TAG = "ScreenManager"

internal fun List<ScreenManagerListener>.onComponentsParsed(
    header: ContentHeader?,
    sectionList: ArrayList<ContentItemSection>?
) {
    // A standalone header with no sections means the tab is only a route; anything else is drawn
    // as a page.
    if (header?.isStandalone() == true && sectionList.isNullOrEmpty()) {
        // Passes an empty route when the header has no standalone route.
        onStandaloneTabParsed(header?.standaloneRoute ?: "")
    } else {
        // Null sections become an empty list so listeners never receive null from this path.
        onFlamelinkPageParsed(header, sectionList ?: arrayListOf())
    }
}

private fun List<ScreenManagerListener>.onFlamelinkPageParsed(
    header: ContentHeader?,
    sectionList: ArrayList<ContentItemSection>
) = forEach { listener ->
    listener.onComponentsParsed(header, sectionList)
}

private fun List<ScreenManagerListener>.onStandaloneTabParsed(standaloneRoute: String) =
    forEach { listener ->
        listener.onStandaloneComponentParsed(standaloneRoute)
    }
