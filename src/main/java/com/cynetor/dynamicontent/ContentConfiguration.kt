/*
 * Mutable holder for content settings; the lateinit strings throw until assigned.
 */
package com.cynetor.dynamicontent

class ContentConfiguration {
    var hasInbox: Boolean = false
    var vnInitialized: Boolean = false
    lateinit var flamelinkEnvironment: String
    lateinit var flamelinkVersion: String
    var deeplinkScheme: String? = null
}
