/*
 * Room DAO for the Venue table: inserts overwrite clashing rows, deletes go by entity or by uuid,
 * getVenue returns LiveData and count answers on the calling thread.
 */
package com.cynetor.vncore.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.cynetor.vncore.model.Venue

@Dao
interface VenueDao {
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    fun insertVenues(venue: List<Venue>)

    @Insert (onConflict = OnConflictStrategy.REPLACE)
    fun insertVenue(venue: Venue)

    /**
     * Room matches the given venues by primary key, and any that have no row are simply not
     * deleted.
     */
    @Delete()
    fun deleteVenues(venues: List<Venue>)

    @Delete()
    fun deleteVenue(venue: Venue)

    @Query("DELETE FROM Venue WHERE uuid = :venueUUID")
    fun deleteVenue(venueUUID: String)

    @Query("SELECT * FROM Venue WHERE uuid = :venueUUID")
    fun getVenue(venueUUID: String): LiveData<Venue>

    @Query("SELECT COUNT(*) FROM Venue")
    fun count(): Int

}
