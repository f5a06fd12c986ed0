/*
 * Holds a serializable configuration of service base URLs, organization name, venues and wallet
 * settings, and builds a runtime Environment from it. toEnvironment copies the configuration
 * fields, generates a session ID, takes the auth consumer from a given network Environment to
 * build an OAuth provider, and finally generates a user agent from the Android context.
 */
package com.cynetor.vncore.model

import android.content.Context
import com.cynetor.vncore.http.OAuth
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any of these keys may be absent when decoding.
 */
@Serializable
data class VNConfiguration(
    @SerialName("service_base_urls")
    var serviceBaseUrls: Environment.ServiceBaseUrls? = null,
    @SerialName("organization_name")
    var organizationName: String? = null,
    @SerialName("venues")
    var venues: List<Venue>? = null,
    @SerialName("wallet")
    var walletConfig: WalletConfig? = null
) {
    /**
     * walletConfig is not copied into the returned Environment.
     */
    fun toEnvironment(networkEnvironment: Environment, context: Context): Environment {
        return Environment().apply {
            serviceBaseUrls = this@VNConfiguration.serviceBaseUrls
            organizationName = this@VNConfiguration.organizationName
            venues = this@VNConfiguration.venues
            generateSessionID()
            authConsumer = networkEnvironment.authConsumer
            // If the network environment has no auth consumer, or its key or secret is null, the
            // !! throws a NullPointerException.
            authProvider = OAuth(
                networkEnvironment.authConsumer?.consumerKey!!,
                networkEnvironment.authConsumer?.consumerSecret!!
            )
            generateUserAgent(context)
        }
    }

    /**
     * Every field is non-null with no default, so decoding fails when any of these keys is missing
     * from the wallet object.
     */
    @Serializable
    data class WalletConfig(
        @SerialName("wallet_modes")
        val walletModes: List<String>,

        @SerialName("product_type_restrictions")
        val productTypeRestrictions: List<String>,

        @SerialName("vc_bank_name")
        val vcBankName: String,

        @SerialName("wallet_title")
        val walletTitle: String,

        @SerialName("program_name")
        val programName: String,

        @SerialName("virtual_currency_name")
        val virtualCurrencyName: String
    )
}
