/*
 * Room database for ticketing accounts and loyalty users, served as one lazily built shared
 * instance. That instance is subscribed to the reinit router, so each reinit empties every table,
 * and a migration carries version 3 schemas to version 4.
 */
package com.cynetor.vnticket

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.protocol.ReInitListener
import com.cynetor.vnticket.data.LoyaltyUserDao
import com.cynetor.vnticket.data.TicketingAccount
import com.cynetor.vnticket.data.TicketingAccountDao
import com.cynetor.vnticket.model.LoyaltyUser

@Database(
    entities = [TicketingAccount::class, LoyaltyUser::class],
    version = 4,
    exportSchema = false)
abstract class CyneTorDatabase : RoomDatabase(), ReInitListener {

  abstract fun accountDao() : TicketingAccountDao

  abstract fun loyaltyUserDao() : LoyaltyUserDao

  override fun onReInit() {
    // Acts on the shared instance rather than necessarily this object, and does nothing if none
    // has been built.
    instance?.clearAllTables()
  }

  companion object {

    private var instance: CyneTorDatabase? = null

    fun getDatabase(context: Context) : CyneTorDatabase {
      if (instance == null) {
        synchronized(RoomDatabase::class.java) {
          // Checked again under the lock so a thread that waited on it does not build a second
          // database.
          if (instance == null) {
            // Upgrades from version 3 use MIGRATION_3_4, and any other missing upgrade path drops
            // and recreates the tables.
            instance =
                Room.databaseBuilder(context.applicationContext,
                    CyneTorDatabase::class.java,
                    "cynetor_ticket_db"
                    ).addMigrations(MIGRATION_3_4).fallbackToDestructiveMigration().build()
          }
        }
        CyneTor.reInitRouter.subscribeListener(instance!!)
      }
      return instance!!
    }
  }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing rows get NULL in the new column.
        database.execSQL("ALTER TABLE ticketing_account ADD COLUMN current_display_account_id TEXT")
    }
}
