/*
 * Maps snake_case JSON keys onto a ticketing account record and its provider identifiers through
 * kotlinx.serialization. Each property is a nullable var with a default, so absent keys decode to
 * that default and decoded objects stay mutable.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ticketingAccount stays null when the ticketing_account key is absent.
 */
@Serializable
data class Stub(
	@SerialName("ticketing_account") var ticketingAccount: TicketingAccount? = null
) {
	/**
	 * seasonTicketHolder defaults to false, but an explicit JSON null still yields null, so
	 * readers must handle both. Both fetch times remain raw strings and are not parsed.
	 */
	@Suppress("PropertyName")
	@Serializable
	data class TicketingAccount(
		@SerialName("provider") var provider: String? = null,
		@SerialName("external_id") var externalID: String? = null,
		@SerialName("email") var email: String? = null,
		@SerialName("display_account_id") var displayAccountId: String? = null,

		@SerialName("provider_ids") var providerIDs: ProviderIDs? = null,

		@SerialName("fetched_at") var fetchedAt: String? = null,
		@SerialName("tickets_fetched_at") var ticketsFetchedAt: String? = null,

		@SerialName("season_ticket_holder") var seasonTicketHolder: Boolean? = false,

		@SerialName("name") var name: String? = null
	)

	/**
	 * accountIDList is null rather than empty when its key is missing.
	 */
	@Suppress("PropertyName")
	@Serializable
	data class ProviderIDs(
		@SerialName("acct_id") var acctID: String? = null,
		@SerialName("cust_name_id") var customerNameID: String? = null,
		@SerialName("account_id_list") var accountIDList: List<String>? = null,
		@SerialName("host_account") var hostAccount: Boolean? = null,
		@SerialName("host_only") var hostOnly: Boolean? = null,
		@SerialName("host_member_id") var hostMemberID: String? = null,
		@SerialName("member_id") var memberID: String? = null
	)
}
