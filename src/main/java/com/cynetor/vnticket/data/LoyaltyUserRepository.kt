package com.cynetor.vnticket.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import com.cynetor.vncore.concurrency.BaseCoroutineScope
import com.cynetor.vnticket.CyneTorDatabase
import com.cynetor.vnticket.model.BalanceHistoryTransaction
import com.cynetor.vnticket.model.LoyaltyBalanceTransferResponse
import com.cynetor.vnticket.model.LoyaltyUser
import com.cynetor.vnticket.model.TransferActionRequest
import com.cynetor.vnticket.service.LoyaltyService
import com.cynetor.vnticket.util.LoyaltyUserKeychain
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private const val TAG = "LoyaltyUserRepository"
private const val LOYALTY_FETCH_RETRY_TIMES = 5

/**
 * Async helpers run in the BaseCoroutineScope, so they outlive the caller.
 */
class LoyaltyUserRepository(val context: Context): BaseCoroutineScope {
    private val cyneTorDB = CyneTorDatabase.getDatabase(context)
    private val loyaltyUserDao = cyneTorDB.loyaltyUserDao()

    private val keychain: LoyaltyUserKeychain = LoyaltyUserKeychain()
    private fun getLoyaltyService() = LoyaltyService(context)


    /** Insert runs on the IO dispatcher, safe to call from main thread **/
    fun insertUserAsync(loyaltyUser: LoyaltyUser) = async(Dispatchers.IO) {
        Log.d(TAG, "Inserting loyalty user")
        kotlin.runCatching {
            // Clearing before inserting keeps the table at one row, so getLoyaltyLocalUser and the
            // LiveData always see the latest user.
            loyaltyUserDao.deleteAllLoyaltyUsers() // Guaranteed only one row on the table.
            loyaltyUserDao.insertLoyaltyUser(loyaltyUser)
        }.getOrElse{Log.e(TAG, "", it)}
    }

    /** Delete runs on the IO dispatcher, safe to call from main thread **/
     fun deleteUserAsync(externalId: String) = async(Dispatchers.IO) {
        loyaltyUserDao.deleteLoyaltyUser(externalId)
    }

    fun deleteAllUsersAsync() =  async(Dispatchers.IO) {
        kotlin.runCatching {
            loyaltyUserDao.deleteAllLoyaltyUsers()
        }.getOrElse{Log.e(TAG, "", it)}
    }

    /**
     * Runs the DAO query on the calling thread, unlike the async helpers.
     */
    fun getLoyaltyLocalUser() = loyaltyUserDao.getLoyaltyUser()?.apply {
        // Setting here the transient property value since we retrive the object from room.
        // if we create the object directly, we dont need to set this prop
        isFromRoom = true
    }

    fun fetchLoyaltyAsync(): Deferred<LoyaltyUser?> = async(Dispatchers.IO) {
        return@async runCatching {
            // A null response skips the insert and yields null; any thrown error also ends as
            // null, so callers cannot tell the two apart.
            getLoyaltyService().fetchLoyaltyUserAsync().await()?.run  {
                insertUserAsync(this).await()
                this
            }
        }.getOrElse {
            Log.e(TAG, "Error fetching loyalty user", it)
            null
        }
    }

    fun getLoyaltyUserLiveData(): LiveData<LoyaltyUser?> {
        return loyaltyUserDao.getLoyaltyUserLiveData()
    }

    suspend fun fetchLoyaltyUserLocalThenNetworkAsync(): LoyaltyUser? =
        withContext(Dispatchers.IO) {
            runCatching {
                // The network is hit only when no row is stored locally; a stored user is returned
                // as is, without the isFromRoom flag.
                loyaltyUserDao.getLoyaltyUser() ?: getLoyaltyService().fetchLoyaltyUserAsync().await()?.run {
                    insertUserAsync(this).await()
                    this
                }
            }.getOrElse {
                Log.e(TAG, "Error fetching loyalty user", it)
                null
            }
        }

    /**
     *  Fetches the info for loyalty user from the backend. If it fails
     *  it will try again up to times specified by LOYALTY_FETCH_RETRY_TIMES,
     *  waiting a second after each failed attempt.
     *
     */
    suspend fun fetchLoyaltyUserWithRetry(): LoyaltyUser? =
        withContext(Dispatchers.IO) {
            var loyaltyUser: LoyaltyUser? = null
            // Up to LOYALTY_FETCH_RETRY_TIMES (5) attempts with a 1s delay after each thrown
            // failure, so at most about 5s of waiting. A null response is not an exception, so it
            // retries at once with no delay.
            repeat(LOYALTY_FETCH_RETRY_TIMES) {
                try {
                    loyaltyUser = getLoyaltyService().fetchLoyaltyUserAsync().await()
                    loyaltyUser?.run {
                        val encryptedLoyaltyUser = keychain.encryptLoyaltyUserInfo(context,this)
                        insertUserAsync(encryptedLoyaltyUser).await()
                        // Returns the fetched user as received, while the copy stored in Room is
                        // the one passed through the keychain.
                        return@withContext this
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to register loyalty user data", e)
                    delay(1000)
                }
            }
            // Reached only when every attempt threw or returned null; then this is the last
            // attempt's result, which is null.
            loyaltyUser
        }

    /**
     * Synchronously fetch the transactions
     *  @return a list of transactions
     */
    fun fetchTransactions(): List<BalanceHistoryTransaction> {
        return getLoyaltyService().getTransactions()
    }

    /**
     * Synchronously cancels a transfer
     */
    @Throws(Throwable::class)
    fun cancelTransfer(transferUuid: String): LoyaltyBalanceTransferResponse {
        return getLoyaltyService().cancelTransfer(TransferActionRequest(transferUuid))
    }
}
