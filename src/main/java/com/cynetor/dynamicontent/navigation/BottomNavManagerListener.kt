/*
 * Callbacks from BottomNavManager for tab selection and for finishing the host.
 */
package com.cynetor.dynamicontent.navigation

interface BottomNavManagerListener {
    fun onMenuSelected(menuId: Int)
    fun onShouldFinish()
}
