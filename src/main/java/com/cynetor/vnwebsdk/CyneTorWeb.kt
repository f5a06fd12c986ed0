package com.cynetor.vnwebsdk

import com.cynetor.vnwebsdk.models.User
import com.cynetor.vnwebsdk.protocol.VNAnalyticsInterface

/**
 * Configuration of the web ordering screens: which organisation and instance they show, who is
 * signed in, the key that signs that user, and where page events go.
 */
object CyneTorWeb {
    internal var organizationId: String? = null
    internal var instanceId: String? = null
    internal var privateKeyAssetName: String? = null
    internal var analytics: VNAnalyticsInterface? = null
    internal var user: User? = null

    /**
     * Must run before a web screen opens. Until then both ids are null and go into the page URL as
     * empty path segments.
     */
    fun initialize(orgId: String, instanceId: String) {
        organizationId = orgId
        this.instanceId = instanceId
    }

    fun configureAnalytics(analytics: VNAnalyticsInterface) {
        this.analytics = analytics
    }

    fun setPrivateKeyAssetName(name: String) {
        privateKeyAssetName = name
    }

    fun setUser(user: User) {
        this.user = user
    }

    /**
     * Clears only the user. Organisation, key and analytics stay set, and screens opened
     * afterwards send no user headers.
     */
    fun userLogout() {
        user = null
    }
}
