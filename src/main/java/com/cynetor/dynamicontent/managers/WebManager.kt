/*
 * Keeps a single title-to-URL pair for each menu id and copies the whole map into crash reports
 * after each change. It also flags URLs that contain a known substring.
 */
package com.cynetor.dynamicontent.managers

import com.cynetor.dynamicontent.utils.CrashlyticsHelper

@Deprecated("Replace with message passing")
class WebManager {

    var menuWebMaps = mutableMapOf<Int, Map<String, String>>()
    var  trickyUrlKeys = ArrayList<String>()

    fun updateWebMapAtMenuId(menuId: Int, title: String?, url: String?) {

        // A null or empty title or URL leaves the existing entry untouched. Otherwise the entry is
        // replaced, not merged.
        if (!title.isNullOrEmpty() && !url.isNullOrEmpty()) {
            val tempMap = mutableMapOf<String, String>()
            tempMap[title] = url
            menuWebMaps[menuId] = tempMap
            CrashlyticsHelper.keyLatestMenuWebMap(menuWebMaps)
        }
    }

    fun removeWebMapAtMenuId(menuId: Int) {
        menuWebMaps.remove(menuId)
        CrashlyticsHelper.keyLatestMenuWebMap(menuWebMaps)
    }

    fun getWebMapAtMenuId(menuID: Int): Map<String, String>? {
        return menuWebMaps[menuID]
    }

    init {
        trickyUrlKeys.add("ordernext")
    }

    /**
     * This is a plain substring test: any URL containing ordernext returns true.
     */
    fun checkUrlForTrick(url: String):Boolean{

        for(keyValue in trickyUrlKeys) {
            if(url.contains(keyValue)) {
                return true
            }
        }
        return false
    }

}
