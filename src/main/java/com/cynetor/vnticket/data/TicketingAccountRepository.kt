/*
 * Keeps the signed-in ticketing account in an in-memory field backed by the Room table and by
 * StubService. Reads try the field, then the database, and reach the network only on login or when
 * the current display id is absent. Each fetched account is saved through storeTicketingAccount,
 * which writes the row and updates the field; deleteAllTicketingAccounts logs out and clears both.
 */
package com.cynetor.vnticket.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import com.cynetor.vncore.concurrency.BaseCoroutineScope
import com.cynetor.vnticket.CyneTorDatabase
import com.cynetor.vnticket.model.Stub
import com.cynetor.vnticket.model.TicketingLoginData
import com.cynetor.vnticket.service.StubService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "TicketingAccountRepo"

class TicketingAccountRepository private constructor(val context: Context): BaseCoroutineScope {
    companion object {
        /**
         * One instance per process, created on the first call with the Context passed then;
         * Context arguments on later calls are ignored.
         */
        private var instance: TicketingAccountRepository? = null
        fun getInstance(context: Context): TicketingAccountRepository =
            instance ?: TicketingAccountRepository(context).also { instance = it }
    }

    /**
     * In-memory copy of the last account read or stored; reads and stores set it, and
     * deleteAllTicketingAccounts clears it.
     */
    private var account: TicketingAccount? = null

    /**
     * A new StubService is built from the context on every access.
     */
    private val api: StubService
        get() = StubService(context)
    private val db = CyneTorDatabase.getDatabase(context)
    private val dao = db.accountDao()

    /**
     * Any database exception is logged and turned into null.
     */
    suspend fun getTicketingAccount(): TicketingAccount? = withContext(Dispatchers.IO) {
        try {
            return@withContext account ?: dao.getTicketingAccount()
                .also { newAcct -> account = newAcct }
        } catch (exc: Exception) {
            Log.e(TAG, "Database fetch failure", exc)
        }
        return@withContext null
    }

    suspend fun getTicketingAccountAndRefreshIfCurrentDisplayIdIsMissing(): TicketingAccount? = withContext(Dispatchers.IO) {
        try {
            val account = account ?: dao.getTicketingAccount()
                .also { newAcct -> account = newAcct }
            // Also true when nothing is stored. The fetched account keeps the existing name, and a
            // null fetch yields null.
            if (account?.currentDisplayAccountId == null) {
                return@withContext api.fetchTicketingAccount()?.ticketingAccount?.let { ticketingAccount ->
                    storeTicketingAccount(ticketingAccount, account?.name)
                }
            }
            return@withContext account
        } catch(exc: Exception) {
            Log.e(TAG, "Error fetching TicketingAccount with current displayId", exc)
        }
        return@withContext null
    }

    /**
     * Suspends on the login call on the caller's dispatcher; network failures are logged and end
     * in null.
     */
    suspend fun getTicketingAccount(loginData: TicketingLoginData, loginFlow: String = "sdk"): TicketingAccount? {
        var stubHolder: Stub? = null
        try {
            stubHolder = api.login(
                loginData.userEmailAddress,
                loginData.userTicketingId,
                loginFlow,
                loginData.apiToken,
            ).await()
        } catch(exc: Exception) {
            Log.e(TAG, "Network failure", exc)
        }
        val fullname = loginData.firstName + " " + loginData.lastName
        // Null when login failed or returned no account; a failed insert also yields null. The
        // insert runs on the IO dispatcher, as Room requires, whichever dispatcher calls.
        return stubHolder?.ticketingAccount?.let { ticketingAccount ->
            try {
               withContext(Dispatchers.IO) { storeTicketingAccount(ticketingAccount, fullname) }
            } catch (exc: Exception) {
                Log.e(TAG, "Database insert failure", exc)
                null
            }
        }
    }

    fun getTicketingAccountLiveData(): LiveData<TicketingAccount>? =
        dao.getTicketingAccountLiveData()

    fun storeTicketingAccount(
        stubAccount: Stub.TicketingAccount,
        fullname: String?
    ): TicketingAccount {
        // Missing externalID, email or seasonTicketHolder throws NullPointerException, which the
        // callers above catch and log. Example: displayAccountId null and memberID M1 give
        // displayAccountId M1 but currentDisplayAccountId null, so the refresh method above will
        // fetch again.
        val newTicketingAccount =
            TicketingAccount(
                externalId = stubAccount.externalID!!,
                email = stubAccount.email!!,
                name = fullname,
                isSeasonTicketHolder = stubAccount.seasonTicketHolder!!,
                displayAccountId = stubAccount.displayAccountId ?: stubAccount.providerIDs?.memberID ?: stubAccount.externalID,
                currentDisplayAccountId = stubAccount.displayAccountId,
            )
        // Runs the insert on the calling thread; both callers here invoke it inside
        // Dispatchers.IO.
        dao.insertTicketingAccount(newTicketingAccount)
        account = newTicketingAccount
        return newTicketingAccount
    }

    suspend fun deleteAllTicketingAccounts() = withContext(Dispatchers.IO) {
        // Cleared first so later reads go to the database, even if the calls below fail.
        account = null
        try {
            api.logout("", "").await()
        } catch(exc: Exception) {
            // A failed logout still deletes the stored rows below.
            Log.e(TAG, "Delete All Ticketing Accounts Failure")
        }
        try {
            dao.deleteAllTicketingAccounts()
        } catch (exc: Exception) {
            Log.e(TAG, "Delete All Ticketing Accounts Failure")
        }
    }
}
