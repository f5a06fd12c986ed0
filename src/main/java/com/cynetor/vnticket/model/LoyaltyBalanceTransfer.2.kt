package com.cynetor.vnticket.model

/**
 * State values a transfer response can carry in its state field; matching is by exact string.
 */
const val CANCELED = "canceled"
const val ACTIVE = "active"
const val ACCEPTED = "accepted"
