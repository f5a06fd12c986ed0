package com.cynetor.vnticket

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.util.Base64
import androidx.room.Room
import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.resetCyneTor
import com.cynetor.vncore.security.Keystore
import com.cynetor.vnticket.data.LoyaltyUserRepository
import com.cynetor.vnticket.data.TicketingAccountRepository
import com.cynetor.vnticket.data.TicketingAccount
import com.cynetor.vnticket.model.TicketingLoginData
import com.cynetor.vnticket.protocol.LoginResultListener
import com.cynetor.vnticket.service.StubService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VNTicketTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    private val results = mutableListOf<String>()
    /**
     * Each result becomes one string. The success line also records whether it ran on the main
     * looper, so the test can assert the thread that delivered it.
     */
    private val listener = object : LoginResultListener {
        override fun onLoginSuccess(userData: TicketingLoginData) {
            results += "success ${userData.userEmailAddress} on main: ${Looper.myLooper() == Looper.getMainLooper()}"
        }

        override fun onLoginFailure() {
            results += "failure"
        }
    }
    /**
     * A getter, so each read calls getDatabase again with the current Application.
     */
    private val database get() = CyneTorDatabase.getDatabase(context)

    @Before
    fun setUp() {
        resetCyneTor()
        backend = startLoyaltyBackend()
        initialize(backend)
        rebindVNTicket()
        VNTicket.registerLoginResultListener(listener)
    }

    @After
    fun tearDown() {
        VNTicket.unregisterLoginResultListener(listener)
        backend.stop()
        resetCyneTor()
    }

    private fun logout() {
        var done = false
        // The failure callback rethrows the error rather than ignoring it. idleUntil then waits
        // for done and fails the test after 30 seconds if success never comes.
        VNTicket.logout({ done = true }, { throw it })
        idleUntil { done }
    }

    @Test
    fun loginStoresAccountAndLoyaltyUserThenTellsListenersAndLogoutClearsThem() {
        // onLoginSuccess returns a Job. idleUntilDone drains the main looper until the Job
        // completes, and the listener is called during that draining.
        VNTicket.onLoginSuccess(TicketingLoginData(ANN, "T-100", "Ann", "Lee")).idleUntilDone()

        assertEquals(listOf("success $ANN on main: true"), results)
        // The stored name is the first and last names joined by a space.
        assertEquals(TicketingAccount("T-100", ANN, "Ann Lee", true, "T-100", "T-100"), io { database.accountDao().getTicketingAccount() })
        // Room holds the keychain's encrypted copy of the loyalty user.
        val stored = io { LoyaltyUserRepository(context).getLoyaltyLocalUser() }!!
        // The first name in Room is Base64 text. Decoding it and decrypting under the key alias
        // "loyalty_first_name" must give back "Ann".
        assertEquals("Ann", Keystore.decryptData(context, "loyalty_first_name", Base64.decode(stored.firstName, Base64.DEFAULT)))
        assertEquals(1000.0, stored.loyaltyBalanceInCents)
        assertEquals(true, stored.isFromRoom)

        logout()
        assertNull(io { database.accountDao().getTicketingAccount() })
        assertNull(io { database.loyaltyUserDao().getLoyaltyUser() })
        // Logout also clears the stubs service's account, so fetching it now throws.
        assertThrows(StubService.StubServiceException::class.java) { StubService(context).fetchTicketingAccount() }
    }

    @Test
    fun accountLoginFromTheMainThreadIsStoredAndAnOfflineLogoutStillClearsIt() {
        val repository = TicketingAccountRepository.getInstance(context)
        // In Robolectric the test runs on the main looper's thread, so this call is made from the
        // main thread.
        val account = runBlocking { repository.getTicketingAccount(TicketingLoginData(ANN, "T-100", "Ann", "Lee")) }
        assertEquals("T-100", account?.externalId)
        assertEquals(account, io { database.accountDao().getTicketingAccount() })

        // The backend is stopped before the delete, so clearing the local row must not depend on
        // reaching the server.
        backend.stop()
        runBlocking { repository.deleteAllTicketingAccounts() }
        assertNull(io { database.accountDao().getTicketingAccount() })
    }

    @Test
    fun unknownTicketingAccountTellsListenersOfFailureAndStoresNothing() {
        // T-999 is not a seeded member, so the login fails. The listener hears failure,
        // isHandlingLogin falls back to false and no account is stored.
        VNTicket.onLoginSuccess(TicketingLoginData(ANN, "T-999", "Ann", "Lee")).idleUntilDone()

        assertEquals(listOf("failure"), results)
        assertFalse(VNTicket.isHandlingLogin)
        assertNull(io { database.accountDao().getTicketingAccount() })
    }

    @Test
    fun reInitWithAnotherOrganizationClearsTheTicketDatabase() {
        VNTicket.onLoginSuccess(TicketingLoginData(BOB, "T-200", "Bob", "Ray")).idleUntilDone()
        assertEquals("T-200", io { database.accountDao().getTicketingAccount() }?.externalId)

        // The backend accepts both keys with the same secret, so initialising with the other key
        // succeeds, and the stored account and loyalty user must be wiped.
        initialize(backend, OTHER_SDK_KEY)
        assertNull(io { database.accountDao().getTicketingAccount() })
        assertNull(io { database.loyaltyUserDao().getLoyaltyUser() })
    }

    @Test
    fun migration3To4AddsTheCurrentDisplayAccountColumn() {
        // Builds a version-3 database by hand with plain SQLite: both tables as the test defines
        // them at version 3, plus one account row.
        val file = context.getDatabasePath("version3.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `ticketing_account` (`external_id` TEXT NOT NULL, `email` TEXT NOT NULL, `name` TEXT, `is_sth` INTEGER NOT NULL, `display_account_id` TEXT, PRIMARY KEY(`external_id`))")
            db.execSQL("CREATE TABLE `loyalty` (`externalUserId` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `email` TEXT NOT NULL, `loyaltyBalanceInCents` REAL, `isFromRoom` INTEGER, `loyaltyName` TEXT, `loyaltyUserUUID` TEXT, PRIMARY KEY(`externalUserId`))")
            db.execSQL("INSERT INTO ticketing_account VALUES ('T-1', 'a@example.com', 'A', 1, 'D-1')")
            // This sets SQLite's user_version, which Room reads as the schema version to migrate
            // from.
            db.version = 3
        }
        // Room opens the file lazily, so the migration runs on the first query inside io. Only
        // MIGRATION_3_4 is registered, so Room needs no other step from version 3.
        val migrated = Room.databaseBuilder(context, CyneTorDatabase::class.java, "version3.db").addMigrations(MIGRATION_3_4).build()

        // The old row survives with the new column null, and its is_sth value of 1 reads back as
        // true.
        assertEquals(TicketingAccount("T-1", "a@example.com", "A", true, "D-1", null), io { migrated.accountDao().getTicketingAccount() })
        migrated.close()
    }
}
