package com.cynetor.vnticket.data

import com.cynetor.vnticket.model.LoyaltyUser

/**
 * The database's name for the loyalty user entity.
 */
typealias LoyaltyUserEntry = LoyaltyUser
