/*
 * Environment holds configuration that kotlinx.serialization reads from JSON: per-service hosts,
 * organization name, venues and OAuth1 consumer credentials. Its @Transient fields are left out of
 * serialization and are filled at runtime, two of them by generateUserAgent and generateSessionID.
 */
package com.cynetor.vncore.model

import android.content.Context
import com.cynetor.vncore.R
import com.cynetor.vncore.http.OAuth
import com.cynetor.vncore.util.Utils
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Transient fields need defaults to be skipped during decoding, so they start null, or 1800
 * seconds for staleness.
 */
@Serializable
data class Environment(
    @SerialName("service_base_urls")
    var serviceBaseUrls: ServiceBaseUrls? = null,
    @SerialName("organization_name")
    var organizationName: String? = null,
    var venues: List<Venue>? = null,
    @SerialName("oauth1")
    var authConsumer: AuthConsumer? = null,
    @Transient
    var authProvider: OAuth? = null,
    @Transient
    var userAgent: String? = null,
    @Transient
    var sessionID: String? = null,
    @Transient
    var httpRequestStaleInSecs: Int = 1800 // 30 minutes
) {

    @Serializable
    data class ServiceBaseUrls(
        @SerialName("venue")
        var venueHost: String? = null,
        @SerialName("user")
        var userHost: String? = null,
        @SerialName("stadium")
        var stadiumHost: String? = null,
        @SerialName("payment")
        var paymentHost: String? = null,
        @SerialName("notify")
        var notifyHost: String? = null,
        @SerialName("stubs")
        var stubsHost: String? = null,
        @SerialName("loyalty")
        var loyaltyHost: String? = null
    )

    /**
     * Neither field has a default, so both JSON keys must be present even though their values may
     * be null.
     */
    @Serializable
    data class AuthConsumer(
        @SerialName("consumer_key")
        var consumerKey: String?,
        @SerialName("consumer_secret")
        var consumerSecret: String?
    )

    fun generateUserAgent(context: Context) {

        val ua = StringBuilder()
        ua.insert(0, context.getString(R.string.app_name))
        ua.append("/")
        ua.append(context.getString(R.string.app_version))

        /**
         * When the property is present, it is appended after a space, giving "name/version agent".
         */
        if (System.getProperty("http.agent") != null) {
            ua.append(" ").append(System.getProperty("http.agent"))
        }

        /**
         * The assembled string is stored only after Utils.removeNonAsciiChars processes it.
         */
        userAgent = Utils.removeNonAsciiChars(ua.toString())
    }

    fun generateSessionID() {
        // Each call overwrites any previous sessionID with a fresh random UUID.
        sessionID = UUID
            .randomUUID()
            .toString()
    }
}
