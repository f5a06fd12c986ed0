/*
 * Works out whether an intent's link string belongs to the app and, if so, hands it to the action
 * handler. A link counts as native when it starts with the configured scheme, and route() then
 * returns true. Other strings are only logged and route() returns false. The private menu helper
 * takes a menu id from a link, checks that it is a UUID, and starts a RouteableCoordinator with a
 * bundle holding the product type and menu id.
 */
package com.cynetor.dynamicontent.deeplinks

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import java.util.UUID

private const val TAG = "DeepLinkRouter"

private const val NOT_DEEP_LINK = 0
private const val NATIVE_DEEP_LINK = 1
private const val WEB_DEEP_LINK = 2
private const val ARGS_TO_MENU_ID = "toMenuId"

class DeepLinkRouter(
    val view: View,
    val viewModel: ContentViewModel,
    val actionHandler: DCActionHandler,
    val title: String?
) {
    /**
     * Prefix compared against raw link strings; when the configuration gives no scheme it is "vn".
     */
    private val nativeScheme = viewModel.contentConfiguration.deeplinkScheme ?: "vn"

    fun checkForDeepLink(dataString: String?): Boolean {
        // A null string gives false, because the safe call yields null and null is not equal to
        // true.
        return dataString?.startsWith(nativeScheme) == true
    }

    private fun checkForDeepLinkType(dataString: String): Int {
        if (dataString.startsWith(nativeScheme)) {
            return NATIVE_DEEP_LINK
        }
        return NOT_DEEP_LINK
    }

    fun route(intent: Intent): Boolean {
        // checkForDeepLinkType only ever returns NOT_DEEP_LINK or NATIVE_DEEP_LINK, so a true
        // result means the link was passed to onRouteSelected.
        return when (checkForDeepLinkType(intent.data.toString())) {
            NOT_DEEP_LINK -> {
                Log.v(TAG, "Not A Deep Link: " + intent.data)
                false
            }
            NATIVE_DEEP_LINK -> {
                nativeRoute(intent.data.toString())
                true
            }
            WEB_DEEP_LINK -> {
                Log.v(TAG, "Web Deep Link")
                false
            }
            else -> {
                false
            }
        }
    }


    private fun nativeRoute(deepLinkString: String) {
        actionHandler.onRouteSelected(deepLinkString)
    }

    private fun routeVN(
        viewModel: ContentViewModel,
        view: View,
        navAction: Int,
        bundle: Bundle? = null
    ): Boolean {
        RouteableCoordinator().start(viewModel, view, navAction, bundle)
        return true
    }

    private fun routeToVNMenu(
        viewModel: ContentViewModel,
        view: View,
        navAction: Int,
        productType: String,
        deepLinkString: String,
        deepLinkHost: String
    ): Boolean {
        val menuId = deepLinkString.replace(deepLinkHost, "")
        var routedSuccessfully = false
        if (menuId.isNotEmpty()) {
            try {
                // A non-UUID id throws IllegalArgumentException here, so the crash key and routing
                // are skipped and the result stays false.
                UUID.fromString(menuId)
                CrashlyticsHelper.keyLatestRouteToMenu(menuId, productType)
                routedSuccessfully = routeVN(
                    viewModel,
                    view,
                    navAction,
                    bundleOf(
                        Pair("productType", productType),
                        Pair(ARGS_TO_MENU_ID, menuId)
                    )
                )
            } catch (exception: IllegalArgumentException) {
                CrashlyticsHelper.logException(exception)
                Log.e(TAG, "Invalid UUID", exception)
            }
        } else {
            // When the link holds only the host, it records a crash key and returns false without
            // routing.
            CrashlyticsHelper.keyRouteToMenuEmpty()
        }
        return routedSuccessfully
    }
}
