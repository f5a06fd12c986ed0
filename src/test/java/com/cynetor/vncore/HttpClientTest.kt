/*
 * Tests HttpClient against the backend's environment and JWT login endpoints and a local
 * HttpServer. It covers OAuth-signed GET and POST, parsed and raw bodies, decoded error replies,
 * and the callback form of call. Each response exposes responseCode, result, jsonString and error,
 * and the tests check which of these are filled in each case. One client, built from the
 * Robolectric application, serves each test instance.
 */
package com.cynetor.vncore

import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.http.HttpClient
import com.cynetor.vncore.http.HttpMethod
import com.cynetor.vncore.http.HttpRequest
import com.cynetor.vncore.http.OAuth
import com.cynetor.vncore.model.Environment
import com.cynetor.vncore.model.User
import com.cynetor.vncore.util.get
import com.cynetor.vncore.util.post
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val client = HttpClient(RuntimeEnvironment.getApplication())
    private lateinit var backend: Backend
    /**
     * This is a getter, so it reads backend.url only after setUp assigns it; a plain initializer
     * would touch the lateinit during construction, before setUp.
     */
    private val environmentUrl get() = backend.url + "api/v1/environment"

    @Before
    fun setUp() {
        resetCyneTor()
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun signedGetIsAcceptedAndBadSignatureGets401HttpError() {
        val response = client.get(environmentUrl, OAuth(SDK_KEY, SDK_SECRET), Environment.serializer())
        assertEquals(200, response.responseCode)
        assertEquals(backend.consumerKeyFor(SDK_KEY), response.result?.authConsumer?.consumerKey)

        // Without a serializer, result stays null and only the raw JSON is kept, which here
        // includes consumer_secret.
        val unparsed = client.get<Environment>(environmentUrl, OAuth(SDK_KEY, SDK_SECRET))
        assertNull(unparsed.result)
        assertTrue(unparsed.jsonString!!.contains("consumer_secret"))

        // A wrong secret gets 401 and a null result. The error body is still decoded into its
        // message and categories.
        val rejected = client.get(environmentUrl, OAuth(SDK_KEY, "wrong-secret"), Environment.serializer())
        assertEquals(401, rejected.responseCode)
        assertNull(rejected.result)
        assertEquals("Invalid OAuth signature", rejected.error?.errorMessage)
        assertEquals(listOf("authentication"), rejected.error?.errorCategories)
    }

    @Test
    fun signedBodyIsAcceptedAndItsErrorsDecoded() {
        // The consumer key and secret returned by the environment call, not the SDK pair, sign the
        // login.
        val consumer = client.get(environmentUrl, OAuth(SDK_KEY, SDK_SECRET), Environment.serializer()).result!!.authConsumer!!
        val oauth = OAuth(consumer.consumerKey!!, consumer.consumerSecret!!)
        val jwtLogin = backend.url + "api/v1/users/jwt"

        val user = client.post(jwtLogin, oauth, User.serializer(), """{"external_account": {"jwt": "abc"}}""".toByteArray())
        assertEquals(200, user.responseCode)
        assertEquals("abc", backend.users.getValue(user.result!!.userUUID).jwt)

        // A body missing the jwt gets 400, and the error message names the missing field.
        val invalid = client.post(jwtLogin, oauth, User.serializer(), "{}".toByteArray())
        assertEquals(400, invalid.responseCode)
        assertEquals("external_account.jwt is required", invalid.error?.errorMessage)
    }

    @Test
    fun callbackCallHandsResultOrErrorMessage() {
        val results = mutableListOf<Any?>()
        // Runs with the correct secret, then the wrong one. The success callback receives the
        // response; the error callback receives an exception whose message is the backend's error
        // message.
        for (secret in listOf(SDK_SECRET, "wrong-secret")) {
            val done = CountDownLatch(1)
            val request = HttpRequest(RuntimeEnvironment.getApplication(), environmentUrl, HttpMethod.GET, "application/json", OAuth(SDK_KEY, secret))
            client.call(request, Environment.serializer(), { results += it.result?.authConsumer?.consumerKey; done.countDown() },
                { results += it.message; done.countDown() })
            assertTrue(done.await(10, TimeUnit.SECONDS))
        }
        assertEquals(listOf(backend.consumerKeyFor(SDK_KEY), "Invalid OAuth signature"), results)
    }

    @Test
    fun signedQueryValueKeepsItsEqualsSigns() {
        // The query value ends in equals signs. A 200 here shows the signature still matched the
        // server's check, whereas a mismatch gives 401, as shown above.
        val response = client.get("$environmentUrl?cursor=YWJjZA==&page=2", OAuth(SDK_KEY, SDK_SECRET), Environment.serializer())
        assertEquals(200, response.responseCode)
    }

    @Test
    fun requestsWithoutContentTypeAndErrorRepliesWithoutJson() {
        val context = RuntimeEnvironment.getApplication()
        // A null content type tests requests sent without one.
        fun request(url: String, secret: String = SDK_SECRET) = HttpRequest(context, url, HttpMethod.GET, null, OAuth(SDK_KEY, secret))
        assertEquals(200, client.call(request(environmentUrl), Environment.serializer()).responseCode)
        assertEquals(401, client.call(request(environmentUrl, "wrong-secret"), Environment.serializer()).responseCode)

        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of -1 sends no body. The 4 on the next handler matches the byte length of
            // "oops".
            createContext("/empty") { it.sendResponseHeaders(404, -1); it.close() }
            createContext("/text") { it.sendResponseHeaders(500, 4); it.responseBody.use { out -> out.write("oops".toByteArray()) } }
            start()
        }
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val empty = client.call(request("$base/empty"), Environment.serializer())
            // An empty 404 reply gives an empty jsonString and no error message.
            assertEquals(404 to "", empty.responseCode to empty.jsonString)
            assertNull(empty.error?.errorMessage)

            val outcomes = mutableListOf<String>()
            for (url in listOf(environmentUrl, "$base/text")) {
                val done = CountDownLatch(1)
                client.call(request(url), Environment.serializer(), { outcomes += "success"; done.countDown() },
                    { outcomes += it.javaClass.simpleName; done.countDown() })
                assertTrue(done.await(10, TimeUnit.SECONDS))
            }
            assertEquals("success", outcomes[0])
            // A non-JSON 500 reply must not reach the success callback; the test asserts only that
            // it did not.
            assertFalse(outcomes[1] == "success")
        } finally {
            // stop(0) sits in finally so the server is shut down even when an assertion fails.
            server.stop(0)
        }
    }
}
