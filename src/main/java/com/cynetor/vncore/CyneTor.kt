package com.cynetor.vncore

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.RemoteMessage
import com.cynetor.vncore.data.UserRepository
import com.cynetor.vncore.http.WebSocket
import com.cynetor.vncore.model.Device
import com.cynetor.vncore.model.Environment
import com.cynetor.vncore.model.FcmMessage
import com.cynetor.vncore.model.Notification
import com.cynetor.vncore.model.NotificationMessageRouter
import com.cynetor.vncore.model.ORDERS
import com.cynetor.vncore.model.Organization
import com.cynetor.vncore.model.ReInitRouter
import com.cynetor.vncore.model.User
import com.cynetor.vncore.model.VNConfiguration
import com.cynetor.vncore.model.Venue
import com.cynetor.vncore.model.resourceType
import com.cynetor.vncore.protocol.AnalyticsInterface
import com.cynetor.vncore.protocol.ConnectivityInterface
import com.cynetor.vncore.protocol.CoreNavigator
import com.cynetor.vncore.protocol.TicketingInterface
import com.cynetor.vncore.protocol.WalletInterface
import com.cynetor.vncore.security.Keystore
import com.cynetor.vncore.serialization.JsonSerializer
import com.cynetor.vncore.service.EnvironmentService
import com.cynetor.vncore.service.UserService
import com.cynetor.vncore.types.DeepLinkable
import com.cynetor.vncore.util.CyneTorPreferences
import com.cynetor.vncoredata.data.storage.Storage
import com.cynetor.vncoredata.data.storage.file.FileStorage

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.serialization.SerializationException

/**
 * Intent extra key for an incoming message payload.
 */
private const val EXTRA_FCM_MESSAGE = "fcm_message"

private const val NOTIFICATION_ID = 1
private const val NOTIFICATION_CHANNEL_ID = "channelID"
private const val NOTIFICATION_CHANNEL_DEFAULT = "Default"

private val TAG = "CyneTor"

@Suppress("unused")
object CyneTor : FileStorage.StorageListener(), WebSocket.Listener, DeepLinkable {

    /**
     * JSON Object that houses the configuration of a given CyneTor instance
     */
    var config: VNConfiguration? = null

    /**
     * The environment of the current CyneTor organization
     */
    var environment: Environment? = null

    var webSocket: WebSocket? = null

    var wasConnected = false



    class ConfigurationException(message: String) : Exception(message)

    /*
     * Singleton initializtion
     */

    /**
     * Initializes the CyneTor SDK with an SDK Key and SDK Secret object.
     *
     * If the user needs to be logged in she / he will automatically be done after the newtork call is made.
     *
     * @param sdkKey the SDK Key for the SDK
     * @param sdkSecret the SDK Secret for the SDK
     * @param context the current Context to make requests
     * @param jwtToken JWT Token
     *
     */
    fun initialize(sdkKey: String, sdkSecret: String, context: Context, jwtToken: String? = null): Deferred<Int> =

        GlobalScope.async(Dispatchers.IO) {
            /**
             * The environment is fetched before the user because the user step writes the token
             * and secret into environment?.authProvider, which is null until this assignment.
             */
            fetchAndAssignEnvironmentAsync(context, sdkKey, sdkSecret)
            fetchAndAssignUserInfoAsync(context, jwtToken)
            /**
             * The result value is fixed; failure shows up as an exception from the Deferred, not
             * as a different number.
             */
            0
        }

    @Deprecated(
            "Deprecated",
            replaceWith = ReplaceWith("CyneTor.initialize(sdkKey, sdkSecret, context, {\n\n}) {\n\n}", imports = arrayOf("com.cynetor.vncore.CyneTor"))
    )
    fun initialize(sdkKey: String, sdkSecret: String, context: Context, jwt: String? = null, completion: () -> Unit) = initialize(sdkKey, sdkSecret, context, jwt, { completion() }, { })

