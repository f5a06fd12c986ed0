package com.cynetor.vnticket.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The loyalty user as the loyalty service sends it, and the single row of the `loyalty` table.
 * isFromRoom is not sent by the server: it is set on copies read back from Room.
 */
@Serializable
@Entity(tableName = "loyalty")
data class LoyaltyUser(
    @PrimaryKey
    @SerialName("external_user_id") val externalUserId: String,
    @SerialName("first_name") val firstName: String,
    @SerialName("last_name") val lastName: String,
    @SerialName("email") val email: String,
    @SerialName("loyalty_balance_in_cents") val loyaltyBalanceInCents: Double? = null,
    @Transient var isFromRoom: Boolean? = false,
    @SerialName("loyalty_name") val loyaltyName: String? = null,
    @SerialName("loyalty_user_uuid") val loyaltyUserUUID: String? = null,
    @Ignore @SerialName("is_loyalty_user") val isLoyaltyUser: Boolean = false
)
