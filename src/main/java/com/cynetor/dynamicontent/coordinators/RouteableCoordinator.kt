package com.cynetor.dynamicontent.coordinators

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

/**
 * Log tag for this package; private, so it does not clash with TAG in other files.
 */
private const val TAG = "RouteableCoordinator"

/**
 * A Coordinator class for coordinating navigation of any type of *Fragment* tapped or navigated to by an end-user
 * and is intended to be used for deep linking or navigating from one fragment on *nav_graph.xml*
 * to another fragment contained on *nav_graph.xml*.
 */
class RouteableCoordinator {
    /**
     * Navigates with the given action and adds the current menu id to the backstack.
     *
     * @param contentViewModel
     * @param view - The view whose NavController performs the navigation.
     * @param navAction The action of the fragment that should be tapped/navigated to. This action
     * is the same action that would be used to navigate to a tap or deep link.
     * @param bundle [Bundle] optional. A bundle of extras to include for the navigation if you don't
     * want to rely on the default [Bundle] in the nav_graph.xml
     * @param shouldAnimateTransition Boolean  Whether the transition is animated. Defaults to true.
     */

    fun start(
        contentViewModel: ContentViewModel,
        view: View,
        navAction: Int,
        bundle: Bundle? = null,
        shouldAnimateTransition: Boolean = true
    ) {
        // Navigation happens before the menu id is recorded, so a navigate that throws leaves the
        // backstack unchanged.
        view.findNavController()
            .navigate(navAction, bundle, getNavOptions(shouldAnimateTransition))
        contentViewModel.addCurrentMenuIdToBackstack()
        logAction(
            view.resources,
            "start()",
            navAction,
            contentViewModel.bottomNavManager?.currentTabIndex
        )
    }

    /**
     * Navigates with the given action without adding the current menu id to the backstack.
     *
     * @param contentViewModel
     * @param view - The view whose NavController performs the navigation.
     * @param navAction The action of the fragment that should be tapped/navigated to. This action
     * is the same action that would be used to navigate to a tap or deep link.
     * @param bundle [Bundle] optional. A bundle of extras to include for the navigation if you don't
     * want to rely on the default [Bundle] in the nav_graph.xml
     * @param shouldAnimateTransition Boolean  Whether the transition is animated. Defaults to true.
     */

    fun startActivity(
        contentViewModel: ContentViewModel,
        view: View,
        navAction: Int,
        bundle: Bundle? = null,
        shouldAnimateTransition: Boolean = true
    ) {
        // Same navigation as start, but the backstack of menu ids is left unchanged.
        view.findNavController()
            .navigate(navAction, bundle, getNavOptions(shouldAnimateTransition))
        //the current menu id is not added to the backstack here

        logAction(
            view.resources,
            "startActivity()",
            navAction,
            contentViewModel.bottomNavManager?.currentTabIndex
        )
    }

    /**
     * Starts the RouteableCoordinator to navigate to a WebView with the given URL.
     * URLs not starting with "http" are ignored.
     *
     * @param contentViewModel
     * @param view - The view whose NavController performs the navigation.
     * @param title The String to display as the webview's title.
     * @param url The URL that must be loaded in the WebView.
     * @param shouldShowBackButton Boolean. Passed to the webview destination; when true the current
     * menu id is also added to the backstack. Default is true.
     */
    fun startWebview(
        contentViewModel: ContentViewModel,
        view: View,
        title: String?,
        url: String,
        shouldShowBackButton: Boolean = true
    ) {
        // URLs not starting with "http" fall through and do nothing; "https" also matches this
        // prefix.
        when {
            url.startsWith("http") -> {
                // The title and URL are stored per menu id before navigating, so the webview
                // destination can read them.
                contentViewModel.webManager.updateWebMapAtMenuId(
                    contentViewModel.currentMenuId!!,
                    title,
                    url
                )

                val navAction = R.id.action_tab_to_webview
                // Only the back-button flag is passed as an argument; title and URL travel through
                // webManager.
                val args = bundleOf(
                    "shouldShowBackButton" to shouldShowBackButton
                )

                // Webview transitions are always animated.
                view.findNavController()
                    .navigate(navAction, args, getNavOptions(true))
                // Without a back button there is nothing to return to, so the menu id is not
                // pushed.
                if (shouldShowBackButton) {
                    contentViewModel.addCurrentMenuIdToBackstack()
                }

                logAction(
                    view.resources,
                    "startWebView()",
                    navAction,
                    contentViewModel.bottomNavManager?.currentTabIndex
                )
            }
        }
    }

    /**
     * Both variants use single-top; only the animated one adds the slide-in and pop slide-out
     * animations.
     */
    private fun getNavOptions(shouldAnimateTransition: Boolean): NavOptions {
        if (!shouldAnimateTransition) {
            return NavOptions.Builder().setLaunchSingleTop(true).build()
        }
        return NavOptions.Builder().setLaunchSingleTop(true)
            .setEnterAnim(R.anim.slide_in_right)
            .setPopExitAnim(R.anim.slide_out_right)
            .build()
    }

    private fun logAction(resources: Resources, methodName: String, actionId: Int, tabIndex: Int?) {
        // Called outside the try, so an unknown resource id still throws.
        val actionStr = resources.getResourceEntryName(actionId)
        // Only an IllegalStateException from logging is caught and written to Logcat instead.
        try {
            CrashlyticsHelper.log("RouteableCoordinator: " + methodName + " actionId = " + actionId + ", action = " + actionStr + ", tabIndex = " + tabIndex)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Crashlytics logging failed", e)
        }
    }
}
