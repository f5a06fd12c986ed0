package com.cynetor.vnticket

import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.resetCyneTor
import com.cynetor.vnticket.data.AwardsRuleRepository
import com.cynetor.vnticket.model.ACCEPTED
import com.cynetor.vnticket.model.ACTIVE
import com.cynetor.vnticket.model.CANCELED
import com.cynetor.vnticket.model.LoyaltyBalanceTransfer
import com.cynetor.vnticket.model.LoyaltyBalanceTransferResponse
import com.cynetor.vnticket.model.LoyaltyUser
import com.cynetor.vnticket.model.TransferActionRequest
import com.cynetor.vnticket.model.TransferTransaction
import com.cynetor.vnticket.service.LoyaltyService
import com.cynetor.vnticket.service.StubService
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoyaltyServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    private lateinit var service: LoyaltyService

    @Before
    fun setUp() {
        // Resetting first means state left in the process by an earlier test does not reach this
        // one.
        resetCyneTor()
        backend = startLoyaltyBackend()
        initialize(backend)
        logInAs(ANN, "T-100")
    }

    @After
    fun tearDown() {
        backend.stop()
        resetCyneTor()
    }

    private fun logInAs(email: String, ticketingId: String) {
        // The login is awaited, and a new LoyaltyService is built after it, so a test that
        // switches user gets a service created after the switch.
        runBlocking { StubService(context).login(email, ticketingId, "sdk", null).await() }
        service = LoyaltyService(context)
    }

    /** Runs an Async form and gives what its success or failure callback got. */
    private fun <T> callback(call: ((T) -> Unit, (Throwable) -> Unit) -> Any): Any? {
        // Both callbacks complete the same future, so the caller gets either the value or the
        // Throwable and must check its type. get waits at most 30 seconds and throws
        // TimeoutException if neither callback runs.
        val result = CompletableFuture<Any?>()
        call({ result.complete(it) }, { result.complete(it) })
        return result.get(30, TimeUnit.SECONDS)
    }

    @Test
    fun loyaltyUserAwardRulesAndHistory() {
        val user = runBlocking { service.fetchLoyaltyUserAsync().await() }!!
        // The UUID is copied from the answer because the backend generates it. Every other field
        // is compared against Ann's seeded values, including her 1000-cent balance.
        assertEquals(LoyaltyUser("T-100", "Ann", "Lee", ANN, 1000.0, false, null, user.loyaltyUserUUID, true), user)
        assertEquals(RULES, runBlocking { AwardsRuleRepository(context).fetchAwardsRulesList() })
        // No transfer has been made yet, so the history is empty.
        assertEquals(emptyList<Any>(), service.getTransactions())
    }

    @Test
    fun withoutTicketingLoginTheCallsFailWithTheirMapping() {
        // Logging out with empty arguments leaves no ticketing account. The user fetch must then
        // fail with a LoyaltyServiceException that names the cause. The other calls must fail with
        // UnknownServerError carrying the localised unknown-error string.
        runBlocking { StubService(context).logout("", "").await() }

        val user = assertThrows(LoyaltyService.LoyaltyServiceException::class.java) { runBlocking { service.fetchLoyaltyUserAsync().await() } }
        assertTrue(user.message!!.contains("No ticketing account is logged in"))
        val unknown = context.getString(R.string.unknown_error)
        assertEquals(unknown, assertThrows(LoyaltyService.UnknownServerError::class.java) { service.getTransactions() }.message)
        assertEquals(unknown, assertThrows(LoyaltyService.UnknownServerError::class.java) {
            service.transferBalance(LoyaltyBalanceTransfer(BOB, "", 1.0))
        }.message)
    }

    @Test
    fun transferMovesTheBalanceUntilCanceled() {
        // 300 of Ann's 1000 cents go to Bob. The sender's transaction and a fresh user fetch both
        // show 700 while the transfer is still ACTIVE, before Bob acts.
        val sent = service.transferBalance(LoyaltyBalanceTransfer(BOB, "Tickets", 300.0))
        assertEquals(ACTIVE, sent.state)
        assertEquals(700, sent.getTransaction(TransferTransaction.SENDER).balance)
        assertEquals(700.0, runBlocking { service.fetchLoyaltyUserAsync().await() }?.loyaltyBalanceInCents)

        val canceled = service.cancelTransfer(TransferActionRequest(sent.transfer.uuid))
        assertEquals(CANCELED, canceled.state)
        // Cancelling restores 1000. The history holds both legs, -300 for the sender and 300 for
        // the recipient, and both are now CANCELED.
        assertEquals(1000, canceled.getTransaction(TransferTransaction.CANCELED).balance)
        val history = service.getTransactions()
        assertEquals(listOf(-300, 300), history.map { it.amountInCents })
        assertEquals(listOf(CANCELED, CANCELED), history.map { it.transferState })

        // A second cancel of the same UUID is refused with the server's own message.
        val again = assertThrows(LoyaltyService.TransferActionFailedException::class.java) {
            service.cancelTransfer(TransferActionRequest(sent.transfer.uuid))
        }
        assertEquals("This transfer is already canceled", again.message)
        // An unknown UUID maps to TransferNotFoundException with a localised string, not the
        // server's text.
        val missing = assertThrows(LoyaltyService.TransferNotFoundException::class.java) {
            service.acceptBalanceTransfer(TransferActionRequest("no-such-transfer"))
        }
        assertEquals(context.getString(R.string.accept_transfer_not_found), missing.message)
        // 1001 is one cent over the restored balance of 1000, so the amount check fails.
        val tooMuch = assertThrows(LoyaltyService.LoyaltyServiceException::class.java) {
            service.transferBalance(LoyaltyBalanceTransfer(BOB, "", 1001.0))
        }
        assertEquals("The amount exceeds your balance", tooMuch.message)
    }

    @Test
    fun recipientAcceptsATransferThroughTheAsyncForms() {
        // callback returns Any?. If the failure callback ran instead, this cast throws
        // ClassCastException and fails the test.
        val sent = callback<LoyaltyBalanceTransferResponse> { ok, fail -> service.transferBalanceAsync(LoyaltyBalanceTransfer(BOB, "Gift", 250.0), ok, fail) }
                as LoyaltyBalanceTransferResponse
        assertEquals(ACTIVE, sent.state)

        // Bob (T-200) starts at 0, so accepting the 250-cent gift brings both his transaction
        // balance and his fetched balance to 250.
        logInAs(BOB, "T-200")
        val accepted = callback<LoyaltyBalanceTransferResponse> { ok, fail -> service.acceptBalanceTransferAsync(TransferActionRequest(sent.transfer.uuid), ok, fail) }
                as LoyaltyBalanceTransferResponse
        assertEquals(ACCEPTED, accepted.state)
        assertEquals(250, accepted.getTransaction(TransferTransaction.ACCEPTED).balance)
        assertEquals(250.0, runBlocking { service.fetchLoyaltyUserAsync().await() }?.loyaltyBalanceInCents)

        // The callback form hands error statuses to failure with the server's message.
        val failed = callback<LoyaltyBalanceTransferResponse> { ok, fail -> service.cancelTransferAsync(TransferActionRequest(sent.transfer.uuid), ok, fail) }
        // The failure callback delivered a Throwable, so the result is cast to Exception to read
        // its message.
        assertEquals("This transfer is already accepted", (failed as Exception).message)
    }
}