    /**
     * Initializes the CyneTor SDK with an SDK Key and SDK Secret object.
     *
     * If the user needs to be logged in she / he will automatically be done after the newtork call is made.
     *
     * @param sdkKey the SDK Key for the SDK
     * @param sdkSecret - the SDK Secret for the SDK
     * @param context the current Context to make requests
     * @param onSuccess the method to be called on successful completion
     */
    @Deprecated(
            "Deprecated - Will be removed in a future release in favor of config file initialization. See https://cynetor.github.io/android/sdk-setup/#step-2b-initialize-with-a-config-file for more info.",
            replaceWith = ReplaceWith("CyneTor.initialize(sdkKey, sdkSecret, context, jwt, {\n\n}, { e ->\n\n}", imports = arrayOf("com.cynetor.vncore.CyneTor"))
    )
    fun initialize(sdkKey: String, sdkSecret: String, context: Context, jwtToken: String? = null, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // The throwable is non-null on both failure and cancellation. Either callback runs on
        // whichever thread completes the job, not necessarily the main thread.
        initialize(sdkKey, sdkSecret, context, jwtToken).invokeOnCompletion { throwable ->
            if (throwable == null) onSuccess() else onError(throwable)
        }
    }

    /**
     * Initializes the CyneTor SDK with the supplied configurations using a custom config file
     *
     * If the user needs to be logged in she / he will automatically be done after the newtork call is made.
     *
     * @param sdkKey the SDK Key for the SDK
     * @param sdkSecret - the SDK Secret for the SDK
     * @param context the current Context to make requests
     * @param jwt JWT string assigned to user with CyneTor Account
     * @param configJsonString String representing the text configuration JSON
     * @param onError the method to be executed on failure
     * @param onSuccess the method to be called on successful completion
     *
     */
    fun initialize(sdkKey: String, sdkSecret: String, context: Context, jwt: String? = null, configJsonString: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {

        Log.i("CyneTor", "Initializing CyneTor SDK")
        // An application context is always an Application instance, so this cast holds inside an
        // app.
        application = context.applicationContext as Application

        Log.i("CyneTor", "Parsing Config File Text")
        // A parse failure reports onError on the caller's thread and returns before any network
        // call is made.
        try {
            config = JsonSerializer.parse(configJsonString, VNConfiguration.serializer())
        } catch (ex: Exception) {
            if (ex is SerializationException) Log.e("CyneTor", context.getString(R.string.config_serialize_error))
            else if (ex is SerializationException) Log.e("CyneTor", context.getString(R.string.config_json_error))
            else Log.e("CyneTor", context.getString(R.string.config_generic_error, ex.message))

            onError(ex)
            return
        }

        // onSuccess and onError are both invoked on an IO dispatcher thread, so callers must
        // switch threads before touching UI.
        GlobalScope.async(Dispatchers.IO) {
            try {
                fetchAndAssignEnvironmentAsync(context, sdkKey, sdkSecret)
                fetchAndAssignUserInfoAsync(context, jwt)
                onSuccess()
            } catch (ex: Exception) {
                onError(ex)
            }
        }

    }

    /**
     * Notifies ReInitRouter if the new Org ConsumerKey is different from the old
     * This allows external handlers to perform any necessary cleanup logic and / or remove listeners from previous Org
     * Will not be triggered if SDK is initialized for the first time
     *
     */
    private fun notifyReInitRouterIfNecessary(consumerKey: String) {
        // A re-init is only signalled when an earlier environment already had a consumer key, so
        // the first initialization never triggers it.
        if (environment?.authConsumer?.consumerKey != null && consumerKey != environment?.authConsumer?.consumerKey) {
            Log.i("CyneTor", "Re-initializing with new Org - Alerting ReInitListeners")
            reInitRouter.notifyListenersOfReInit()
        }
    }

    internal suspend fun fetchAndAssignEnvironmentAsync(context: Context, sdkKey: String, sdkSecret: String): Boolean {

        val environmentService = EnvironmentService(context)
        val fetchedEnv = environmentService.loadEnvironment(sdkKey, sdkSecret).await() ?: throw Exception("Unable to fetch Environment from network!")

        // When config is null the fetched environment is discarded, and environment, venues and
        // currentVenue all become null.
        val newEnvironment = config?.toEnvironment(fetchedEnv, context)

        // This must run before environment is replaced, because it compares against the old key. A
        // null new key is passed as "", which differs from any existing non-null key, so listeners
        // are notified.
        notifyReInitRouterIfNecessary(newEnvironment?.authConsumer?.consumerKey ?: "")

        environment = newEnvironment
        venues = newEnvironment?.venues
        // An empty venue list makes first() throw, which fails the whole initialization.
        currentVenue = newEnvironment?.venues?.first()

        return true
    }

    internal suspend fun fetchAndAssignUserInfoAsync(context: Context, jwt: String?): Boolean {

        val userService = UserService(context)


        val fetchedUser = when {
            jwt == null -> {
                // The stored user is only reused when none is in memory. With a user already set
                // and no JWT, a fresh login() runs instead.
                if (CyneTorPreferences.containsUserUUID(context) && user == null) {
                    // user exists locally, create instance of User and bind to CyneTor.user
                    Log.d("CyneTor", "Getting local user...")
                    getLocalUser(context)
                } else {
                    // uuid does not exist locally, call login to create a new user
                    Log.d("CyneTor", "Creating new user...")
                    userService.login().await()
                }
            }

            else -> {
                Log.d("CyneTor", "Getting user with JSON Web Token...")
                userService.login(jwt).await()
            }
        }

        if (fetchedUser != null) {
            // The user is persisted before the null check. A null result skips storage and then
            // throws, failing initialization.
            UserRepository(context).insertUser(fetchedUser).await()
        }

        fetchedUser ?: throw Exception("Unable to fetch User from network!")

        // Set UserUUID
        CyneTorPreferences.setUserUUID(context, fetchedUser.userUUID)

        user = fetchedUser
        // When environment is null the tokens are kept on user but never reach the auth provider.
        environment?.authProvider?.token = user?.authToken
        environment?.authProvider?.tokenSecret = user?.authSecret

        return true
    }

    private suspend fun getLocalUser(context: Context): User {

        val userRepository = UserRepository(context)
        // The caller checks containsUserUUID first; a missing UUID here throws
        // NullPointerException.
        val user: User = userRepository.getUser(CyneTorPreferences.getUserUUID(context) ?: throw NullPointerException()).await()

        // If the keystore has no "authToken" alias yet, the stored value is encrypted and
        // Base64-encoded. Once the alias exists, the value is returned exactly as stored. A null
        // token throws.
        if (!Keystore.doesContain("authToken")) {
            user.authToken = android.util.Base64.encodeToString(Keystore.encryptText(context, "authToken", user.authToken ?: throw NullPointerException()), android.util.Base64.DEFAULT)
        }
        if (!Keystore.doesContain("authSecret")) {
            user.authSecret = android.util.Base64.encodeToString(Keystore.encryptText(context, "authSecret", user.authSecret ?: throw NullPointerException()), android.util.Base64.DEFAULT)
        }
        return user
    }

    internal suspend fun logUserIntoStubsWithJwtAsync(jwt: String, context: Context): Boolean {
        UserService(context).jwtStubsLogin(jwt).await()
        return true
    }


    @Suppress("DEPRECATION")
    fun checkIsConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        val connected = info != null && info.isConnected

        // Every listener is notified on each call, even when the state has not changed.
        // wasConnected only records the latest result.
        connectivityListeners.forEach { it.onConnectivityChanged(connected) }
        wasConnected = connected

        return connected
    }

