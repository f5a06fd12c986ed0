package com.cynetor.vncore.model

import java.util.UUID

/**
 * [Organization] object using kotlin data class
 */
data class Organization(
    var organizationUUID: String = UUID.randomUUID().toString(),
    var organizationName: String? = null,
    var currentVenueUUID: String? = null
) {
    // The no-argument form starts with empty id and name rather than a random id.
    constructor() : this("", "")
}
