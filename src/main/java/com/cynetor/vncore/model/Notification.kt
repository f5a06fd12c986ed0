package com.cynetor.vncore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * [Notification] object using kotlin data class
 * @see Serializable
 * @see SerialName
 */
@Serializable
data class Notification(
    @SerialName("update")
    var state: State
) {
    /**
     * [Notification.State] object using kotlin data class
     * @see Serializable
     */
    @Serializable
    data class State(
        var resource: String? = null,
        var id: String? = null,
        var state: String? = null,
        var timestamp: Int? = 0
    )
}