    @Suppress("DEPRECATION")
    fun isForeground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        // Both a foreground process and a visible one count as foreground here.
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    ///Main Components

    val notificationMessageRouter = NotificationMessageRouter()

    val reInitRouter: ReInitRouter = ReInitRouter()

    /**
     * Access the current logged in user's information.
     */
    var user: User? = null

    /**
     * Access the current CyneTor organization's information.
     */
    var organization: Organization? = null

    /**
     * Get a list of venues associated with the CyneTor Organization
     *
     * Null if initialization has not occured
     */

    var venues: List<Venue>? = null

    /**
     * The current venue of the CyneTor Organization
     *
     * First venue of the organization after initialization
     */

    var currentVenue: Venue? = null

    /**
     * The device object for the app.
     */
    var device: Device? = null

    /**
     * Hides the CyneTor standard toolbar.
     */
    var showToolbar: Boolean = true

    /*
     *  Interfaces / Protocols
     *
     *  Interfaces to configure
     */

    var analytics: MutableList<AnalyticsInterface>? = ArrayList()


    /**
     * Controls the navigation flow for the sdk.
     */
    var coreNavigation: CoreNavigator? = null


    var ticketingInterface: TicketingInterface? = null
    var walletInterface: WalletInterface? = null

    /*
     * Helpers
     */


