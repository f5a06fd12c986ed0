/*
 * Holds a ticketing user's login details, with an API token that defaults to null when omitted.
 */
package com.cynetor.vnticket.model

data class TicketingLoginData(
    val userEmailAddress: String,
    val userTicketingId: String,
    val firstName: String,
    val lastName: String,
    val apiToken: String? = null
)
