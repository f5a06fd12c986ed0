package com.cynetor.vncore.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * The SDK's JSON reader and writer. Server payloads carry keys the models lack, so unknown keys
 * are skipped; defaults are written out.
 */
object JsonSerializer {

    private val json = Json {
        ignoreUnknownKeys = true
        // Properties equal to their defaults are still written, so the server sees every field.
        encodeDefaults = true
    }

    /**
     * Throws on malformed JSON or missing required keys.
     */
    fun <T> parse(string: String, serializer: KSerializer<T>): T = json.decodeFromString(serializer, string)

    fun <T> stringify(value: T, serializer: KSerializer<T>): String = json.encodeToString(serializer, value)

    fun <T> stringifyToBytes(value: T, serializer: KSerializer<T>): ByteArray = stringify(value, serializer).toByteArray(Charsets.UTF_8)
}
