package com.cynetor.vncore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.cynetor.stubs.AndroidKeyStoreProvider
import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.protocol.AnalyticsInterface
import com.cynetor.vncoredata.data.storage.file.FileStorage
import com.cynetor.vncoredata.data.storage.file.Settings
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

const val SDK_KEY = "sdk-key"
const val SDK_SECRET = "sdk-secret"

/** Starts the stand-in backend knowing one SDK key, after the key store a device would have. */
fun startBackend(): Backend {
    // Installed before any key store use, so the tokens can be encrypted under the
    // "AndroidKeyStore" type.
    AndroidKeyStoreProvider.install()
    return Backend(mapOf(SDK_KEY to SDK_SECRET)).start()
}

fun configJson(serviceBaseUrls: String) =
    """{"service_base_urls": $serviceBaseUrls, "organization_name": "Arena", "venues": [{"venue_uuid": "v-1", "venue_display_name": "Main Stadium"}]}"""

/** Forgets the SDK's process state, as a new process would, and drops the database it opened. */
fun resetCyneTor() {
    CyneTor.webSocket = null // first, so a closing socket schedules no reconnect
    CyneTor.config = null
    CyneTor.environment = null
    CyneTor.user = null
    // Recorded analytics calls would otherwise carry over into the next test.
    CyneTor.analytics?.clear()
    FileStorage.clearInstance()
    Settings.clearInstance()
    // The database singleton is closed and then nulled, so the next test opens a new one.
    val field = CyneTorDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as CyneTorDatabase?)?.close()
    field.set(null, null)
}

/** Runs the main looper until the condition holds (work from other threads posts to it). */
fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // Idles the main looper each round because callbacks from other threads are posted there; the
    // sleep gives those threads time to run.
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // Checks once more after the deadline, so a timeout fails the test.
    assertTrue(condition())
}

/** Analytics under the class name CyneTor looks for; records each call. */
class RecordingAnalytics : AnalyticsInterface {
    val calls: MutableList<String> = CopyOnWriteArrayList()
    /**
     * The analytics is only used if it reports this class name.
     */
    override fun className() = "com.cynetor.vnlocalytics.localytics.LocalyticsAnalytics"
    /**
     * The Boolean from add becomes the return value.
     */
    override fun onHandleIntent(context: Context, intent: Intent?, extras: Bundle?) = calls.add("message ${extras?.getString("ll")}")
    override fun registerPush(token: String) { calls += "push $token" }
    override fun trackUserId(userId: String?) { calls += "user $userId" }
}
