/*
 * Tracks how many destinations deep each bottom-nav tab is, keyed by menu id, in an
 * insertion-ordered map whose key order also serves as the tab index. Counts are raised, lowered
 * or set directly, and lowering or setting passes the whole map to CrashlyticsHelper.
 */
package com.cynetor.dynamicontent.navigation

import android.util.Log
import androidx.annotation.IdRes
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

private const val TAG = "CustomBackstack"

class CustomBackstack {
    var backstackMap: MutableMap<Int, Int>? = LinkedHashMap()
        set(value) {
            field = value
            Log.v(TAG, "setting backstackMap: $field")
        }

    fun addStackToMap(@IdRes menuId: Int) {
        var backstack = backstackMap

        if (backstack.isNullOrEmpty()) {
            return
        }

        // This throws if the id has no entry. Only updateStackForMenuId or replacing the map
        // creates entries.
        val stackSize: Int = backstack[menuId]!!

        backstackMap!![menuId] = stackSize + 1
        Log.v(TAG, "addStackToMap() backstack = $backstack")
    }

    fun addToStackForMenuId(@IdRes menuId: Int, byNum: Int) {
        backstackMap?.apply {
            val stackSize = this[menuId]!!
            this[menuId] = stackSize + byNum
        }
    }

    fun subtractStackForMenuId(@IdRes menuId: Int, byNum: Int) {
        backstackMap?.apply {
            val stackSize = this[menuId]!!
            // There is no lower bound, so the count can fall below zero.
            this[menuId] = stackSize - byNum
            CrashlyticsHelper.keyLatestBackstack(this)
        }
    }

    fun updateStackForMenuId(@IdRes menuId: Int, toIndex: Int) {
        backstackMap?.apply {
            this[menuId] = toIndex
            CrashlyticsHelper.keyLatestBackstack(this)
        }
    }

    fun clear(@IdRes id: Int) {
        backstackMap?.apply {
            remove(id)
        }
    }

    fun clearAll() {
        backstackMap?.apply {
            clear()
        }
    }

    fun getStackCountForMenuId(@IdRes menuId: Int): Int? {
        return backstackMap?.get(menuId)
    }

    fun tabIndexForMenuId(@IdRes menuId: Int): Int? {
        // Returns -1 for an unknown id. Removing a key with clear shifts the indices of later
        // keys.
        return backstackMap?.keys?.indexOf(menuId)
    }
}