    fun configureAnalytics(analytics: AnalyticsInterface) {
        this.analytics?.add(analytics)
    }

    /*
     * Deep link support for CyneTor UI
     */

    private val deepLinkableListeners = mutableSetOf<DeepLinkable>()

    /**
     * Listeners are kept in a set, so a duplicate is ignored. The result is true if at least one
     * new listener was added.
     */
    fun registerDeepLinkable(vararg deepLinkables: DeepLinkable): Boolean = deepLinkableListeners.addAll(deepLinkables)

    override fun canHandleDeepLink(uri: Uri): Boolean = deepLinkableListeners.any { it.canHandleDeepLink(uri) }

    override fun handleDeepLink(view: View, uri: Uri) {
        // mutableSetOf keeps insertion order, so the earliest registered listener that accepts the
        // URI handles it.
        val targetListener = deepLinkableListeners.firstOrNull { it.canHandleDeepLink(uri) }

        targetListener?.handleDeepLink(view, uri)
    }

    /**
     * Matching is done by class name string, so renaming that class breaks this lookup.
     */
    val localyticsInterface: AnalyticsInterface? get() = analytics?.firstOrNull { it.className() == "com.cynetor.vnlocalytics.localytics.LocalyticsAnalytics" }

    /*
     * --- EXTENSIONS FOR Device Registration ---
     *
     * Adds CyneTor configuration to support Firebase registration and messaging
     *
     */

    /**
     * Registers a device with the CyneTor backend
     *
     * @param context the current Context to make a request
     * @param token the device's FCM token
     */
    fun registerDevice(context: Context, token: String) {
        // The token is stored before the registration is sent, so later calls with the same token
        // send nothing, whatever the outcome of this request.
        if (!CyneTorPreferences.containsFcmToken(context) || CyneTorPreferences.getFcmToken(context) != token) {

            CyneTorPreferences.setFcmToken(context, token)
            CyneTorPreferences.setFcmTokenAppVersion(context, context.getString(R.string.app_version))

            // Every registration creates a new random device UUID.
            val device = Device(UUID.randomUUID().toString(), user?.deviceGUID, token)
            GlobalScope.async {
                registerDeviceAndPush(context, device, token)
            }
        }
    }

    /**
     * Handles FirebaseMessageService Remote messages
     *
     * @param context the current Context
     * @param message the RemoteMessage
     */
    fun handleRemoteMessage(context: Context, message: RemoteMessage?) {
        val data = message?.data
        val bundle = Bundle()

        // Null or empty data returns before any processing, including the notification body log.
        if (data == null || data.isEmpty()) return

        for ((key, value) in data.entries) {
            bundle.putString(key, value)
        }

        processMessage(context, bundle)

        if (data.isNotEmpty()) {
            Log.d("CyneTor", "Message data payload: " + message.data)
        }

        message.notification?.let {
            Log.d("CyneTor", "Message notification body: ${it.body}")
        }
    }

