package com.cynetor.vnticket.service

/**
 * This endpoint is to retrieve the current user's loyalty information.
 */
private const val LOYALTY_ENDPOINT = "api/v2/loyalty_user.json"
/**
 * * Endpoint used for v3 transactions.
 */
private const val TRANSACTIONS_ENDPOINT = "api/v3/transactions"
/**
 * * Endpoint to get all the awards rules setup for v1.
 */
private const val AWARDS_RULES_ENDPOINT = "api/v1/award_rules.json"
/**
 * * Endpoint used for v3 Transfer Actions
 */
private const val TRANSFER_ENDPOINT = "api/v3/transfer"

/**
 * Accept and cancel share the transfer base path and differ only by their last segment.
 */
private const val ACCEPT_TRANSFER_ENDPOINT = "api/v3/transfer/accept"

private const val CANCEL_TRANSFER_ENDPOINT = "api/v3/transfer/cancel"

/**
 * Content type sent with the JSON request bodies for these endpoints.
 */
private const val APPLICATION_JSON = "application/json"
