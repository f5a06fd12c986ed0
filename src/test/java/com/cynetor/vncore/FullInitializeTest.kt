/*
 * Runs initializeCyneTor end to end with CyneTor.config preset from the backend's service URLs. It
 * covers a user carried over from legacy Storage, a stored user whose tokens were plain, and the
 * public callback form. Checks cover the encrypted tokens, the saved UUID, the analytics calls, a
 * backend that saw no new login, and the notify socket's clients and connections. Each test is
 * bracketed by resetCyneTor and a fresh backend.
 */
package com.cynetor.vncore

import android.os.Looper
import android.util.Base64
import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.data.UserRepository
import com.cynetor.vncore.model.VNConfiguration
import com.cynetor.vncore.security.Keystore
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vncore.service.EnvironmentService
import com.cynetor.vncore.util.CyneTorPreferences
import com.cynetor.vncoredata.data.storage.Storage
import com.cynetor.vncoredata.data.storage.file.FileStorage
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FullInitializeTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        resetCyneTor()
        backend = startBackend()
        CyneTor.config = JsonSerializer.parse(configJson(backend.serviceBaseUrlsJson()), VNConfiguration.serializer())
    }

    @After
    fun tearDown() {
        resetCyneTor()
        backend.stop()
    }

    @Test
    fun legacyUserIsMigratedTrackedAndNamedOnTheSocket() {
        // The legacy keys are written through Storage, and the FileStorage instance is cleared
        // before initialize runs.
        Storage.initInstance(context, FileStorage.StorageListener())
        Storage.getInstance().activate()
        Storage.getInstance().put("user_uuid", "legacy-uuid")
        Storage.getInstance().put("user_oauth_token", "legacy-token")
        Storage.getInstance().put("user_oauth_token_secret", "legacy-secret")
        FileStorage.clearInstance()
        // Analytics is configured before initialize so that its single user call is recorded.
        val analytics = RecordingAnalytics().also { CyneTor.configureAnalytics(it) }

        runBlocking { initializeCyneTor(context, SDK_KEY, SDK_SECRET, null) }

        val user = CyneTor.user!!
        assertEquals("legacy-uuid", user.userUUID)
        assertEquals("legacy-token", Keystore.decryptData(context, "authToken", Base64.decode(user.authToken, Base64.DEFAULT)))
        assertEquals("legacy-secret", Keystore.decryptData(context, "authSecret", Base64.decode(user.authSecret, Base64.DEFAULT)))
        assertEquals(user.authToken, CyneTor.environment?.authProvider?.token)
        assertEquals("legacy-uuid", CyneTorPreferences.getUserUUID(context))
        assertEquals(user, runBlocking { UserRepository(context).getUser("legacy-uuid").await() })
        // No backend user exists, so the migrated credentials were used without a new login.
        assertTrue(backend.users.isEmpty())
        assertEquals(listOf("user legacy-uuid"), analytics.calls)
        // The socket client list is polled with waitUntil instead of asserted at once.
        waitUntil { backend.notify.clientIds == listOf("legacy-uuid") }
    }

    @Test
    fun storedUserWithPlainTokensIsStoredEncrypted() {
        // Removes any keys already held under the aliases authToken and authSecret before the
        // plain tokens are stored.
        java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.run { deleteEntry("authToken"); deleteEntry("authSecret") }
        val repository = UserRepository(context)
        // The tokens are inserted in plain text, and the UUID is set as the current user.
        runBlocking { repository.insertUser(com.cynetor.vncore.model.User("kept-uuid", "guid", "plain-token", "plain-secret")).await() }
        CyneTorPreferences.setUserUUID(context, "kept-uuid")

        runBlocking { initializeCyneTor(context, SDK_KEY, SDK_SECRET, null) }

        val stored = runBlocking { repository.getUser("kept-uuid").await() }
        assertEquals(CyneTor.user, stored)
        // The stored row now equals CyneTor.user, and its token decrypts to the plain value, so it
        // was written back encrypted.
        assertEquals("plain-token", Keystore.decryptData(context, "authToken", Base64.decode(stored.authToken, Base64.DEFAULT)))
    }

    @Test
    fun publicInitializeLogsIntoStubsAndCallsBackOnTheMainThread() {
        val results = CopyOnWriteArrayList<String>()
        val onMain = { Looper.myLooper() == Looper.getMainLooper() }
        // Runs the good key, then the unknown key, each launched on Dispatchers.IO so the
        // main-thread check in the callbacks means something. Waiting for 1 and then 2 results
        // keeps the order fixed.
        for (key in listOf(SDK_KEY, "unknown-key")) {
            GlobalScope.launch(Dispatchers.IO) {
                // The error callback and the success lambda each record whether they ran on the
                // main looper. "jwt-1" is the jwt argument.
                initializeCyneTor(context, key, SDK_SECRET, { results += "${it.javaClass.simpleName} ${onMain()}" }, "jwt-1") {
                    results += "success ${onMain()}"
                }
            }
            waitUntil { results.size == (if (key == SDK_KEY) 1 else 2) }
        }
        assertEquals(listOf("success true", "${EnvironmentService.EnvironmentException::class.simpleName} true"), results)
        val user = CyneTor.user!!
        assertEquals("jwt-1", backend.users.getValue(user.userUUID).jwt)
        // The jwt reaches both the backend's user record and stubsLogins for that user.
        assertEquals("jwt-1", backend.stubsLogins[user.userUUID])
        waitUntil { backend.notify.connections.size == 1 }
    }
}
