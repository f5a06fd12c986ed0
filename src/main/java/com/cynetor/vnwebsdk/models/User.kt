package com.cynetor.vnwebsdk.models

/**
 * The signed-in user handed to the web ordering pages; the app knows either the member or only the
 * ticketing token, so every field may be missing.
 */
data class User(
    val id: String? = null,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val provider: String? = null,
    val ticketingProvider: String? = null,
    val ticketingAccessToken: String? = null
)
