/*
 * Request body that names a single transfer by transfer_uuid, serialized for the accept and cancel
 * calls.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

@Serializable
data class TransferActionRequest(
    internal val transfer_uuid: String
)