    private fun processMessage(context: Context, data: Bundle) {
        // A message_detail payload goes to order listeners with its order_uuid (possibly null)
        // while the app is in the foreground. Otherwise it is shown as a system notification.
        if (data.containsKey("message_detail")) {
            // This Grabs the Message Details for a Popup Message
            val message = JsonSerializer.parse(data.get("message_detail") as String, FcmMessage.serializer())

            if (isForeground()) {
                orderNotificationListeners.forEach { listener ->
                    listener.onOrderNotification(message?.action?.parameters?.get("order_uuid"))
                }
            } else {
                message?.let {
                    sendNotification(context, message)
                }
            }
        } else if (data.containsKey("ll")) {
            // Handle message with localytics deeplink
            val message = FcmMessage()
            message.message = data.get("message") as String

            localyticsInterface?.let {
                // A true result from the analytics interface means it consumed the message.
                if (it.onHandleIntent(context, null, data)) return
            }
        }
    }

    // Instantiates an intent for the CyneTor internal process for handling pushes / potential deeplinks
    private fun sendNotification(context: Context, message: FcmMessage) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager != null) {
            val intent = Intent(context, CyneTor::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(EXTRA_FCM_MESSAGE, JsonSerializer.stringify(message, FcmMessage.serializer()))
            // With request code 0 and no flags, Android returns any live PendingIntent for the
            // same component unchanged. Intent matching ignores extras, so the original
            // fcm_message stays.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
            val messageText = message.message

            val title = notificationTitle ?: context.resources.getString(R.string.app_name)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannel = android.app.NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", importance)
                notificationChannel.description = "Channel"
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.RED
                // Pattern in milliseconds: start at once, vibrate 1000, pause 500, vibrate 1000.
                notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                notificationChannel.enableVibration(true)
                notificationManager.createNotificationChannel(notificationChannel)
            }

            val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(messageText)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
                    .setTicker(messageText)
                    .setAutoCancel(true)
                    .setPriority(NotificationManagerCompat.IMPORTANCE_HIGH)

            if (notificationSmallIcon != null) {
                notificationBuilder.setSmallIcon(notificationSmallIcon ?: 0)
            }
            if (notificationLargeIcon != null) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, notificationLargeIcon ?: 0))
            }

            if (notificationColor != null) {
                // parseColor accepts "#RRGGBB" or "#AARRGGBB", for example "#FF0000", and throws
                // IllegalArgumentException on anything it cannot parse.
                notificationBuilder.color = Color.parseColor(notificationColor)
            } else {
                notificationBuilder.color = ContextCompat.getColor(context, R.color.vnColorPrimary)
            }

            notificationBuilder.setContentIntent(pendingIntent)

            // The fixed id 1 means each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    /**
     * Notification color for push notifications.
     * A color hexadecimal string such as #FF0000 for red.
     */
    var notificationColor: String? = null

    /**
     * Notification small icon for push notifications.
     */
    var notificationSmallIcon: Int? = null

    /**
     * Notification large icon for push notifications.
     */
    var notificationLargeIcon: Int? = null


    /**
     * Notification title for push notifications.
     */
    var notificationTitle: String? = null

    const val VN_ACTION_BAR_TITLE = "vnActionBarTitle"

    /*
     * Order Changed Delegation
     */
    private val orderChangedListeners: MutableList<OrderChangedListener> = ArrayList()
    private val orderNotificationListeners: MutableList<OrderNotificationListener> = ArrayList()

    fun subscribeOrderChanged(listener: OrderChangedListener) {
        orderChangedListeners.add(listener)
    }

    fun unsubscribeOrderChanged(listener: OrderChangedListener) {
        orderChangedListeners.remove(listener)
    }

    fun subscribeOrderNotification(listener: OrderNotificationListener) {
        orderNotificationListeners.add(listener)
    }

    fun unsubscribeOrderNotification(listener: OrderNotificationListener) {
        orderNotificationListeners.remove(listener)
    }

    /*
     * Connectivity Changed Delegation
     */
    private val connectivityListeners: MutableList<ConnectivityInterface> = ArrayList()

    fun subscribeConnectivityChanged(context: Context, listener: ConnectivityInterface) {
        connectivityListeners.add(listener)
        //return current connection state to new subscriber
        checkIsConnected(context)
    }

    fun unsubscribeConnectivityChanged(listener: ConnectivityInterface) {
        connectivityListeners.remove(listener)
    }


    override fun onConnect() {
        Log.d("CyneTor", "connected")
        user?.userUUID?.let {
            // On each connect the socket identifies itself as "ClientId=<user UUID>". Nothing is
            // sent while no user is known.
            webSocket?.send("ClientId=$it")
        }
    }

    override fun onMessage(message: String) {
        Log.d("CyneTor", message)

        val notification = JsonSerializer.parse(message, Notification.serializer())

        // Only "orders" notifications reach order listeners, as a state id. Every other type is
        // passed on to the router as the raw string.
        when (notification.resourceType()) {
            ORDERS -> {
                orderChangedListeners.forEach { listener ->
                    listener.onOrderChanged(notification.state.id!!)
                }
            }
            else -> notificationMessageRouter.routeMessage(message)
        }
    }

    override fun onMessage(data: ByteArray) {
        Log.d("CyneTor", data.toString())
    }

    override fun onDisconnect(code: Int, reason: String) {
        Log.d("CyneTor", "disconnected, reconnecting...")
        webSocket?.let {
            // Each disconnect creates a new Timer that reconnects after 5000 ms. webSocket is read
            // again when the timer fires, so clearing it in the meantime stops the retry.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    webSocket?.connect()
                }
            }, 5000)
        }
    }

    override fun onError(ex: Exception) {
        Log.e("CyneTor", "Unknown socket error.", ex)
    }

    override fun onSuccessfulDisconnect() {
        Log.d("CyneTor", "disconnected")
    }

    override fun onUnsuccessfullDisconnect(ex: Exception) {
        Log.d("CyneTor", "disconnected")
    }


    internal fun getDataFromStorage(key: String): Any? {
        // SQLite storage is checked first. A value found only in file storage is copied into
        // Storage, so the next lookup is answered from there.
        var data: Any? = getDataFromSQLiteStorage(key)
        if (data != null) {
            return data
        }
        data = getDataFromFileStorage(key)
        if (data != null) {
            // Write data out to the SQLite Storage
            Storage.getInstance().put(key, data)
            return data
        }
        return null
    }

    private fun getDataFromSQLiteStorage(key: String): String? {
        // The value is cast to String?; any other stored type throws ClassCastException.
        return Storage.getInstance().get(key) as String?
    }

    private fun getDataFromFileStorage(key: String): Any? {
        // Only these four keys map to file storage entries. Any other key yields null.
        return when (key) {
            "user_oauth_token" -> {
                return FileStorage.getInstance().getData(FileStorage.DataType.USER_OAUTH_TOKEN)
            }
            "user_uuid" -> {
                return FileStorage.getInstance().getData(FileStorage.DataType.USER_UUID)
            }
            "external_secret_id" -> {
                return FileStorage.getInstance().getData(FileStorage.DataType.EXTERNAL_SECRET_ID)
            }
            "user_oauth_token_secret" -> {
                return FileStorage.getInstance().getData(FileStorage.DataType.USER_OAUTH_TOKEN_SECRET)
            }
            else -> null
        }
    }

    /**
     * Storage write failures are ignored, so a failed copy in getDataFromStorage still returns the
     * value read from file storage.
     */
    override fun onCaughtException(exception: Exception) {
        // Storage write failures are ignored
    }

    // Application property that is deprecated moving forward
    /**
     * This application property is a member of the CyneTor object.
     */
    @Deprecated("This will be moved in a future release")
    lateinit var application: android.app.Application
}
