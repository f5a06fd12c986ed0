/*
 * Keeps one NavController per bottom-navigation menu id and routes tab switches and back presses
 * through them, counting each tab's depth in a CustomBackstack. configure must run first: it
 * builds the controllers and the menu id list in the same map order, so an id's position in
 * controllerIds is the index of its controller. switchTab sets the current controller and menu id,
 * and handleOnBackPressed then either pops one level and lowers that tab's count or asks the
 * listener to finish.
 */
package com.cynetor.dynamicontent.navigation

import android.app.Activity
import android.util.Log
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

private const val TAG = "BottomNavManager"

class BottomNavManager {
    var navHistory: CustomBackstack = CustomBackstack()
    var startDestinations: Map<Int, Int>? = null
    var controllers: ArrayList<NavController>? = null
    var currentController: NavController? = null
    private var currentMenuId: Int? = null
    var currentTabIndex: Int = 0
    var controllerIds: ArrayList<Int>? = null
    var bottomNavManagerListener: BottomNavManagerListener? = null

    fun configure(
        activity: Activity,
        startDestinations: Map<Int, Int>,
        graphResId: Int
    ) {
        // Controllers are built in the map's iteration order, and controllerIds takes the keys in
        // that same order, which lets switchTab pair an id with its controller.
        setupControllers(activity, startDestinations, graphResId)
        this.startDestinations = startDestinations
        this.controllerIds = ArrayList(startDestinations.keys)
    }

    fun handleOnBackPressed(): Boolean {
        currentController?.let { currentController ->
            Log.v(TAG, "handleOnBackPressed(): it.currentDestination: ${currentController.currentDestination?.id}")
            // With a controller but no selected menu, the press is reported as unhandled.
            val menuId = currentMenuId ?: return false
            // An id with no count entry does nothing but still reports the press as handled. For
            // example, a count of 3 becomes 2 with one pop, while a count of 1 or less means the
            // tab is at its root.
            getStackCountAtMenuId(menuId)?.let { stackSize ->
                if (stackSize > 1) {
                    navHistory.subtractStackForMenuId(menuId, 1)
                    currentController.popBackStack()
                } else {
                    // The user is at the start destination of the graph for the current menu
                    bottomNavManagerListener?.onShouldFinish()
                }
            }
            return true
        }

        // No controller is set up yet, so let the host finish.
        bottomNavManagerListener?.onShouldFinish()
        return true
    }

    fun switchTab(
        @IdRes menuId: Int,
        addToBackstack: Boolean = true
    ) {
        Log.v(TAG, "switchTab(): menuId: $menuId")
        if (currentMenuId == null || currentMenuId != menuId) {
            // This value is only logged. It is the id's insertion position in the count map, or -1
            // if the id is absent.
            val tabIndex = getTabIndexForMenuId(menuId)

            CrashlyticsHelper.log("$TAG: switchTab() will switch to index $tabIndex")

            if (controllers.isNullOrEmpty()) {
                throw RuntimeException("BottomNavManager's controllers property must not be null or empty when trying to switch tabs.")
            }

            if (controllerIds.isNullOrEmpty()) {
                throw RuntimeException("BottomNavManager's controllerIds property must not be null or empty when trying to switch tabs.")
            }

            // This is set before the match below. An id that is not a key therefore still becomes
            // current, while the controller stays unchanged and no listener call is made.
            currentMenuId = menuId
            startDestinations?.let { map ->
                for (key in map.keys) {
                    if (menuId == key) {
                        // For example, with keys [A, B], switching to B takes controllers[1].
                        controllers?.get(
                            controllerIds?.indexOf(menuId)!!
                        )?.let {
                            currentController = it
                        }
                        bottomNavManagerListener?.onMenuSelected(menuId)
                    }
                }
            }

            if (addToBackstack) {
                // Only a count that exists and is 0 is raised to 1; an id without an entry is left
                // untouched.
                getStackCountAtMenuId(menuId)
                    ?.let { stackSize ->
                        if (stackSize == 0) {
                            navHistory.addStackToMap(menuId)
                        }
                    }
            }
        }
    }

    @Suppress("UNUSED")
    fun getStackCountAtMenuId(@IdRes menuId: Int): Int? {
        return navHistory.getStackCountForMenuId(menuId)
    }

    @Suppress("UNUSED")
    fun incrementStackForTab(@IdRes menuId: Int, byNum: Int) {
        navHistory.addToStackForMenuId(menuId, byNum)
    }

    fun decrementStackForTab(@IdRes menuId: Int) {
        navHistory.subtractStackForMenuId(menuId, 1)
    }

    fun updateStackForPop(
        @IdRes menuId: Int,
        toIndex: Int
    ) {
        navHistory.updateStackForMenuId(menuId, toIndex)
    }

    private fun setupControllers(
        activity: Activity,
        startDestinations: Map<Int, Int>,
        navGraphResId: Int
    ) {
        val navControllers: ArrayList<NavController> = ArrayList()
        startDestinations.forEach { (_, startDestResId) ->
            val controller = activity.findNavController(startDestResId)
            // The same destination id is used both to look up the controller and as its graph's
            // start destination.
            controller.setGraph(navGraphResId)
            controller.graph.setStartDestination(startDestResId)
            navControllers.add(controller)
        }

        controllers = navControllers
    }

    fun getTabIndexForMenuId(@IdRes menuId: Int): Int? {
        return navHistory.tabIndexForMenuId(menuId)
    }
}
