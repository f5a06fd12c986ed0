/*
 * Room access to the loyalty_user table as a single-row store: both getters read the first row via
 * LIMIT 1, inserts replace on key clashes, and deletes go by entity, by externalId or all rows.
 */
package com.cynetor.vnticket.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cynetor.vnticket.model.LoyaltyUser

@Dao
interface LoyaltyUserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLoyaltyUser(loyaltyUser: LoyaltyUser)

    /**
     * Returns null on an empty table; with no ORDER BY, which row comes back when there are
     * several is unspecified.
     */
    @Query("SELECT * FROM loyalty_user LIMIT 1")
    fun getLoyaltyUser(): LoyaltyUser?

    @Query("SELECT * FROM loyalty_user LIMIT 1")
    fun getLoyaltyUserLiveData(): LiveData<LoyaltyUser?>

    @Delete
    fun deleteLoyaltyUser(loyaltyUser: LoyaltyUser)

    @Query("DELETE FROM loyalty_user WHERE externalId = :externalId")
    fun deleteLoyaltyUser(externalId: String)

    @Query("DELETE FROM loyalty_user")
    fun deleteAllLoyaltyUsers()
}
