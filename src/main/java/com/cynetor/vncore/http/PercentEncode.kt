package com.cynetor.vncore.http

import java.nio.charset.Charset
import kotlin.math.max
import kotlin.math.min

/**
 * Percent-encodes data sent to the server as a part of URLs.
 *
 * Letters, digits and the characters given in the safe list are kept as they are,
 * every other character is written as %XX for each byte in the chosen charset.
 * Instances are immutable once constructed, so a shared instance can be reused.
 *
 * When m_ConvertSpace is set, spaces are written as plus signs instead of %20.
 */
class PercentEncode(safeList: String, private val m_ConvertSpace: Boolean) {
    private val m_SafeChars: BooleanArray = createSafeChars(safeList)

    protected fun isRetained(c: Char): Boolean {
        // Characters beyond the table, such as non-ASCII, are never retained.
        return c.code in m_SafeChars.indices && m_SafeChars[c.code]
    }

    @JvmOverloads
    fun encode(s: String, charset: String = "UTF-8"): String? {
        return encode(s, Charset.forName(charset))
    }

    fun encode(s: String?, charset: Charset): String? {
        if (s == null) {
            return null
        }
        val sb = StringBuilder(s.length + 16)
        appendEncoded(sb, s, charset, false)
        return sb.toString()
    }

    private fun appendEncoded(result: StringBuilder, s: String, charset: Charset, partial: Boolean) {
        if (s == null) {
            throw NullPointerException("s == null")
        }
        // Index where the current run of unsafe characters began, or -1 when none is open. Runs
        // are encoded as a whole so surrogate pairs reach the charset together.
        var escapeStart = -1
        var i = 0
        while (i < s.length) {
            val c = s[i]
            // In partial mode '%' is kept so that input that is already encoded is not encoded
            // twice.
            if (isRetained(c) || (c == '%' && partial) || (c == ' ' && m_ConvertSpace)) {
                if (escapeStart != -1) {
                    // A safe character ends the open run, so that run is flushed before the safe
                    // character is written.
                    appendHex(result, s.substring(escapeStart, i), charset)
                    escapeStart = -1
                }
                if (c == '%' && partial) {
                    // Copy an existing %XX escape unchanged
                    result.append(s, i, min(i + 3, s.length))
                    // Together with the i++ below this skips the two hex digits, so a '%' near the
                    // end copies only what remains.
                    i += 2
                } else if (c == ' ' && m_ConvertSpace) {
                    result.append('+')
                } else {
                    result.append(c)
                }
                i++
                continue
            }
            if (escapeStart == -1) {
                escapeStart = i
            }
            i++
        }
        // Flushes a run that reaches the end of the string.
        if (escapeStart != -1) {
            appendHex(result, s.substring(escapeStart, s.length), charset)
        }
    }

    fun appendEncoded(builder: StringBuilder, s: String) {
        appendEncoded(builder, s, Charset.forName("UTF-8"), false)
    }

    fun appendPartiallyEncoded(builder: StringBuilder, s: String) {
        appendEncoded(builder, s, Charset.forName("UTF-8"), true)
    }

    companion object {
        /** According to Oauth  */
        val ENCODE_OAUTH = "-_.~"

        private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

        private fun createSafeChars(safeChars: String): BooleanArray {
            // The table covers at least up to 'z' (122), and grows to fit the largest safe-list
            // character.
            var max_char = 122

            for (c in safeChars.toCharArray()) {
                max_char = max(c.code, max_char)
            }

            val r = BooleanArray(max_char + 1)
            for (c in '0'.code..'9'.code) r[c] = true
            for (c in 'A'.code..'Z'.code) r[c] = true
            for (c in 'a'.code..'z'.code) r[c] = true
            for (c in safeChars.toCharArray()) r[c.code] = true

            return r
        }

        private fun appendHex(sb: StringBuilder, s: String, charset: Charset) {
            try {
                for (b in s.toByteArray(charset)) {
                    sb.append('%')
                    // Masking with 0xF0 and 0x0F clears the sign extension of negative bytes, e.g.
                    // byte -61 (0xC3) becomes "%C3".
                    sb.append(HEX_DIGITS[(0xF0 and b.toInt()) shr 4])
                    sb.append(HEX_DIGITS[(0x0F and b.toInt())])
                }
            } catch (_: Exception) {
            }
        }
    }
}
