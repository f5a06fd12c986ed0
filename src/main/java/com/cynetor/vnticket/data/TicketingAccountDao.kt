/*
 * Declares Room reads and writes on the ticketing account table, which the repository treats as
 * holding at most one account.
 */
package com.cynetor.vnticket.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TicketingAccountDao {
    /**
     * Reinserting an existing external_id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTicketingAccount(ticketingAccount: TicketingAccount)

    @Delete
    fun deleteTicketingAccount(ticketingAccount: TicketingAccount)

    @Query("DELETE FROM $TICKETING_ACCOUNT_TABLE_NAME WHERE external_id = :id")
    fun deleteTicketingAccount(id: String)

    @Query("DELETE FROM $TICKETING_ACCOUNT_TABLE_NAME")
    fun deleteAllTicketingAccounts()

    /**
     * With no WHERE clause, one row is returned, or null when the table is empty.
     */
    @Query("SELECT * FROM $TICKETING_ACCOUNT_TABLE_NAME")
    fun getTicketingAccount(): TicketingAccount?

    @Query("SELECT * FROM $TICKETING_ACCOUNT_TABLE_NAME")
    fun getTicketingAccountLiveData(): LiveData<TicketingAccount>?
}
