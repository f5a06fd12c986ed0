/*
 * Holds a user's identity and credential strings for kotlinx serialization, each mapped to a
 * snake_case key; emailAddress is @Transient, so it is left out of encoding and decodes as null.
 */
package com.cynetor.vncore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * VenueNxt user profile information.
 *
 * @property userUUID The Universally Unique Identifier (UUID) for the user.
 */
@Serializable
data class User(@SerialName("user_uuid")  var userUUID: String,
                @SerialName("device_guid") var deviceGUID: String? = null,
                @SerialName("oauth_token") var authToken: String? = null,
                @SerialName("oauth_token_secret") var authSecret: String? = null,
                @SerialName("external_secret_id") var externalSecretID: String? = null,
                @Transient  var emailAddress: String? = null
) {
  /**
   * Fills the five serialized fields with empty strings rather than null, so null checks on them
   * fail; emailAddress keeps its null default.
   */
  constructor() :
          this("", "", "", "", "")
}
