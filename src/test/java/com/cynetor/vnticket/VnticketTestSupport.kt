package com.cynetor.vnticket

import android.os.Looper
import com.cynetor.stubs.AndroidKeyStoreProvider
import com.cynetor.stubs.backend.Backend
import com.cynetor.stubs.backend.Loyalty
import com.cynetor.vncore.CyneTor
import com.cynetor.vncore.SDK_KEY
import com.cynetor.vncore.SDK_SECRET
import com.cynetor.vncore.configJson
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vnticket.data.LoyaltyUserRepository
import com.cynetor.vnticket.data.TicketingAccountRepository
import com.cynetor.vnticket.model.AwardsRule
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * These emails match the members startLoyaltyBackend registers.
 */
const val ANN = "ann@example.com"
const val BOB = "bob@example.com"
/** A second organisation the backend knows. */
const val OTHER_SDK_KEY = "other-sdk-key"

val RULES = listOf(AwardsRule("check_in", "rule-1", "2024-01-01T00:00", "2030-01-01T00:00", "UTC", true,
    "Check in", 500, "Arena", enable_push_notifications = false, start_time = "2024-01-01", end_time = "2030-01-01"))

/** The stand-in backend with the loyalty service, its members Ann (T-100, 1000 cents) and Bob (T-200, 0) and RULES. */
fun startLoyaltyBackend(): Backend {
    AndroidKeyStoreProvider.install()
    // Both keys share one secret, so only the key differs when initialize is given OTHER_SDK_KEY.
    val backend = Backend(mapOf(SDK_KEY to SDK_SECRET, OTHER_SDK_KEY to SDK_SECRET)).start()
    // The rules go through the app's own serializer, so what the backend returns decodes equal to
    // RULES.
    val rules = Json.parseToJsonElement(JsonSerializer.stringify(RULES, ListSerializer(AwardsRule.serializer()))).jsonArray
    Loyalty(backend, listOf(Loyalty.Member(ANN, "T-100", "Ann", "Lee", 1000, seasonTicketHolder = true),
        Loyalty.Member(BOB, "T-200", "Bob", "Ray", 0)), rules)
    return backend
}

/** Initialises the SDK against the backend and fails the test on error. */
fun initialize(backend: Backend, key: String = SDK_KEY) {
    // initialize reports through callbacks. The latch blocks for up to 30 s, and any error is kept
    // and asserted null.
    val done = CountDownLatch(1)
    var error: Throwable? = null
    CyneTor.initialize(key, SDK_SECRET, RuntimeEnvironment.getApplication(), null, configJson(backend.serviceBaseUrlsJson()),
        { done.countDown() }, { error = it; done.countDown() })
    assertTrue(done.await(30, TimeUnit.SECONDS))
    assertNull(error)
}

/** Runs the paused main looper until the condition holds. */
fun idleUntil(condition: () -> Boolean) {
    // The timeout is asserted inside the loop, so a condition that never holds fails the test
    // after 30 s.
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        assertTrue(System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * For Jobs whose work is posted to the main looper.
 */
fun Job.idleUntilDone() = idleUntil { isCompleted }

/** Runs database work off the main thread, as Room requires. */
fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

/**
 * VNTicket keeps its repositories, and they keep the Application, for the whole process, as an app
 * would; Robolectric gives each test a new Application. This points them at the current one and
 * forgets the account held in memory, as a new process would.
 */
fun rebindVNTicket() {
    // Reflection, because these fields are private.
    fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
    val accounts = field(VNTicket::class.java, "accountRepository").get(null)
    field(TicketingAccountRepository::class.java, "context").set(accounts, RuntimeEnvironment.getApplication())
    field(TicketingAccountRepository::class.java, "account").set(accounts, null)
    val users = field(VNTicket::class.java, "loyaltyUserRepository").get(null)
    field(LoyaltyUserRepository::class.java, "context").set(users, RuntimeEnvironment.getApplication())
}
