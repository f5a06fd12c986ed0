package com.cynetor.vnticket

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The new column is nullable with no default, so existing ticketing_account rows get NULL
        // and the schema version moves from 3 to 4 without rebuilding the table.
        database.execSQL("ALTER TABLE ticketing_account ADD COLUMN current_display_account_id TEXT")
    }
}
