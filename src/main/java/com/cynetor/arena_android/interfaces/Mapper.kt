/*
 * Declares a lookup that returns a string for a key and type.
 */
package com.cynetor.arena_android.interfaces

interface Mapper {
    fun value(key: String, type: String): String
}
