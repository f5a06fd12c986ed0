package com.cynetor.dynamicontent.interfaces

/**
 * Callbacks the content screens use to hand navigation and analytics back to the host app.
 */
interface DCActionHandler {
    fun onRouteSelected(route: String)

    fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any>?)
}
