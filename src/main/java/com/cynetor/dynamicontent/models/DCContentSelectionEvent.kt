package com.cynetor.dynamicontent.models

import android.content.Context
import com.cynetor.dynamicontent.interfaces.DCContentSelectionEventable
import com.cynetor.dynamicontent.managers.ScreenManager
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper

class DCContentSelectionEvent(
    val context: Context,
    val item: ContentItem,
    val screenManager: ScreenManager
) : DCContentSelectionEventable {
    /**
     * Returns the content option that the user selected.
     */
    override val contentName: String get() {
        // A missing title yields an empty string, so callers always get a non-null name.
        return item.title ?: ""
    }

    /**
     * Returns the name of the page where the content option was selected.
     */
    override val pageName: String get() {
        // An unset screen name becomes an empty string rather than null.
        return screenManager.screenName ?: ""
    }

    /**
     * Returns the page variant that the user is currently on.
     */
    override val currentVariant: String get() {
        val sp = SharedPreferencesHelper()
        // A fresh helper is built on each call, so the variant is read from stored preferences at
        // call time; an unset value yields an empty string.
        return sp.getSelectedPageVariantDataName(context) ?: ""
    }
}
