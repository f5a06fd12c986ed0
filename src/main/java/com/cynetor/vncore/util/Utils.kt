/*
 * Collects stateless string and date helpers: ASCII stripping, parsing and reformatting dates
 * between UTC and the device zone, a today check and email validation. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between calls.
 */
package com.cynetor.vncore.util

import android.util.Log
import android.util.Patterns

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Util class
 */
object Utils {

    /**
     * Removes non-ASCII characters
     */
    fun removeNonAsciiChars(stringToEscape: String?): String? {
        // Null and empty input come back unchanged; otherwise every non-ASCII character is
        // removed, so "café" becomes "caf".
        return if (!stringToEscape.isNullOrEmpty()) {
            stringToEscape.replace("[^\\p{ASCII}]".toRegex(), "")
        } else {
            stringToEscape
        }
    }

    /**
     * Parses a UTC date string and formats it in the default time zone
     */
    @Throws(ParseException::class)
    fun formatUTCDateString(inboundDate: String?, inboundDatePattern: String, outBoundDatePattern: String): String {
        val dateFormat = SimpleDateFormat(inboundDatePattern, Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // Null input throws ParseException at offset 0 instead of reaching parse; the text is read
        // as UTC.
        val date = dateFormat.parse(inboundDate ?: throw ParseException("No date to parse", 0))

        val outDateFormat = SimpleDateFormat(outBoundDatePattern, Locale.US)
        // Output uses the device zone, so 12:00 UTC prints as 14:00 on a device at UTC+2.
        outDateFormat.timeZone = TimeZone.getDefault()
        return outDateFormat.format(date)
    }

    @Throws(ParseException::class)
    fun formatDateString(inboundDate: String, inboundDatePattern: String, outBoundDatePattern: String): String {
        // Both formats keep the default zone, so only the layout changes, not the clock time.
        val dateFormat = SimpleDateFormat(inboundDatePattern, Locale.US)
        val date = dateFormat.parse(inboundDate ?: throw ParseException("No date to parse", 0))
        val outDateFormat = SimpleDateFormat(outBoundDatePattern, Locale.US)
        return outDateFormat.format(date)
    }

    @Throws(ParseException::class)
    fun getDateFromString(inboundDate: String?, inboundDatePattern: String): Date? {
        val dateFormat = SimpleDateFormat(inboundDatePattern, Locale.getDefault())
        return dateFormat.parse(inboundDate)
    }
    /**
     * Parses a UTC date string into a local date, or null if it can't be parsed
     */
    @Throws(ParseException::class)
    fun getLocalDateFromUTCString(inboundDate: String?, inboundDatePattern: String): Date? {
        var date: Date? = null

        // Null input returns null before any formatter is built.
        if (inboundDate == null) {
            return date
        }

        val utcFormat = SimpleDateFormat(inboundDatePattern, Locale.US)
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")

        try {
            // Parse failures are logged and return null instead of throwing.
            date = utcFormat.parse(inboundDate)
        } catch (exception: ParseException) {
            Log.e("VNCoreUtils", "Could not parse $inboundDate to format $inboundDatePattern", exception)
            return null
        }

        val localFormat = SimpleDateFormat(inboundDatePattern, Locale.US)
        localFormat.timeZone = TimeZone.getDefault()

        // Renders the instant as local wall-clock text, then parses it back with the same local
        // zone.
        val dateString = localFormat.format(date)
        date = localFormat.parse(dateString)
        return date
    }

    fun getDateStringFromDate(inboundDate: Date?, outBoundDatePattern: String): String? {
        return inboundDate?.let {
            // Formats in the default zone; null input yields null without formatting.
            val dateFormat = SimpleDateFormat(outBoundDatePattern, Locale.US)
            dateFormat.format(inboundDate)
        }
    }

    fun isDateToday(date: Date?): Boolean {
        val calendarDate = Calendar.getInstance()
        val now = Calendar.getInstance()

        if (date != null) {
            calendarDate.time = date
            // Matches era, year and day of year in the default zone; a null date is never today.
            return ((calendarDate[Calendar.ERA]) == now[Calendar.ERA]
                    && (calendarDate[Calendar.YEAR]) == now[Calendar.YEAR]
                    && (calendarDate[Calendar.DAY_OF_YEAR]) == now[Calendar.DAY_OF_YEAR])
        }

        return false
    }

    fun isEmailValid(email: String): Boolean {
        // Trims first, so surrounding spaces don't fail the match against Android's email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }
}
