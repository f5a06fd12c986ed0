package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

/**
 * The user who sent a balance transfer, as a transfer response carries it.
 */
@Serializable
data class SendingUser(
    internal val email: String? = null,
    internal val first_name: String? = null,
    internal val last_name: String? = null
)
