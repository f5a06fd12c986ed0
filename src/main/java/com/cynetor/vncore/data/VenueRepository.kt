/*
 * Exposes VenueDao through the shared database: writes return a Deferred from GlobalScope.async
 * that callers await, while reads are not wrapped.
 */
package com.cynetor.vncore.data

import android.content.Context

import androidx.lifecycle.LiveData

import com.cynetor.vncore.CyneTorDatabase
import com.cynetor.vncore.model.Venue

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class VenueRepository(var context: Context) {

    val cyneTorDB: CyneTorDatabase = CyneTorDatabase.getDatabase(context)
    val venueDao: VenueDao = cyneTorDB.venueDao()

    fun insertVenues(venues: List<Venue>) = GlobalScope.async{
        venueDao.insertVenues(venues)
    }

    fun insertVenue(venue: Venue) = GlobalScope.async {
        venueDao.insertVenue(venue)
    }

    fun deleteVenue(venueUUID: String) = GlobalScope.async {
        venueDao.deleteVenue(venueUUID)
    }

    /**
     * Returned directly, since the DAO's LiveData runs its query when observed and emits again
     * after the Venue table changes.
     */
    fun getVenue(venueUUID: String): LiveData<Venue> {
        return venueDao.getVenue(venueUUID)
    }

    fun count(): Int {
        return venueDao.count()
    }
}
