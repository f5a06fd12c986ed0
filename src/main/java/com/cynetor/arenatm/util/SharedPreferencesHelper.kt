/*
 * Persists a Ticketmaster email and member id, each in its own private SharedPreferences file
 * under its own key. Writes and removals use apply(), which updates memory at once and saves to
 * disk in the background. The two files are changed separately rather than as one transaction.
 */
package com.cynetor.arenatm.util

import android.content.Context

//--------------------------------------------------------------------------------------------------
// SharedPreferences Helper
//--------------------------------------------------------------------------------------------------
object SharedPreferencesHelper {

    //----------------------------------------------------------------------------------
    // Keys
    //----------------------------------------------------------------------------------
    private const val PREF_TICKETMASTER_EMAIL = "com.cynetor.dynamicontent.PREF_TICKETMASTER_EMAIL"
    private const val KEY_TICKETMASTER_EMAIL = "com.cynetor.dynamicontent.KEY_TICKETMASTER_EMAIL"

    private const val PREF_TICKETMASTER_MEMBER_ID = "com.cynetor.dynamicontent.PREF_TICKETMASTER_MEMBER_ID"
    private const val KEY_TICKETMASTER_MEMBER_ID = "com.cynetor.dynamicontent.KEY_TICKETMASTER_MEMBER_ID"

    private const val KEY_DEFAULT = "com.cynetor.dynamicontent.KEY_DEFAULT"

    /**
     * Overwrites both stored values. A null argument makes putString drop that key, so the
     * matching getter then returns null.
     */
    fun setTicketmasterValues(context: Context, email: String?, memberId: String?) {
        context.getSharedPreferences(PREF_TICKETMASTER_EMAIL, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TICKETMASTER_EMAIL, email)
            .apply()

        context.getSharedPreferences(PREF_TICKETMASTER_MEMBER_ID, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TICKETMASTER_MEMBER_ID, memberId)
            .apply()
    }

    /**
     * Returns null when no email was stored or it has been removed.
     */
    fun getTicketmasterEmail(context: Context): String? {
        return context.getSharedPreferences(PREF_TICKETMASTER_EMAIL, Context.MODE_PRIVATE)
            .getString(KEY_TICKETMASTER_EMAIL, null)
    }

    /**
     * Uses the same null default as the email getter.
     */
    fun getTicketmasterMemberId(context: Context): String? {
        return context.getSharedPreferences(PREF_TICKETMASTER_MEMBER_ID, Context.MODE_PRIVATE)
            .getString(KEY_TICKETMASTER_MEMBER_ID, null)
    }

    /**
     * Deletes only the two keys and leaves the preference files themselves in place.
     */
    fun removeTicketmasterValues(context: Context) {
        context.getSharedPreferences(PREF_TICKETMASTER_EMAIL, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_TICKETMASTER_EMAIL)
            .apply()

        context.getSharedPreferences(PREF_TICKETMASTER_MEMBER_ID, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_TICKETMASTER_MEMBER_ID)
            .apply()
    }
}
