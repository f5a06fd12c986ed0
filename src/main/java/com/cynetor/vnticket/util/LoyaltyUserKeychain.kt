/*
 * Builds a copy of a LoyaltyUser whose name, email and external id are each encrypted through
 * Keystore under their own key name, then Base64-encoded as text. The balance is copied unchanged,
 * and the copy is always marked as not a loyalty user. Nothing here decrypts, so readers of the
 * copy must Base64-decode before decrypting.
 */
package com.cynetor.vnticket.util

import android.content.Context
import android.util.Base64

import com.cynetor.vncore.security.Keystore
import com.cynetor.vnticket.model.LoyaltyUser

/**
 * Creates an encrypted copy of the loyalty user.
 */
internal class LoyaltyUserKeychain {

    /**
     * Each field is encrypted under its own name here, so each value is tied to its own key name.
     */
    private val KEY_FIRST_NAME = "loyalty_first_name"
    private val KEY_LAST_NAME = "loyalty_last_name"
    private val KEY_EMAIL = "loyalty_email"
    private val KEY_EXTERNAL_ID = "loyalty_external_id"
    private val KEY_BALANCE = "loyalty_balance"

    /**
     * Keystore.encryptText returns bytes, which Base64.encodeToString turns into storable strings.
     * With Base64.DEFAULT the text is line-wrapped and ends in a newline, so exact string
     * comparisons must allow for that.
     */
    fun encryptLoyaltyUserInfo(
        context: Context,
        loyaltyUser: LoyaltyUser
    ): LoyaltyUser {
        val firstName = Keystore.encryptText(
            context, KEY_FIRST_NAME, loyaltyUser.firstName)
        val lastName = Keystore.encryptText(
            context, KEY_LAST_NAME, loyaltyUser.lastName)
        val email = Keystore.encryptText(
            context, KEY_EMAIL, loyaltyUser.email)
        val externalId = Base64.encodeToString(
            Keystore.encryptText(
                context, KEY_EXTERNAL_ID, loyaltyUser.externalUserId),
            Base64.DEFAULT)

        // isLoyaltyUser is set to false whatever the input held.
        return LoyaltyUser(
            firstName = Base64.encodeToString(firstName, Base64.DEFAULT),
            lastName = Base64.encodeToString(lastName, Base64.DEFAULT),
            email = Base64.encodeToString(email, Base64.DEFAULT),
            externalUserId = externalId,
            loyaltyBalanceInCents = loyaltyUser.loyaltyBalanceInCents,
            isLoyaltyUser = false
        )
    }
}
