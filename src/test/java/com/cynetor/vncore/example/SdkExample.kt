package com.cynetor.vncore.example

import com.cynetor.stubs.AndroidKeyStoreProvider
import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.OrderChangedListener
import com.cynetor.vncore.initializeCyneTor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * README example: starts the stand-in backend, initialises the SDK against it and prints the user
 * and environment it got; then the full initialisation opens the notify socket and an order
 * notification that the backend pushes arrives. Run it with
 * mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        AndroidKeyStoreProvider.install()
        val backend = Backend(mapOf("demo-sdk-key" to "demo-sdk-secret")).start()
        val config = """{"service_base_urls": ${backend.serviceBaseUrlsJson()}, "organization_name": "Arena",
            "venues": [{"venue_uuid": "venue-1", "venue_display_name": "Main Stadium"}]}"""

        val done = CountDownLatch(1)
        CyneTor.initialize("demo-sdk-key", "demo-sdk-secret", RuntimeEnvironment.getApplication(), null, config,
            { done.countDown() }, { error -> println("Initialisation failed: $error"); done.countDown() })
        done.await(30, TimeUnit.SECONDS)

        println("User: ${CyneTor.user}")
        println("Environment: ${CyneTor.environment}")

        // The full initialisation reuses the stored user and connects the notify socket, which
        // names itself to the backend with the user's UUID.
        runBlocking { initializeCyneTor(RuntimeEnvironment.getApplication(), "demo-sdk-key", "demo-sdk-secret", null) }
        val arrived = CountDownLatch(1)
        val listener = object : OrderChangedListener {
            override fun onOrderChanged(orderUUID: String) {
                println("Order changed: $orderUUID")
                arrived.countDown()
            }
        }
        CyneTor.subscribeOrderChanged(listener)
        val userUUID = CyneTor.user!!.userUUID
        val end = System.currentTimeMillis() + 10_000
        while (userUUID !in backend.notify.clientIds && System.currentTimeMillis() < end) Thread.sleep(20)
        backend.notify.push(userUUID, """{"update": {"resource": "orders", "id": "order-42", "state": "ready"}}""")
        arrived.await(10, TimeUnit.SECONDS)

        CyneTor.unsubscribeOrderChanged(listener)
        CyneTor.webSocket = null // no reconnect once the backend stops
        backend.stop()
    }
}
