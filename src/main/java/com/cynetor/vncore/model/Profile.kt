/*
 * Holds a user's profile as decoded from or encoded to JSON with kotlinx.serialization, with
 * snake_case keys mapped to Kotlin property names and a nested address.
 */
package com.cynetor.vncore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only deviceGuid and isPreferredCardHolder have defaults, so they may be left out of the input;
 * uuid is the one non-nullable property.
 */
@Serializable
data class Profile(
	val address: Address?,
	@SerialName("device_guid") val deviceGuid: String? = null,
	@SerialName("dob") val dateOfBirth: String?,
	val email: String?,
	@SerialName("first_name") val firstName: String?,
	val gender: String?,
	@SerialName("last_name") val lastName: String?,
	@SerialName("middle_name") val middleName: String?,
	val name: String?,
	@SerialName("phone_number") val phoneNumber: String?,
	val uuid: String,
	@SerialName("preferred_credit_card") val isPreferredCardHolder: Boolean = false,
	@SerialName("appetize_user_id") val appetizeUserId: String?,
	@SerialName("profile_image_url") val profileImageUrl: String?
) {
	/**
	 * zip_code is used as the property name itself, so it needs no SerialName.
	 */
	@Serializable
	data class Address(
		val city: String?,
		val country: String?,
		val state: String?,
		val street: String?,
		val street2: String?,
		val zip_code: String?
	)
}
