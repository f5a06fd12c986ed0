/*
 * Serializable device identity; the GUID and token use the device_guid and gcm keys.
 */
package com.cynetor.vncore.model

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Device(
    // Generated locally and never serialized
    @Transient var deviceUUID: String = UUID.randomUUID().toString(),
    @SerialName("device_guid") var deviceGUID: String? = null,
    @SerialName("gcm") var deviceToken: String? = null
) {
    /**
     * The no-argument form sets all three fields to empty strings, bypassing the defaults.
     */
    constructor() : this("", "", "")
}
