/*
 * Wraps an optional Account, serialized under external_account, which holds a nullable id and jwt.
 */
package com.cynetor.vncore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class External(
    @SerialName("external_account") var account: Account? = null
) {
    @Serializable
    data class Account(
        var id: String? = null,
        var jwt: String? = null
    )
}
