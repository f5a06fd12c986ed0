/*
 * Value holder for a page variant; every field has an empty or false default.
 */
package com.cynetor.dynamicontent.models

data class PageVariant(
    val dataName: String = "",
    val default: Boolean = false,
    val friendlyName: String = ""
)
