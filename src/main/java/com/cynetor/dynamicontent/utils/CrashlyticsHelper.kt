package com.cynetor.dynamicontent.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * A key that tracks our latest navigation backstack
 */
internal const val KEY_LATEST_BACKSTACK = "latest_backstack"

/**
 * A key that tracks the latest menu web map
 */
internal const val KEY_LATEST_MENU_WEB_MAP = "latest_menu_web_map"

/**
 * A key that tracks the latest deeplink map
 */
internal const val KEY_LATEST_DEEPLINK_MAP = "latest_deeplink_map"

/**
 * A key that tracks the latest deeplink we attempt to load
 */
internal const val KEY_LATEST_DEEPLINK_ATTEMPT = "latest_attempted_deeplink"

/**
 * Logs whether or not the users latest connection to the internet succeeded or failed
 */
internal const val KEY_LATEST_CONNECTIVITY = "latest_internet_was_connected"

/**
 * Logs the details whenever we route to a menu
 */
internal const val KEY_LATEST_ROUTE_TO_MENU = "latest_route_to_menu_uuid"

/**
 * Track our last calls to handleUrl
 */
internal const val KEY_LAST_HANDLE_URL_ATTEMPT = "last_handle_url_attempt"

/**
 * Track our latest tab selection
 */
internal const val KEY_TAB_SELECTED = "last_tab_selected"

/**
 * Track the latest screen we fetched
 */
internal const val KEY_LAST_SCREEN_FETCHED = "last_screen_fetched"

/**
 * Tracks if we successfully initialized the CyneTor sdk
 */
internal const val KEY_VN_SDK_INITIALIZED = "vn_sdk_initialized"

/**
 * Whether or not we successfully registered FCM
 */
internal const val KEY_FCM_REGISTERED = "fcm_successfully_registered"

/**
 * The configuration we used when fetching data from flamelink
 */
internal const val KEY_FLAMELINK_CONFIG = "flamelink_configuration"

/**
 * An helper for various util methods when sending data to firebase
 */
object CrashlyticsHelper {
    /**
     * Store up our [backstackMap] in memory
     *
     * Useful for debugging navigation wrinkles in crashlytics
     */
    fun keyLatestBackstack(backstackMap: Map<Int, Int>) {
        // The same key is written twice with the same value, so the stored result equals one
        // write.
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_BACKSTACK,
            backstackMap.toString()
        )
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_BACKSTACK,
            backstackMap.toString()
        )
    }

    /**
     * Store up our [webMaps] in memory
     *
     * Useful for debugging navigation wrinkles in crashlytics
     */
    fun keyLatestMenuWebMap(webMaps: Map<Int, Map<String, String>>) {
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_MENU_WEB_MAP,
            webMaps.toString()
        )
    }

    /**
     * Store up our deeplinkMap in memory
     *
     * Useful for debugging navigation wrinkles in crashlytics
     */
    fun keyLatestDeeplinkMap(deeplinkMap: Map<Int, List<String>>) {
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_DEEPLINK_MAP,
            deeplinkMap.toString()
        )
    }

    /**
     * Store up our [link] in memory
     *
     * Useful for debugging navigation wrinkles in crashlytics
     */
    fun keyLatestDeeplinkAttempt(link: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_DEEPLINK_ATTEMPT,
            link
        )
    }

    /**
     * Store up our connectivity in memory. Useful for debugging strange behaviors with connectivity
     */
    fun keyLatestConnectivity(online: Boolean) {
        // Stored as a Boolean custom key, so it shows as true or false rather than as text.
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_CONNECTIVITY,
            online
        )
    }

    /**
     * Store up our route to menu in memory. Useful for debugging strange behaviors with routing to menu
     */
    fun keyLatestRouteToMenu(uuid: String, productType: String) {
        // Shares KEY_LATEST_ROUTE_TO_MENU with keyRouteToMenuEmpty, so whichever ran last sets the
        // stored value.
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_ROUTE_TO_MENU,
            "uuid = $uuid, productType = $productType"
        )
    }

    /**
     * For scenarios when a route to menu fails because the uuid is empty
     */
    fun keyRouteToMenuEmpty() {
        // Overwrites any uuid and productType stored under this key by keyLatestRouteToMenu.
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LATEST_ROUTE_TO_MENU,
            "uuid was empty"
        )
    }

    /**
     * Store up our handleUrl attempts in memory. Useful for debugging
     */
    fun keyLatestUrlHandleAttempt(url: String, title: String?) {
        // A null title is interpolated as the text "null".
        FirebaseCrashlytics.getInstance().setCustomKey(
            KEY_LAST_HANDLE_URL_ATTEMPT,
            "url = $url, routeItemTitle = $title"
        )
    }

    /**
     * Store up our tab selection in memory. Useful for debugging
     */
    fun keyLatestTabSelected(tabIndex: Int, tabName: String) {
        FirebaseCrashlytics.getInstance()
            .setCustomKey(KEY_TAB_SELECTED, "tabIndex = $tabIndex, tabName = $tabName")
    }

    /**
     * Store the last screen fetched; returns the object back so calls can be chained
     */
    fun keyLastScreenFetched(tabName: String, tabIndex: Int): CrashlyticsHelper {
        // Returns the helper so a log or another key can be chained right after.
        FirebaseCrashlytics.getInstance()
            .setCustomKey(KEY_LAST_SCREEN_FETCHED, "tabName = $tabName, tabIndex = $tabIndex")
        return this
    }

    /**
     * Store our [initialized] state
     */
    fun keyVnSdkInitialized(initialized: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(KEY_VN_SDK_INITIALIZED, initialized)
    }

    /**
     * Store whether or not we successful registered with FCM
     *
     * This is very helpful when debugging issues with push notifications
     */
    fun keyFcmRegistered(registered: Boolean) {
        FirebaseCrashlytics.getInstance()
            .setCustomKey(KEY_FCM_REGISTERED, registered)
    }

    /**
     * Store the version and environment of the flamelink configuration being fetched
     */
    fun keyFlamelinkConfiguration(name: String, environment: String) {
        // Only the first character of name is capitalized; environment is stored as given.
        FirebaseCrashlytics.getInstance()
            .setCustomKey(KEY_FLAMELINK_CONFIG, "version = ${name.capitalize()}, environment = $environment" )
    }

    /**
     * Prints a [log] string to crashlytics
     *
     * Returns the object back so calls can be chained
     */
    fun log(log: String): CrashlyticsHelper {
        // Returning this lets callers chain a key setter after the log, as
        // Connectivity.logConnection does.
        FirebaseCrashlytics.getInstance().log(log)
        return this
    }

    /**
     * Record our [exception] to firebase
     */
    fun logException(exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
