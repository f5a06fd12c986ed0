/*
 * Keeps a per-menu list of deep-link strings that have already been routed and decides whether an
 * incoming intent's link is routed now, deferred or ignored. setupDeeplinkMap has to register
 * every menu id that can be current before checkForDeeplink runs, because that lookup uses !!. A
 * link is skipped when the intent came from history or was already consumed. It is deferred
 * through hasPendingDeeplink while the current menu's initial screen has not been shown. Otherwise
 * it is routed through DeepLinkRouter only when that menu's list is empty, and then added to the
 * list. decrementLatestList pops the newest entry, and hasDeeplinkForMenuId reports whether any
 * remain.
 */
package com.cynetor.dynamicontent.deeplinks

import android.content.Context
import android.content.Intent
import android.view.View
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.dynamicontent.utils.IntentHistoryUtil

class DeeplinkManager {
    
    /**
     * Keys are menu ids. Each list holds routed links, oldest first.
     */
    var latestDeeplinkMap : MutableMap<Int, MutableList<String>> = mutableMapOf()

    var hasPendingDeeplink = false

    /**
     * Only the keys are read. Calling it again resets each listed menu's list to empty.
     */
    fun setupDeeplinkMap(map : Map<Int, Int>) {
        for (menuId in map.keys) {
            latestDeeplinkMap[menuId] = mutableListOf()
        }
    }

    /**
     * wasLaunchedFromHistory() makes sure that the current intent hasn't
     * been launched from history
     *
     * consumedIntent skips an intent whose deeplink was already consumed
     *
     */
    fun checkForDeeplink(
        context: Context,
        intent: Intent,
        view: View,
        contentViewModel: ContentViewModel,
        actionHandler: DCActionHandler,
        consumedIntent: Boolean) {
        val wasLaunchedFromRecents : Boolean = IntentHistoryUtil().wasLaunchedFromHistory(intent)
        if (wasLaunchedFromRecents) {
            CrashlyticsHelper.log("DeeplinkManager: checkForDeeplink() already launched from history")
            return
        }

        if (consumedIntent) {
            CrashlyticsHelper.log("DeeplinkManager: checkForDeeplink() Already consumed intent")
            return
        }

        // Throws NullPointerException if the shown map or its entry for the current menu is
        // missing. The return inside let leaves checkForDeeplink with hasPendingDeeplink set, so a
        // later call can retry.
        contentViewModel.screenManager.screenInitialShownMap!![contentViewModel.currentMenuId]!!.let { initialScreenShown ->
            if (!initialScreenShown) {
                CrashlyticsHelper.log("DeeplinkManager: checkForDeeplink() initials screen not shown hasPendingDeeplink = true")
                hasPendingDeeplink = true
                return
            }
        }

        val router = DeepLinkRouter(view, contentViewModel, actionHandler, null)

        intent.data?.toString()?.let { deeplinkString ->

            CrashlyticsHelper.keyLatestDeeplinkAttempt(deeplinkString)

            if (router.checkForDeepLink(deeplinkString)) {

                val currentMenuId = contentViewModel.currentMenuId!!
                // Throws if setupDeeplinkMap did not register the current menu.
                val deeplinkList = latestDeeplinkMap[currentMenuId]!!
                // Any further link for the same menu is ignored until decrementLatestList empties
                // its list.
                if (deeplinkList.size == 0) {
                    finishRoute(context, intent, contentViewModel.currentMenuId!!, router, deeplinkList, deeplinkString, true)
                }
            }

            // Cleared whenever the intent has data, routed or not. With null data the flag keeps
            // its value.
            hasPendingDeeplink = false
        }
    }

    private fun finishRoute(
        context: Context,
        intent: Intent,
        currentMenuId: Int,
        router: DeepLinkRouter,
        deeplinkList: MutableList<String>,
        link: String,
        shouldUpdate: Boolean
    ) {
        router.route(intent)
        if (!shouldUpdate) {
            return
        }

        deeplinkList.add(link)
        // deeplinkList is the same list object taken from the map, so the main effect is recording
        // the whole map as a crash key.
        updateLatest(deeplinkList, currentMenuId)
    }

    private fun updateLatest(latestList: MutableList<String>, currentMenuId: Int) {
        latestDeeplinkMap[currentMenuId] = latestList
        CrashlyticsHelper.keyLatestDeeplinkMap(latestDeeplinkMap)
    }

    fun decrementLatestList(currentMenuId: Int) {
        latestDeeplinkMap[currentMenuId]?.let { latestList ->
            if (latestList.size > 0) {
                latestList.removeAt(latestList.size - 1)
            }
        }
    }

    fun hasDeeplinkForMenuId(currentMenuId: Int): Boolean {
        val list = latestDeeplinkMap[currentMenuId]
        // An unregistered menu and an empty list both give false.
        return !(list.isNullOrEmpty())
    }
}
