/*
 * Carries optional integer settings for an awards rule; kotlinx.serialization leaves any missing
 * field null.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

@Serializable
data class AwardsRuleExtraOption(
    val season_ticket_holder_bonus: Int? = null,
    val offset_min: Int? = null,
    val offset_max: Int? = null,
    val award_threshold: Int? = null,
    val required_count: Int? = null
)
