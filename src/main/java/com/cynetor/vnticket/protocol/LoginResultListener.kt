/*
 * Callback pair for a login outcome: user data on success, no details on failure.
 */
package com.cynetor.vnticket.protocol

import com.cynetor.vnticket.model.TicketingLoginData

/**
 * Exactly one of the two methods is expected per login attempt.
 */
interface LoginResultListener {
    fun onLoginSuccess(userData: TicketingLoginData)

    fun onLoginFailure()
}
