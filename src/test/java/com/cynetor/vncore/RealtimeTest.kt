/*
 * Drives the SDK's realtime paths under Robolectric against a backend started for each test:
 * notifications pushed over the notify socket, socket reconnection, push-token registration,
 * remote messages in foreground and background, connectivity listeners and deep-link dispatch.
 * setUp resets the SDK's process-wide state, starts the backend, loads a configuration built from
 * the backend's service URLs, installs recording analytics and subscribes an order listener;
 * tearDown undoes these in reverse. Tests that need a user call initialize, which runs the full
 * initialisation and then waits until the backend's notify service has seen the socket name the
 * user's UUID, so that later pushes have a client to reach.
 */
package com.cynetor.vncore

import android.app.ActivityManager
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Process
import android.view.View
import com.cynetor.stubs.backend.Backend
import com.cynetor.vncore.model.LOYALTY
import com.cynetor.vncore.model.Notification
import com.cynetor.vncore.model.VNConfiguration
import com.cynetor.vncore.model.resourceType
import com.cynetor.vncore.protocol.ConnectivityInterface
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vncore.types.DeepLinkable
import com.cynetor.vncore.types.NotificationMessageHandler
import com.cynetor.vncore.util.CyneTorPreferences
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    /**
     * Records calls as strings such as "push token-1" or "message campaign-3", which the tests
     * compare directly.
     */
    private val analytics = RecordingAnalytics()
    /**
     * The order listener adds to this list while the test thread reads it, so a copy-on-write list
     * keeps each read consistent.
     */
    private val orders = CopyOnWriteArrayList<String>()
    private val orderListener = object : OrderChangedListener {
        override fun onOrderChanged(orderUUID: String) { orders += orderUUID }
    }

    @Before
    fun setUp() {
        // Resetting first clears any config, user or database left in the shared CyneTor object by
        // an earlier test in the same process.
        resetCyneTor()
        backend = startBackend()
        // The configuration embeds the backend's service base URLs, so every SDK request in these
        // tests goes to this backend.
        CyneTor.config = JsonSerializer.parse(configJson(backend.serviceBaseUrlsJson()), VNConfiguration.serializer())
        CyneTor.configureAnalytics(analytics)
        CyneTor.subscribeOrderChanged(orderListener)
    }

    @After
    fun tearDown() {
        // Unsubscribing before the reset leaves no listener on the shared object; the backend
        // stops last because resetCyneTor nulls the socket first, so closing it schedules no
        // reconnect against a stopped server.
        CyneTor.unsubscribeOrderChanged(orderListener)
        resetCyneTor()
        backend.stop()
    }

    /** Full initialisation (a new user); returns the user once the socket has named it. */
    private fun initialize(): String {
        runBlocking { initializeCyneTor(context, SDK_KEY, SDK_SECRET, null) }
        val uuid = CyneTor.user!!.userUUID
        // The socket names itself to the backend asynchronously after initialisation returns; a
        // push sent before then would find no client.
        waitUntil { uuid in backend.notify.clientIds }
        return uuid
    }

    /**
     * The resource field picks the route: "orders" goes to order listeners and any other resource
     * goes to the notification router.
     */
    private fun notification(resource: String, id: String) = """{"update": {"resource": "$resource", "id": "$id", "state": "ready"}}"""

    @Test
    fun ordersReachOrderListenersAndOtherNotificationsTheRouter() {
        val uuid = initialize()
        val routed = CopyOnWriteArrayList<String>()
        val handler = object : NotificationMessageHandler {
            // The handler accepts only loyalty notifications, so the "orders" message must never
            // reach handleMessage.
            override fun canHandleMessage(notification: Notification) = notification.resourceType() == LOYALTY
            override fun handleMessage(notification: Notification) { routed += notification.state.id!! }
        }
        CyneTor.notificationMessageRouter.subscribeListener(handler)

        // push returns true only when a connected client with that id was sent the message; after
        // a drop it returns false.
        assertTrue(backend.notify.push(uuid, notification("orders", "order-1")))
        assertTrue(backend.notify.push(uuid, notification("loyalty", "points-1")))
        // Only the loyalty delivery is awaited; the order assertion relies on the order message,
        // pushed first on the same socket, having been handled by then.
        waitUntil { routed.isNotEmpty() }
        CyneTor.notificationMessageRouter.unsubscribeListener(handler)
        // Each list holds exactly one id: the loyalty message did not reach order listeners, and
        // the order message did not reach the router.
        assertEquals(listOf("order-1"), orders)
        assertEquals(listOf("points-1"), routed)
    }

    @Test
    fun droppedSocketReconnectsAndNamesItselfAgain() {
        val uuid = initialize()
        // Dropping closes the backend side of this user's socket, so the next push has no client
        // and returns false.
        assertTrue(backend.notify.drop(uuid))
        assertFalse(backend.notify.push(uuid, notification("orders", "lost")))

        // clientIds logs every naming, so [uuid] after initialize becomes [uuid, uuid] once the
        // reconnected socket names itself again.
        waitUntil { backend.notify.clientIds == listOf(uuid, uuid) }
        assertTrue(backend.notify.push(uuid, notification("orders", "order-2")))
        // Requiring exactly ["order-2"] also shows that the "lost" message was not delivered after
        // reconnecting.
        waitUntil { orders == listOf("order-2") }
    }

    @Test
    fun registerDeviceSendsOncePerToken() {
        initialize()
        CyneTor.registerDevice(context, "token-1")
        // The analytics "push" call marks that the first registration has finished before the
        // repeated token is tried.
        waitUntil { "push token-1" in analytics.calls }
        CyneTor.registerDevice(context, "token-1")
        CyneTor.registerDevice(context, "token-2")
        waitUntil { "push token-2" in analytics.calls }

        // The backend recorded two devices, not three, so registering the same token again sent
        // nothing.
        assertEquals(listOf("token-1", "token-2"), backend.devices.map { it.pushToken })
        assertEquals(CyneTor.user?.deviceGUID, backend.devices[0].deviceGuid)
        // Registration also stores the app version it ran under, read back here through the
        // preferences helper.
        assertEquals(context.getString(R.string.app_version), CyneTorPreferences.getFcmTokenAppVersion(context))
    }

    @Test
    fun remoteMessagesGoToListenersInForegroundOtherwiseAreShownOrGoToAnalytics() {
        // The detail's action carries params.order_uuid, which is the value order-notification
        // listeners receive.
        val detail = """{"message": "Your order is ready", "action": {"name": "order", "requires": null, "params": {"order_uuid": "order-7"}}}"""
        val notified = CopyOnWriteArrayList<String?>()
        val listener = object : OrderNotificationListener {
            override fun onOrderNotification(orderUUID: String?) { notified += orderUUID }
        }
        CyneTor.subscribeOrderNotification(listener)
        val manager = context.getSystemService(NotificationManager::class.java)

        // With no notification part and the process in its default (foreground) state, the message
        // goes to the listener and nothing is posted.
        CyneTor.handleRemoteMessage(context, RemoteMessage(mapOf("message_detail" to detail), null))
        assertEquals(listOf("order-7"), notified)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // Reporting this process as cached makes the SDK see the app as in the background.
        val background = ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(background))
        // In the background, a message with a notification part is posted to the system and the
        // listener is not called again, so the list still has one entry.
        CyneTor.handleRemoteMessage(context, RemoteMessage(mapOf("message_detail" to detail), RemoteMessage.Notification("body")))
        CyneTor.unsubscribeOrderNotification(listener)
        assertEquals(listOf("order-7"), notified)
        // The posted notification is looked up under id 1.
        val posted = shadowOf(manager).getNotification(1)
        assertEquals("Your order is ready", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT))
        // The notification's channel exists in the manager, so the SDK created it before posting.
        assertEquals(posted.channelId, manager.getNotificationChannel(posted.channelId)?.id)

        // A message without message_detail but with an "ll" key goes to analytics onHandleIntent,
        // recorded as "message campaign-3".
        CyneTor.handleRemoteMessage(context, RemoteMessage(mapOf("ll" to "campaign-3", "message" to "Hi"), null))
        assertEquals(listOf("message campaign-3"), analytics.calls)
    }

    @Test
    fun connectivityListenersAreToldOnEachCheckAndOfflineInitializeFails() {
        val states = CopyOnWriteArrayList<Boolean>()
        val listener = object : ConnectivityInterface {
            override fun onConnectivityChanged(isConnected: Boolean) { states += isConnected }
        }
        CyneTor.subscribeConnectivityChanged(context, listener)
        // The two true values in the result come from subscribing and from this check, both made
        // while the network is up.
        assertTrue(CyneTor.checkIsConnected(context))
        // A null active network makes the SDK's connectivity check report offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // runCatching keeps the failure from initialisation so its type and message can be
        // asserted.
        val offline = runCatching { runBlocking { initializeCyneTor(context, SDK_KEY, SDK_SECRET, null) } }
        CyneTor.unsubscribeConnectivityChanged(listener)
        // Made after unsubscribing, this check adds nothing, so the list ends with the single
        // false from the offline initialisation.
        CyneTor.checkIsConnected(context)

        assertEquals(listOf(true, true, false), states)
        assertEquals("No Internet Connection", (offline.exceptionOrNull() as CyneTor.ConfigurationException).message)
        // No consumer key was issued for SDK_KEY, so the offline initialisation failed before
        // reaching the backend.
        assertTrue(backend.consumerKeyFor(SDK_KEY) == null)
    }

    @Test
    fun deepLinkGoesToTheFirstRegisteredHandlerThatAcceptsIt() {
        val handled = mutableListOf<String>()
        fun linkable(name: String, scheme: String?) = object : DeepLinkable {
            // A null scheme makes the handler accept every URI.
            override fun canHandleDeepLink(uri: Uri) = scheme == null || uri.scheme == scheme
            override fun handleDeepLink(view: View, uri: Uri) { handled += "$name $uri" }
        }
        val ordersLink = linkable("orders", "orders")
        val view = View(context)
        assertTrue(CyneTor.registerDeepLinkable(ordersLink))
        assertFalse(CyneTor.canHandleDeepLink(Uri.parse("tickets://2")))
        CyneTor.handleDeepLink(view, Uri.parse("tickets://2"))

        assertTrue(CyneTor.registerDeepLinkable(linkable("any", null), ordersLink))
        assertTrue(CyneTor.canHandleDeepLink(Uri.parse("tickets://2")))
        CyneTor.handleDeepLink(view, Uri.parse("orders://1"))
        CyneTor.handleDeepLink(view, Uri.parse("tickets://2"))
        assertEquals(listOf("orders orders://1", "any tickets://2"), handled)
    }
}
