package com.cynetor.vncore

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.cynetor.vncore.data.DeviceDao
import com.cynetor.vncore.data.OrganizationDao
import com.cynetor.vncore.data.UserDao
import com.cynetor.vncore.data.VenueDao
import com.cynetor.vncore.model.Device
import com.cynetor.vncore.model.Organization
import com.cynetor.vncore.model.User
import com.cynetor.vncore.model.Venue
import com.cynetor.vncore.protocol.ReInitListener

/**
 * Destructive migration is enabled, so any schema version change drops all local tables instead of
 * migrating them.
 */
@Database(entities = [User::class, Organization::class, Venue::class, Device::class], version = 1)
abstract class CyneTorDatabase: RoomDatabase(), ReInitListener {

    abstract fun userDao(): UserDao
    abstract fun organizationDao(): OrganizationDao
    abstract fun venueDao(): VenueDao
    abstract fun deviceDao(): DeviceDao

    /**
     * Called by the re-init router; wipes every table but keeps the same database instance open.
     */
    override fun onReInit() {
        instance?.clearAllTables()
    }

    companion object {
        @Volatile
        private var instance: CyneTorDatabase? = null

        /**
         * Double-checked lazy singleton built on the application context; the database that is
         * built subscribes to the router once, inside the lock.
         */
        fun getDatabase(context: Context): CyneTorDatabase {
            if (instance == null) {
                synchronized(RoomDatabase::class.java) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(context.applicationContext, CyneTorDatabase::class.java, "cynetor_db")
                            .fallbackToDestructiveMigration()
                            .build()
                        //Bind the ReInitRouter to this object.  This allows it to notify this Database on reInit()
                        CyneTor.reInitRouter.subscribeListener(instance!!)
                    }
                }
            }
            return instance!!
        }
    }
}
