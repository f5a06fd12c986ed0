package com.cynetor.dynamicontent.utils

import android.content.Context

/**
 * A place we save and retrieve key info that helps transcend app sessions
 */
class SharedPreferencesHelper {
    /**
     * Name of the preferences file holding the page variant the user selected
     */
    private val PREF_PAGE_VARIANT: String = "com.cynetor.dynamicontent.PREF_PAGE_VARIANT"

    private val KEY_SELECTED_PAGE_VARIANT_DATA_NAME: String =
        "com.cynetor.dynamicontent.KEY_SELECTED_VARIANT"

    /**
     * Returns null when no variant has been saved yet.
     */
    fun getSelectedPageVariantDataName(context: Context): String? {
        return context.getSharedPreferences(PREF_PAGE_VARIANT, Context.MODE_PRIVATE)
            .getString(KEY_SELECTED_PAGE_VARIANT_DATA_NAME, null)
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded; apply() would return
     * nothing and write in the background.
     */
    fun setSelectedPageVariantDataName(context: Context, newValue: String): Boolean {
        return context.getSharedPreferences(PREF_PAGE_VARIANT, Context.MODE_PRIVATE).edit()
            .putString(KEY_SELECTED_PAGE_VARIANT_DATA_NAME, newValue).commit()
    }
}
