package com.cynetor.vncore.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * VenueNxt venue information.
 *
 * @property venueUUID The Universally Unique Identifier (UUID) for the venue.
 * @property displayName Descriptive name that is appropriate to display.
 */
@Serializable
data class Venue(
  @SerialName("venue_uuid") var venueUUID: String,
  @SerialName("venue_display_name") var displayName: String?
) {
  /**
   * Both fields become empty strings, so the display name is empty rather than null.
   */
  constructor() :
          this("", "")
}
