/*
 * Stand-in for the SDK's backend, which cannot be had here: an HTTP server on a loopback port
 * that tests, examples and runs start and stop themselves. It knows the SDK keys it was started
 * with and issues each an OAuth consumer; it creates and keeps users (a JWT login returns the user
 * tied to that JWT), answers their profiles, records device registrations and JWT logins to the
 * stubs service, and runs the notify socket (NotifySocket). Every request must
 * carry an OAuth 1.0a HMAC-SHA1 signature that verifies with the secrets it holds, else 401.
 * Later services add their endpoints with route().
 */
package com.cynetor.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Backend(private val sdkKeys: Map<String, String>) {

    /** Who must have signed a request: an SDK key, an issued consumer, or a consumer with a user's token. */
    enum class Auth { SDK, CONSUMER, USER }

    class User(val uuid: String, val deviceGuid: String, val token: String, val secret: String, val jwt: String?, val createdAt: String)

    class DeviceRegistration(val userUUID: String, val deviceGuid: String?, val pushToken: String?)

    class Request(val method: String, val path: String, val pathParams: Map<String, String>, val body: ByteArray,
                  val consumerKey: String, val user: User?) {
        val json: JsonObject get() = Json.parseToJsonElement(String(body, Charsets.UTF_8)).jsonObject
    }

    class Response(val status: Int, val body: String)

    /** Thrown by a handler to answer with an HttpError body. */
    class Failure(val status: Int, message: String, val category: String) : Exception(message)

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val auth: Auth, val handler: (Request) -> Response)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val executor = Executors.newCachedThreadPool()
    private val routes = CopyOnWriteArrayList<Route>()
    private val random = SecureRandom()

    /** Issued consumer key to its secret, and SDK key to the consumer key issued for it. */
    private val consumerSecrets = ConcurrentHashMap<String, String>()
    private val consumerOfSdkKey = ConcurrentHashMap<String, String>()
    private val usersByToken = ConcurrentHashMap<String, User>()
    private val usersByJwt = ConcurrentHashMap<String, User>()

    val users: MutableMap<String, User> = ConcurrentHashMap()
    val devices: MutableList<DeviceRegistration> = CopyOnWriteArrayList()
    /** A user's UUID to the JWT it logged into the stubs service with. */
    val stubsLogins: MutableMap<String, String> = ConcurrentHashMap()
    val notify = NotifySocket()

    val url: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> try { dispatch(exchange) } finally { exchange.close() } }
        server.executor = executor

        route("GET", "api/v1/environment", Auth.SDK) { request ->
            val consumerKey = consumerOfSdkKey.computeIfAbsent(request.consumerKey) {
                secret().also { key -> consumerSecrets[key] = secret() }
            }
            respond(200, buildJsonObject {
                put("service_base_urls", Json.parseToJsonElement(serviceBaseUrlsJson()))
                put("oauth1", buildJsonObject {
                    put("consumer_key", consumerKey)
                    put("consumer_secret", consumerSecrets[consumerKey])
                })
            })
        }
        route("POST", "api/v1/users", Auth.CONSUMER) { respond(201, userJson(newUser(null))) }
        route("POST", "api/v1/users/jwt", Auth.CONSUMER) { request ->
            val jwt = (request.json["external_account"] as? JsonObject)?.get("jwt")?.jsonPrimitive?.content
                ?: throw Failure(400, "external_account.jwt is required", "validation")
            respond(200, userJson(usersByJwt.computeIfAbsent(jwt) { newUser(it) }))
        }
        route("POST", "api/v1/stubs/login", Auth.USER) { request ->
            stubsLogins[request.user!!.uuid] = (request.json["external_account"] as? JsonObject)?.string("jwt")
                ?: throw Failure(400, "external_account.jwt is required", "validation")
            respond(200, buildJsonObject { put("ticketing_account", buildJsonObject { put("external_id", request.user.uuid) }) })
        }
        route("GET", "api/v1/users/{uuid}/profile", Auth.USER) { request ->
            val user = users[request.pathParams["uuid"]] ?: throw Failure(404, "User not found", "not_found")
            respond(200, buildJsonObject {
                put("uuid", user.uuid)
                put("device_guid", user.deviceGuid)
                for (key in listOf("address", "dob", "email", "first_name", "gender", "last_name", "middle_name", "name",
                        "phone_number", "appetize_user_id", "profile_image_url")) put(key, JsonNull)
            })
        }
        route("POST", "api/v1/devices", Auth.USER) { request ->
            val device = request.json
            devices += DeviceRegistration(request.user!!.uuid, device.string("device_guid"), device.string("gcm"))
            respond(201, device)
        }
    }

    fun start(): Backend = apply { server.start(); notify.startAndWait() }

    fun stop() {
        server.stop(0)
        notify.stop(1000)
        executor.shutdownNow()
    }

    /** The configuration's service_base_urls, every service pointing at this server (notify at its socket). */
    fun serviceBaseUrlsJson(): String = buildJsonObject {
        for (service in listOf("venue", "user", "stadium", "payment", "notify", "stubs", "loyalty")) put(service, if (service == "notify") notify.url else url)
    }.toString()

    fun consumerKeyFor(sdkKey: String): String? = consumerOfSdkKey[sdkKey]

    /** Adds an endpoint; {name} segments of path reach the handler as pathParams. */
    fun route(method: String, path: String, auth: Auth, handler: (Request) -> Response) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        routes += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), names, auth, handler)
    }

    fun respond(status: Int, json: JsonElement) = Response(status, json.toString())

    private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    private fun secret() = ByteArray(20).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun newUser(jwt: String?): User {
        val user = User(UUID.randomUUID().toString(), UUID.randomUUID().toString(), secret(), secret(), jwt, Instant.now().toString())
        users[user.uuid] = user
        usersByToken[user.token] = user
        return user
    }

    private fun userJson(user: User) = buildJsonObject {
        put("user_uuid", user.uuid)
        put("device_guid", user.deviceGuid)
        put("oauth_token", user.token)
        put("oauth_token_secret", user.secret)
        put("created_at", user.createdAt)
    }

    private fun dispatch(exchange: HttpExchange) {
        val response = try {
            val path = exchange.requestURI.rawPath.removePrefix("/")
            var params: Map<String, String>? = null
            val route = routes.firstOrNull { route ->
                route.method == exchange.requestMethod &&
                        route.pattern.matchEntire(path)?.let { match -> params = route.names.zip(match.groupValues.drop(1)).toMap() } != null
            } ?: throw Failure(404, "No endpoint ${exchange.requestMethod} /$path", "not_found")
            val body = exchange.requestBody.readBytes()
            val oauth = oauthParameters(exchange.requestHeaders.getFirst("Authorization"))
            val consumerKey = oauth["oauth_consumer_key"] ?: throw Failure(401, "Missing OAuth signature", "authentication")
            val consumerSecret = (if (route.auth == Auth.SDK) sdkKeys[consumerKey] else consumerSecrets[consumerKey])
                ?: throw Failure(401, "Unknown consumer key", "authentication")
            val user = oauth["oauth_token"]?.let { usersByToken[it] ?: throw Failure(401, "Unknown token", "authentication") }
            if (route.auth == Auth.USER && user == null) throw Failure(401, "A user token is required", "authentication")
            if (!verify(exchange, oauth, body, consumerSecret, user?.secret)) throw Failure(401, "Invalid OAuth signature", "authentication")
            route.handler(Request(exchange.requestMethod, path, params!!, body, consumerKey, user))
        } catch (failure: Failure) {
            respond(failure.status, buildJsonObject {
                put("error_message", failure.message)
                put("error_categories", buildJsonArray { add(JsonPrimitive(failure.category)) })
            })
        } catch (exception: Exception) {
            respond(400, buildJsonObject { put("error_message", exception.toString()) })
        }
        val bytes = response.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(response.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun oauthParameters(header: String?): Map<String, String> {
        if (header == null || !header.startsWith("OAuth")) return emptyMap()
        return Regex("(\\w+)=\"([^\"]*)\"").findAll(header).associate { it.groupValues[1] to URLDecoder.decode(it.groupValues[2], "UTF-8") }
    }

    /**
     * OAuth 1.0a: the body hash must match the body, and the HMAC-SHA1 of the signature base string
     * (method, URL without query, sorted encoded parameters) keyed with the consumer and token
     * secrets must equal oauth_signature.
     */
    private fun verify(exchange: HttpExchange, oauth: Map<String, String>, body: ByteArray, consumerSecret: String, tokenSecret: String?): Boolean {
        val bodyHash = oauth["oauth_body_hash"]
        if (bodyHash == null && body.isNotEmpty()) return false
        if (bodyHash != null && bodyHash != Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(body))) return false

        val query = exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }
            ?.map { it.substringBefore('=') to it.substringAfter('=', "") }.orEmpty()
        val parameters = oauth.filterKeys { it != "oauth_signature" && it != "realm" }.map { escape(it.key) to escape(it.value) } + query
        val normalized = parameters.sortedWith(compareBy({ it.first }, { it.second })).joinToString("&") { "${it.first}=${it.second}" }
        val requestUrl = "http://" + exchange.requestHeaders.getFirst("Host").lowercase() + exchange.requestURI.rawPath
        val baseString = listOf(exchange.requestMethod, requestUrl, normalized).joinToString("&") { escape(it) }

        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec((escape(consumerSecret) + "&" + escape(tokenSecret ?: "")).toByteArray(Charsets.UTF_8), "HmacSHA1"))
        val expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.toByteArray(Charsets.UTF_8)))
        return MessageDigest.isEqual(expected.toByteArray(), (oauth["oauth_signature"] ?: return false).toByteArray())
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a requires. */
    private fun escape(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
}
