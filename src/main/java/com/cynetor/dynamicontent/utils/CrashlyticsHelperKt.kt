@file:JvmName("CrashlyticsHelperKt")

package com.cynetor.dynamicontent.utils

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
