/*
 * Tests CyneTor.initialize against a Backend from startBackend. It covers building the environment
 * from the configuration and SDK key, logging in or reusing a user, storing encrypted tokens, and
 * reporting failures through onError. Each test starts and stops its own backend, with
 * resetCyneTor called on both sides. The private initialize helper turns the callback API into a
 * blocking call using a CountDownLatch, and the last test covers the overload that returns an
 * awaitable result.
 */
package com.cynetor.vncore

import android.util.Base64
import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.data.UserRepository
import com.cynetor.vncore.model.VNConfiguration
import com.cynetor.vncore.security.Keystore
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vncore.service.EnvironmentService
import com.cynetor.vncore.service.UserException
import com.cynetor.vncore.util.CyneTorPreferences
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CyneTorInitializeTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        resetCyneTor()
        backend = startBackend()
    }

    @After
    fun tearDown() {
        backend.stop()
        resetCyneTor()
    }

    /** Runs the config initialise and returns what onError got, or null after onSuccess. */
    private fun initialize(jwt: String? = null, key: String = SDK_KEY, config: String = configJson(backend.serviceBaseUrlsJson())): Throwable? {
        val done = CountDownLatch(1)
        var error: Throwable? = null
        // error is written on the callback's thread and read after await. The latch's
        // countDown/await pairing makes that write visible here.
        CyneTor.initialize(key, SDK_SECRET, context, jwt, config, { done.countDown() }, { error = it; done.countDown() })
        // Fails the test if neither callback fires within 30 seconds, rather than hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        return error
    }

    @Test
    fun initializeBuildsEnvironmentLogsInAndSignsWithTheUser() {
        assertNull(initialize())

        val environment = CyneTor.environment!!
        // The environment holds the consumer key the backend maps SDK_KEY to, not SDK_KEY itself.
        assertEquals(backend.consumerKeyFor(SDK_KEY), environment.authConsumer?.consumerKey)
        assertEquals("Arena", environment.organizationName)
        assertEquals("Main Stadium", CyneTor.currentVenue?.displayName)

        val user = CyneTor.user!!
        val issued = backend.users.getValue(user.userUUID)
        // user.authToken is Base64 of data encrypted under the keystore alias "authToken", and
        // decrypting it gives the token the backend issued. authProvider, checked next, holds that
        // same encoded string unchanged.
        assertEquals(issued.token, Keystore.decryptData(context, "authToken", Base64.decode(user.authToken, Base64.DEFAULT)))
        assertEquals(user.authToken, environment.authProvider?.token)
        assertEquals(user.authSecret, environment.authProvider?.tokenSecret)
        assertEquals(user.userUUID, CyneTorPreferences.getUserUUID(context))
        assertEquals(user, runBlocking { UserRepository(context).getUser(user.userUUID).await() })

        // The profile request is signed with the user's token and secret.
        val repository = UserRepository(context)
        assertEquals(issued.deviceGuid, repository.fetchProfile(user.userUUID)?.deviceGuid)
        // An unknown user id yields null rather than an exception.
        assertNull(repository.fetchProfile("no-such-user"))
    }

    @Test
    fun secondInitializeReusesTheStoredUser() {
        assertNull(initialize())
        val first = CyneTor.user!!
        // Only the in-memory user is dropped, so the second initialize must recover it from
        // storage. backend.users staying at 1 shows that no second login happened.
        CyneTor.user = null

        assertNull(initialize())
        assertEquals(first.userUUID, CyneTor.user?.userUUID)
        assertEquals(1, backend.users.size)
        assertEquals(first.userUUID, UserRepository(context).fetchProfile(first.userUUID)?.uuid)
    }

    @Test
    fun jwtLoginReturnsTheUserTiedToTheJwt() {
        // The same jwt twice maps to one user, and a different jwt gets a new user. The backend
        // keeps the first jwt on the first user.
        assertNull(initialize(jwt = "jwt-a"))
        val first = CyneTor.user!!.userUUID
        assertNull(initialize(jwt = "jwt-a"))
        assertEquals(first, CyneTor.user?.userUUID)
        assertNull(initialize(jwt = "jwt-b"))
        assertNotEquals(first, CyneTor.user?.userUUID)
        assertEquals("jwt-a", backend.users.getValue(first).jwt)
    }

    @Test
    fun badConfigCallsOnErrorWithTheConfigErrorLogged() {
        // For truncated config JSON it expects a SerializationException and config_serialize_error
        // logged under tag CyneTor. It also expects no environment and no user created on the
        // backend.
        assertTrue(initialize(config = "{\"venues\": 3") is SerializationException)
        val logged = ShadowLog.getLogsForTag("CyneTor").map { it.msg }
        assertTrue(logged.contains(context.getString(R.string.config_serialize_error)))
        assertNull(CyneTor.environment)
        assertTrue(backend.users.isEmpty())
    }

    @Test
    fun unknownSdkKeyOrFailedLoginCallsOnError() {
        // An unknown key fails at the environment step, with the backend's message carried on the
        // EnvironmentException.
        val error = initialize(key = "unknown-key")
        assertTrue(error is EnvironmentService.EnvironmentException)
        assertEquals("Unknown consumer key", error?.message)
        assertNull(CyneTor.user)

        // Only the user service URL is pointed at a missing path, so the environment step succeeds
        // and the login fails with UserException.
        val noUserService = backend.serviceBaseUrlsJson().replace("\"user\":\"${backend.url}\"", "\"user\":\"${backend.url}missing/\"")
        assertTrue(initialize(config = configJson(noUserService)) is UserException)
        assertNull(CyneTor.user)
    }

    @Test
    fun deferredInitializeUsesTheSetConfiguration() {
        // The three-argument overload reads CyneTor.config, which is set beforehand. await gives 0
        // on success and throws the EnvironmentException on failure, which runCatching captures.
        CyneTor.config = JsonSerializer.parse(configJson(backend.serviceBaseUrlsJson()), VNConfiguration.serializer())
        assertEquals(0, runBlocking { CyneTor.initialize(SDK_KEY, SDK_SECRET, context).await() })
        assertTrue(backend.users.containsKey(CyneTor.user?.userUUID))

        val failed = runCatching { runBlocking { CyneTor.initialize("unknown-key", SDK_SECRET, context).await() } }
        assertTrue(failed.exceptionOrNull() is EnvironmentService.EnvironmentException)
    }
}
