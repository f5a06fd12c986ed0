/*
 * Holds a JSON error body whose fields are all optional, so keys missing from the body stay null.
 */
package com.cynetor.vncore.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HttpError(

    var errors: Map<String, List<String>>? = null,

    @SerialName("error_categories")
    var errorCategories: List<String>? = null,

    @SerialName("error_message")
    var errorMessage: String? = null
)
