/*
 * Holds one transaction record as an immutable value, with every field defaulted so a partly
 * filled record can still be built or decoded.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults are optional when decoding, and serialized keys match the snake_case
 * property names exactly, since no serial names are given.
 */
@Serializable
data class Transaction(
    internal val amount: Int = 0,
    internal val balance: Int = 0,
    internal val comment: String? = null,
    internal val display_title: String? = null,
    internal val hidden: Boolean = false,
    internal val sent_at: String? = null,
    internal val sent_status: String? = null,
    internal val type: String? = null,
    internal val transaction_uuid: String? = null,
    internal val account_id: String? = null,
    internal val user_uuid: String? = null
)
