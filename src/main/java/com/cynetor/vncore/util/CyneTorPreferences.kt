package com.cynetor.vncore.util

import android.content.Context
import android.content.SharedPreferences

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * CyneTorPreferences is responsible for storage and retrieval of all key value pairs for
 * things such as intialization vectors, push tokens, and any other key/value pair that is used
 * to store and retrieve
 */
object CyneTorPreferences {

    private const val PREF_FCM = "com.cynetor.vncore.util.PREF_FCM"
    private const val PREF_IV = "com.cynetor.vncore.util.PREF_IV"
    private const val PREF_USER = "com.cynetor.vncore.util.PREF_USER"
    private const val PREF_STH = "com.cynetor.vncore.util.PREF_STH"

    /**
     * Firebase cloud messaging token as returned by the appropriate api call. Does not alter
     * or change the token in anyway.
     *
     */
    private const val KEY_FCM_TOKEN = "com.cynetor.vncore.util.KEY_FCM_TOKEN"
    /**
     * This key lives in the same PREF_FCM file as the token, so both are read and written
     * together.
     */
    private const val KEY_FCM_APP_VERSION = "con.cynetor.vncore.util.KEY_FCM_APP_VERSION"


    private const val KEY_USER_UUID = "com.cynetor.vncore.util.KEY_USER_UUID"
    private const val KEY_USER_STH = "com.cynetor.vncore.util.KEY_USER_STH"
    private const val KEY_LAST_STH_CHECK = "com.cynetor.vncore.util.KEY_LAST_STH_CHECK"

    /**
     * This is the fallback value for the FCM, UUID and IV getters, not a preference key that is
     * ever written.
     */
    private const val KEY_DEFAULT = "com.cynetor.vncore.util.KEY_DEFAULT"

    /**
     * Json web token
     */
    private const val KEY_JWT = "com.cynetor.vncore.util.JWT"

    /**
     *  Retrieve the fcm token
     */
    fun getFcmToken(context: Context): String? {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_FCM, Context.MODE_PRIVATE)

