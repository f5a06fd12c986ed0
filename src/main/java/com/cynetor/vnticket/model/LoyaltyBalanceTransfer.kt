/*
 * Models a loyalty balance transfer by recipient email, plus status string constants.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires all three.
 */
@Serializable
data class LoyaltyBalanceTransfer(
    internal val recipient_email: String,
    internal val description: String,
    internal val amount: Double
)

const val CANCELED = "canceled"
const val ACTIVE = "active"
const val ACCEPTED = "accepted"
