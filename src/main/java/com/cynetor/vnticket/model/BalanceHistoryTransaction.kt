/*
 * Holds one balance history entry decoded with kotlinx.serialization. It maps the JSON's
 * snake_case keys onto camelCase properties, keeps timestamps as raw strings, and stores the
 * amount and balance keys in Int properties named in cents.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the four transfer and note fields have defaults, so only they may be missing from the JSON;
 * under default Json settings every other key, nullable or not, must be present or decoding fails.
 */
@Serializable
data class BalanceHistoryTransaction(
    @SerialName("user_uuid") val userUuid: String,
    @SerialName("account_id") val accountId: String,
    @SerialName("sent_at") val sentAt: String,
    @SerialName("amount") val amountInCents: Int,
    @SerialName("balance") val balanceInCents: Int?,
    @SerialName("comment") val comment: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("sent_status") val sentStatus: String?,
    @SerialName("transaction_uuid") val transactionUuid: String?,
    @SerialName("type") val type: String,
    @SerialName("hidden") val hidden: Boolean,
    @SerialName("display_title") val displayTitle: String,
    @SerialName("transfer_uuid") val transferUuid: String? = null,
    @SerialName("transfer_state") val transferState: String? = null,
    @SerialName("transfer_comment") val transferComment: String? = null,
    @SerialName("extra_note") val extraNote: String? = null
)