        // A missing token comes back as KEY_DEFAULT rather than null; pass the result to
        // isDefaultKey to tell "never set" apart from a real token.
        return sharedPref.getString(KEY_FCM_TOKEN, KEY_DEFAULT)
    }

    /**
     *  Set the fcm token
     */
    fun setFcmToken(context: Context, fcmToken: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_FCM, Context.MODE_PRIVATE)


        sharedPref.edit()
                .putString(KEY_FCM_TOKEN, fcmToken)
                .apply()
    }

    /**
     * Check if preferences contains cloud messaging token
     */
    fun containsFcmToken(context: Context): Boolean {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_FCM, Context.MODE_PRIVATE)


        return sharedPref.contains(KEY_FCM_TOKEN)
    }

    /**
     * Get the app version that the push token was retrieved for
     */
    fun getFcmTokenAppVersion(context: Context): String? {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_FCM, Context.MODE_PRIVATE)

        return sharedPref.getString(KEY_FCM_APP_VERSION, KEY_DEFAULT)
    }


    /**
     * Set the the app version that the push token was retrieved for
     */
    fun setFcmTokenAppVersion(context: Context, appVersion: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_FCM, Context.MODE_PRIVATE)


        sharedPref.edit()
                .putString(KEY_FCM_APP_VERSION, appVersion)
                .apply()
    }


    /**
     * Retrieves the user's uuid
     */
    fun getUserUUID(context: Context): String? {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_USER, Context.MODE_PRIVATE)

        return sharedPref.getString(KEY_USER_UUID, KEY_DEFAULT)
    }

    /**
     * Sets the user's uuid
     */
    fun setUserUUID(context: Context, userUUID: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_USER, Context.MODE_PRIVATE)

        sharedPref.edit()
                .putString(KEY_USER_UUID, userUUID)
                .apply()
    }

    /**
     * Check if preferences contains user UUID
     */
    fun containsUserUUID(context: Context): Boolean {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_USER, Context.MODE_PRIVATE)


        return sharedPref.contains(KEY_USER_UUID)
    }

    /**
     * Clear the user's uuid
     * @param context : Activity Context
     */
    fun clearUserUUID(context: Context) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_USER, Context.MODE_PRIVATE)

        // This clears the whole PREF_USER file, so the stored email, name and JWT are removed
        // along with the UUID.
        sharedPref.edit().clear().apply()
    }

    /**
     * Initialization vector retriever operation
     *
     * @param context :Activity Context
     * @param alias: unique key identifier for which to search
     */
    fun getIv(context: Context, alias: String): String? {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_IV, Context.MODE_PRIVATE)

        // An alias with no saved IV returns KEY_DEFAULT, so callers should check it with
        // isDefaultKey before using it as an IV.
        return sharedPref.getString(alias, KEY_DEFAULT)

    }

    /**
     * Initialization vector save operation
     *
     * @param context :Activity Context
     * @param alias: unique key identifier under which to save
     * @param iv: the initialization vector for which to save to preferences
     */
    fun setIv(context: Context, alias: String, iv: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
                PREF_IV, Context.MODE_PRIVATE)

        sharedPref.edit()
                .putString(alias, iv)
                .apply()
    }

    /**
     * Checks that the key is supposed to be the default key.
     */
    fun isDefaultKey(key: String): Boolean {
        // This compares against the sentinel returned by the getters when a key is absent; it says
        // nothing about whether a stored value is valid.
        return key.contentEquals(KEY_DEFAULT)
    }

    /**
     * Values are stored as strings in this pattern, and the same pattern must be used to parse
     * them back. Hours are 0-23, so an afternoon time reads back as written.
     */
    private const val dateFormatString = "yyyy-MM-dd HH:mm:ss"

    fun setUserIsSeasonTicketHolder(context: Context, userIsSTH: Boolean) {
        context.getSharedPreferences(
                PREF_STH,
                Context.MODE_PRIVATE
        ).edit()
                .putBoolean(KEY_USER_STH, userIsSTH)
                .apply()

        val todayDate = Calendar.getInstance()

        // The check time is stamped whenever the flag is written, whether the user is a holder or
        // not, so the timestamp records when the check happened rather than what it found.
        setSeasonTicketHolderLastCheckedTime(context, todayDate.time)
    }

    /**
     * This defaults to false when no check has ever been stored, so call
     * getSeasonTicketHolderLastCheckedTime to tell "not a holder" apart from "never checked".
     */
    fun getUserIsSeasonTicketHolder(context: Context): Boolean {
        return context.getSharedPreferences(
                PREF_STH,
                Context.MODE_PRIVATE
        ).getBoolean(KEY_USER_STH, false)
    }

    private fun setSeasonTicketHolderLastCheckedTime(context: Context, lastChecked: Date) {
        // Locale.US keeps the digits and format independent of the device locale, so a saved
        // string parses the same way later.
        val formatter = SimpleDateFormat(dateFormatString, Locale.US)

        val formattedLastChecked: String = formatter.format(lastChecked)

        context.getSharedPreferences(
                PREF_STH,
                Context.MODE_PRIVATE
        ).edit()
                .putString(KEY_LAST_STH_CHECK, formattedLastChecked)
                .apply()
    }

    private fun getSTHLastCheckedPref(context: Context): String? {
        return context.getSharedPreferences(
                PREF_STH,
                Context.MODE_PRIVATE
        ).getString(KEY_LAST_STH_CHECK, null)
    }


    /**
     * @return null if never checked otherwise the date from which the sth list was last checked
     */
    fun getSeasonTicketHolderLastCheckedTime(context: Context): Date? {
        val formatter = SimpleDateFormat(dateFormatString, Locale.US)

        val sthLastCheckedPref = getSTHLastCheckedPref(context)

        // If the date is null return null otherwise perform the date parse
        return if (sthLastCheckedPref != null) {
            // parse throws ParseException if the stored string does not match dateFormatString.
            formatter.parse(sthLastCheckedPref)
        } else null
    }

    /**
     * This never returns null; an absent email comes back as an empty string.
     */
    fun getUserEmail(context: Context): String {
        return context.getSharedPreferences(
                PREF_USER,
                Context.MODE_PRIVATE
        ).getString(KEY_USER_EMAIL, null) ?: ""
    }

    fun setUserEmail(context: Context, email: String) {
        val previousUserEmail = getUserEmail(context)

        // Skipping an identical value avoids queuing a write that would change nothing.
        if (previousUserEmail == email) {
            return
        }

        context.getSharedPreferences(
                PREF_USER,
                Context.MODE_PRIVATE
        ).edit()
                .putString(KEY_USER_EMAIL, email)
                .apply()
    }


    /**
     * Returns the user name if it has previously been set. If not returns an empty string
     */
    fun getUserName(context: Context): String {
        return context.getSharedPreferences(
                PREF_USER,
                Context.MODE_PRIVATE
        ).getString(KEY_USER_NAME, null) ?: ""
    }

    /**
     * Sets the stored username
     */
    fun setUserName(context: Context, name: String) {
        val previousUserName = getUserName(context)

        if (previousUserName == name) {
            return
        }

        context.getSharedPreferences(
                PREF_USER,
                Context.MODE_PRIVATE
        ).edit()
                .putString(KEY_USER_NAME, name)
                .apply()
    }


    /**
     * These are declared after their use, which works because const vals are inlined at compile
     * time.
     */
    private const val KEY_USER_EMAIL = "com.cynetor.vncore.util.KEY_USER_EMAIL"
    private const val KEY_USER_NAME = "com.cynetor.vncore.util.KEY_USER_NAME"

    /**
     * Returns the user logged in jwt if it has previously been set. If not returns an empty string
     */
    fun getJWT(context: Context): String? {
        // The elvis operator means this never actually returns null, even though the type allows
        // it; a missing JWT comes back as an empty string.
        return context.getSharedPreferences(
                PREF_USER,
                Context.MODE_PRIVATE
        ).getString(KEY_JWT, null) ?: ""
    }

    /**
     * Sets the stored jwt
     */
    fun setJWT(context: Context, jwt: String) {
        val previousJWT: String? = getJWT(context)

        // An empty jwt matches an absent one, because getJWT maps a missing value to "", so
        // storing "" when nothing is set is skipped.
        if (previousJWT == jwt) {
            return
        }

        context.getSharedPreferences(
                PREF_USER,
                Context.MODE_PRIVATE
        ).edit()
                .putString(KEY_JWT, jwt)
                .apply()
    }
}
