/*
 * Room entity for the locally stored ticketing account, keyed by external_id, with explicit column
 * names so Kotlin property names can differ from the schema.
 */
package com.cynetor.vnticket.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = TICKETING_ACCOUNT_TABLE_NAME
)
data class TicketingAccount(
    @PrimaryKey
    @ColumnInfo(name = "external_id")
    val externalId: String,
    @ColumnInfo(name = "email")
    val email: String,
    @ColumnInfo(name = "fullname")
    val name: String?,
    @ColumnInfo(name = "season_ticket_holder")
    val isSeasonTicketHolder: Boolean,
    @ColumnInfo(name = "display_id")
    val displayAccountId: String?,
    @ColumnInfo(name = "current_display_id")
    val currentDisplayAccountId: String?
)
