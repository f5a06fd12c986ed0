/*
 * Carries one transfer record between a sender and a recipient, serializable through
 * kotlinx.serialization.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serial keys; missing fields with a null default decode as null,
 * while any other missing field makes decoding fail.
 */
@Serializable
data class Transfer(
    internal val uuid: String,
    internal val accepted_at: String? = null,
    internal val accepted_transaction_uuid: String? = null,
    internal val amount: Int,
    internal val canceled_at: String? = null,
    internal val canceled_transaction_uuid: String? = null,
    internal val comment: String,
    internal val recipient_email: String,
    internal val recipient_user_uuid: String? = null,
    internal val state: String,
    internal val sender_email: String,
    internal val sender_transaction_uuid: String,
    internal val sender_user_uuid: String,
)
