package com.cynetor.dynamicontent.interfaces

//consumer app must implement this in their analytics event.
interface DCAnalyticsEvent {

    /**
     * Name under which the host app records the event.
     */
    val eventName: String

    /**
     * Handed on as is to DCActionHandler.onAnalyticsEvent.
     */
    val metadata: Map<String, Any>

}
