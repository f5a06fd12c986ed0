/*
 * Models a kotlinx-serializable message whose snake_case JSON keys map onto camelCase properties,
 * with an optional nested Action.
 */
package com.cynetor.vncore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any key may be absent when decoding.
 */
@Serializable
data class FcmMessage(
    var uuid: String? = "",
    @SerialName("is_foreground")
    var isForeground: Boolean = false,
    var message: String? = null,
    @SerialName("button_name")
    var buttonName: String? = null,
    var action: Action? = null,
    var event: String? = null,
    var url: String? = ""
) {

    /**
     * None of these properties has a default, so decoding fails if any of the three keys is
     * missing, even though each may be null.
     */
    @Serializable
    data class Action(
        var name: String?,
        var requires: String?,
        @SerialName("params")
        var parameters: Map<String, String>?
    )
}
