/*
 * Maps a header type string to an integer code. Null, empty or unknown strings give
 * TYPE_NO_HEADER, and the two known strings give the negative single and carousel codes.
 */
package com.cynetor.dynamicontent.types

object HeaderTypes {

    const val TYPE_NO_HEADER = -1

    const val TYPE_DEFAULT = 0

    private const val VALUE_SINGLE = "hero"
    const val TYPE_SINGLE = -2

    private const val VALUE_CAROUSEL = "carousel"
    const val TYPE_CAROUSEL = -3

    // define an annotation class
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
    annotation class HeaderType

    fun fromString(from: String?): @HeaderType Int {
        return if (from.isNullOrEmpty()) {
            TYPE_NO_HEADER
        } else {
            // Matching is exact and case-sensitive, so "carousel" gives -3 but "Carousel" gives
            // -1.
            when (from) {
                VALUE_SINGLE -> TYPE_SINGLE
                VALUE_CAROUSEL -> TYPE_CAROUSEL
                else -> {
                    TYPE_NO_HEADER
                }
            }
        }
    }
}
