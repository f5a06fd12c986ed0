/*
 * Represents one awards rule decoded with kotlinx.serialization, whose property names serve
 * directly as the serialized keys.
 */
package com.cynetor.vnticket.model

import kotlinx.serialization.Serializable

/**
 * Properties with default values may be missing from the input; any other missing property makes
 * decoding fail.
 */
@Serializable
data class AwardsRule(
    val type: String,
    val uuid: String,
    val local_start_time: String,
    val local_end_time: String,
    val local_time_zone: String,
    val enabled: Boolean,
    val name: String,
    val amount: Int,
    val organization_name: String,
    val description: String? = "",
    val image_url: String? = "",
    val push_notification_text: String? = null,
    val push_notification_action_name: String? = null,
    val enable_push_notifications: Boolean,
    val extra_options: AwardsRuleExtraOption? = null,
    val start_time: String,
    val end_time: String,
    val amount_for_next_award: Int? = null
)
