/*
 * Holds shared formatters: decimals always shown with two fraction digits, with or without a sign,
 * and backend timestamps rendered in GMT.
 */
@file:JvmName("FormatersKt")

package com.cynetor.vncore.util

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Shared number and date formatters
 */
val numberFormatWFractions = DecimalFormat("###.##").apply {
    // Pads to two decimals, so 5 prints as 5.00.
    minimumFractionDigits = 2
}

val prefixedNumberFormatWFractions = DecimalFormat("###.##").apply {
    minimumFractionDigits = 2
    // Signs both directions: 2.5 prints as +2.50 and -2.5 prints as -2.50.
    negativePrefix = "-"
    positivePrefix = "+"
}

/**
 * The trailing Z is a quoted literal, so setting the GMT zone is what makes it accurate.
 */
val backendDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("GMT")
}
