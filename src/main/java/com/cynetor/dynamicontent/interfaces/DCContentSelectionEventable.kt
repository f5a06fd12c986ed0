/*
 * Content-selection analytics event with the fixed name contentSelection, for which implementers
 * supply three strings.
 */
package com.cynetor.dynamicontent.interfaces

interface DCContentSelectionEventable : DCAnalyticsEvent {
        override val eventName: String
        get() = "contentSelection"

        val contentName: String
        val pageName: String
        val currentVariant: String

        /**
         * The map is rebuilt on every read, so it always reflects the current property values.
         */
        override val metadata: Map<String, Any>
            get() = mapOf(
                "contentName" to contentName,
                "pageName" to pageName,
                "currentVariant" to currentVariant
            )
    }
