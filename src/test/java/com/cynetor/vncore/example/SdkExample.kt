package com.cynetor.vncore.example

import android.os.Looper
import com.cynetor.stubs.AndroidKeyStoreProvider
import com.cynetor.stubs.backend.Backend
import com.cynetor.stubs.backend.Loyalty
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.OrderChangedListener
import com.cynetor.vncore.initializeCyneTor
import com.cynetor.vnticket.VNTicket
import com.cynetor.vnticket.model.LoyaltyBalanceTransfer
import com.cynetor.vnticket.model.TicketingLoginData
import com.cynetor.vnticket.model.TransferActionRequest
import com.cynetor.vnticket.protocol.LoginResultListener
import com.cynetor.vnticket.rebindVNTicket
import com.cynetor.vnticket.service.LoyaltyService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * README example: starts the stand-in backend, initialises the SDK against it and prints the user
 * and environment it got; then logs in to a ticketing account and shows its loyalty balance, a
 * balance transfer and its cancel (vnticket); then the full initialisation opens the notify socket
 * and an order notification that the backend pushes arrives. Run it with
 * mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        AndroidKeyStoreProvider.install()
        // The backend accepts only this key and secret pair.
        val backend = Backend(mapOf("demo-sdk-key" to "demo-sdk-secret")).start()
        // The backend's loyalty service: one member with 10.00 on her balance, no award rules.
        Loyalty(backend, listOf(Loyalty.Member("ann@example.com", "T-100", "Ann", "Lee", 1000)), JsonArray(emptyList()))
        val config = """{"service_base_urls": ${backend.serviceBaseUrlsJson()}, "organization_name": "Arena",
            "venues": [{"venue_uuid": "venue-1", "venue_display_name": "Main Stadium"}]}"""

        val done = CountDownLatch(1)
        // Both callbacks count down, so the wait ends on success or failure; a timeout just goes
        // on after 30 seconds.
        CyneTor.initialize("demo-sdk-key", "demo-sdk-secret", RuntimeEnvironment.getApplication(), null, config,
            { done.countDown() }, { error -> println("Initialisation failed: $error"); done.countDown() })
        done.await(30, TimeUnit.SECONDS)

        println("User: ${CyneTor.user}")
        println("Environment: ${CyneTor.environment}")

        rebindVNTicket() // test plumbing: Robolectric gives each test a new Application
        val listener = object : LoginResultListener {
            override fun onLoginSuccess(userData: TicketingLoginData) = println("Ticketing login: ${userData.userEmailAddress}")
            override fun onLoginFailure() = println("Ticketing login failed")
        }
        VNTicket.registerLoginResultListener(listener)
        // Returns a job; the listener is only told once the main looper runs.
        val login = VNTicket.onLoginSuccess(TicketingLoginData("ann@example.com", "T-100", "Ann", "Lee"))
        // Listeners are told on the main thread, whose looper Robolectric runs only when asked.
        while (!login.isCompleted) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) }
        VNTicket.unregisterLoginResultListener(listener)

        val loyalty = LoyaltyService(RuntimeEnvironment.getApplication())
        fun balance() = runBlocking { loyalty.fetchLoyaltyUserAsync().await() }?.loyaltyBalanceInCents
        println("Balance: ${balance()} cents")
        // The 300.0 comes back in the transfer's state, and the balance that follows shows whether
        // it was taken.
        val transfer = loyalty.transferBalance(LoyaltyBalanceTransfer("bob@example.com", "Two tickets", 300.0))
        println("Transfer of 300 to bob@example.com: ${transfer.state}; balance: ${balance()} cents")
        // Cancels by the UUID of the transfer just made.
        val canceled = loyalty.cancelTransfer(TransferActionRequest(transfer.transfer.uuid))
        println("Transfer ${canceled.state}; balance: ${balance()} cents")

        // The full initialisation reuses the stored user and connects the notify socket, which
        // names itself to the backend with the user's UUID.
        runBlocking { initializeCyneTor(RuntimeEnvironment.getApplication(), "demo-sdk-key", "demo-sdk-secret", null) }
        val arrived = CountDownLatch(1)
        val orderListener = object : OrderChangedListener {
            override fun onOrderChanged(orderUUID: String) {
                println("Order changed: $orderUUID")
                arrived.countDown()
            }
        }
        CyneTor.subscribeOrderChanged(orderListener)
        val userUUID = CyneTor.user!!.userUUID
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for the socket to name itself, since a push made before then
        // would reach no client.
        while (userUUID !in backend.notify.clientIds && System.currentTimeMillis() < end) Thread.sleep(20)
        backend.notify.push(userUUID, """{"update": {"resource": "orders", "id": "order-42", "state": "ready"}}""")
        arrived.await(10, TimeUnit.SECONDS)

        CyneTor.unsubscribeOrderChanged(orderListener)
        CyneTor.webSocket = null // no reconnect once the backend stops
        backend.stop()
    }
}
