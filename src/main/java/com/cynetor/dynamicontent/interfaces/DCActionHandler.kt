/*
 * Metadata keys and values for analytics, plus the callback a host implements to receive selected
 * routes and analytics events.
 */
package com.cynetor.dynamicontent.interfaces

const val KEY_SCREEN_NAME = "screenName"

const val KEY_PAGE_VIEW = "page_view"

const val KEY_PAGE_TYPE = "page_type"

const val VALUE_WEB = "Web Content"

const val VALUE_DYNAMIC = "Dynamic Page"

interface DCActionHandler {
    fun onRouteSelected(route: String)

    fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any>?)
}
