/*
 * Maps a JSON payload describing a ticketing account and its provider identifiers onto
 * kotlinx.serialization data classes, with @SerialName translating snake_case keys to camelCase
 * properties. Every property has a default, so absent keys decode without error.
 */
package com.cynetor.vncore.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The root holds one optional account; when the "ticketing_account" key is absent it stays null.
 */
@Serializable
data class Stub(
    @SerialName("ticketing_account")
    var ticketingAccount: TicketingAccount? = null
) {

    /**
     * seasonTicketHolder becomes false only when its key is missing; an explicit JSON null still
     * yields null.
     */
    @Serializable
    data class TicketingAccount(
        var provider: String? = null,
        @SerialName("external_id")
        var externalID: String? = null,
        var email: String? = null,
        @SerialName("display_account_id")
        var displayAccountId: String? = null,
        @SerialName("provider_ids")
        var providerIDs: ProviderIDs? = null,
        @SerialName("fetched_at")
        var fetchedAt: String? = null,
        @SerialName("tickets_fetched_at")
        var ticketsFetchedAt: String? = null,
        @SerialName("season_ticket_holder")
        var seasonTicketHolder: Boolean? = false,
        var name: String? = null
    )

    /**
     * Reached through TicketingAccount.providerIDs.
     */
    @Serializable
    data class ProviderIDs(
        @SerialName("acct_id")
        var acctID: String? = null,
        @SerialName("cust_name_id")
        var customerNameID: String? = null,
        @SerialName("account_id_list")
        var accountIDList: MutableList<String>? = null,
        @SerialName("host_account")
        var hostAccount: Boolean? = null,
        @SerialName("host_only")
        var hostOnly: Boolean? = null,
        @SerialName("host_member_id")
        var hostMemberID: String? = null,
        @SerialName("member_id")
        var memberID: String? = null
    )
}
