package com.cynetor.dynamicontent.interfaces

//consumer app must implement this in their analytics event.
interface DCAnalyticsEvent {

    /**
     * Name under which the host app records the event.
     */
    val eventName: String

    /**
     * Values may be null, unlike the non-null map in DCActionHandler.onAnalyticsEvent.
     */
    val metadata: Map<String, Any?>

}
