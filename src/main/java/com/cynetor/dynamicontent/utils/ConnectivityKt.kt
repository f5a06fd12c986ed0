@file:JvmName("ConnectivityKt")

package com.cynetor.dynamicontent.utils

/**
 * An individual TAG so we can more easily distinguish and filter logs.
 */
internal const val TAG = "Connectivity"
