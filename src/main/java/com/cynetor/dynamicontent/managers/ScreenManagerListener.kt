/*
 * Callbacks through which ScreenManager delivers parsed content, a standalone route, or an empty
 * state.
 */
package com.cynetor.dynamicontent.managers

import com.cynetor.dynamicontent.ui.content.ContentHeader

interface ScreenManagerListener {

    fun onComponentsParsed(
        header: ContentHeader?,
        sectionList: ArrayList<*>?
    )

    fun onStandaloneComponentParsed(standaloneRoute: String)

    fun onEmptyState()

}
