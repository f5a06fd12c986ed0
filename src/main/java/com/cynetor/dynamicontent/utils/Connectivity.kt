package com.cynetor.dynamicontent.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.util.Log

/**
 * An individual TAG so we can more easily distinguish and filter logs.
 */
internal const val TAG = "Connectivity"

/**
 * Wrapper around [ConnectivityManager] with some basic checks
 *
 * The default/empty constructor requires connectivity/listener to be
 * checked by calling [checkIsConnected].
 */
class Connectivity() {
    /**
     * Starts true, so it reads as online until isConnected() has run once.
     */
    private var isOnline = true
    /**
     * Set only by the secondary constructor or by checkIsConnected; isConnected() on a no-arg
     * instance throws before either has run.
     */
    private lateinit var connectivityManager: ConnectivityManager
    @Deprecated("This should be in the Fragment or ViewModel!")
    var offlineDrawable: Drawable? = null
    /**
     * With the no-arg constructor this stays unset until checkIsConnected fills it in.
     */
    lateinit var listener: ConnectivityListener

    /**
     * [Connectivity] constructor.
     */
    constructor(
        connectivityManager: ConnectivityManager,
        listener: ConnectivityListener = NullListener(),
        offlineDrawable: Drawable? = null
    ) : this() {
        this.connectivityManager = connectivityManager
        this.listener = listener
        this.offlineDrawable = offlineDrawable
    }

    /**
     * Fetch the current state of connectivity
     */
    fun isConnected(): Boolean {
        // Order matters: the field is stored first so the log, the Crashlytics key and the
        // listener all see the same fresh value.
        isOnline = isConnectivityManagerConnected(connectivityManager)
        logConnection()
        listener.onCheckedConnectivity(isOnline)
        return isOnline
    }

    @Deprecated("Use isConnected", ReplaceWith("isConnected"))
    fun checkIsConnected(context: Context): Boolean {
        // Fills in only what is still unset, so values passed to the secondary constructor are
        // never overwritten.
        if (!::connectivityManager.isInitialized) {
            connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        if (!::listener.isInitialized) {
            // A Context that doesn't implement ConnectivityListener falls back to NullListener, so
            // later calls never hit an unset listener.
            listener = context as? ConnectivityListener ?: NullListener()
            if (listener is NullListener) {
                Log.w(
                    TAG,
                    "No listener provided for internet connectivity events"
                )
            }
        }
        return isConnected()
    }

    /**
     * Provide a log for when we have checked connectivity
     */
    internal fun logConnection() {
        // log returns CrashlyticsHelper, which lets the connectivity key be set in the same chain.
        CrashlyticsHelper.log("$TAG: checkIsConnected() user isOnline = $isOnline")
            .keyLatestConnectivity(isOnline)
    }

    /**
     * Fetch the current state of connectivity
     */
    internal fun isConnectivityManagerConnected(connectivityManager: ConnectivityManager): Boolean =
        connectivityManager.activeNetworkInfo?.isConnected ?: false
}
