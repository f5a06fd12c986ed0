@file:JvmName("ExtensionsKt")

package com.cynetor.vncore.util

import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import java.text.NumberFormat
import java.util.Locale

/**
 * Shows or hides the toolbar and sets up its back button
 */
fun Toolbar.handleVisibility(
    shouldShowToolbar: Boolean = true,
    shouldShowBackButton: Boolean = true,
    backIcon: Int,
    @ColorRes
    backIconColor: Int,
    backButtonOnClickListener: View.OnClickListener
) {
    // Without a context the tint colour cannot be resolved, so nothing is changed.
    if (this.context == null) {
        Log.e(TAG, "Context is NULL.")
        return
    }

    // Showing the back button makes the toolbar visible and sets the icon and listener.
    if (shouldShowToolbar && shouldShowBackButton) {
        this.visibility = View.VISIBLE
        this.setNavigationIcon(backIcon)
        // The tint is applied after setNavigationIcon, because navigationIcon is null until an
        // icon is set.
        this.navigationIcon?.setTint(ContextCompat.getColor(context, backIconColor))
        this.setNavigationOnClickListener(backButtonOnClickListener)
    } else if (!shouldShowToolbar) {
        this.visibility = View.GONE
    } else {
        // Toolbar shown without back button: the icon is removed, but the previous click listener
        // is kept.
        this.visibility = View.VISIBLE
        // Clearing the icon also removes the navigation button.
        this.navigationIcon = null
    }
}

/**
 * Set the start margin in dp
 */
fun View.setStartMarginInDp(margin: Int) {
    val lp = layoutParams
    if (lp is ViewGroup.MarginLayoutParams) {
        // The value is converted with system display density, so 16 dp at density 2.0 gives 32 px.
        lp.marginStart = margin.dpToPx()
    } else {
        // Margins exist only on MarginLayoutParams, so other layouts are left unchanged.
        Log.w(TAG, "Unhandled type of layout.")
    }
}

/**
 * Set the end margin in dp
 */
fun View.setEndMarginsInDp(margin: Int) {
    val lp = layoutParams
    if (lp is ViewGroup.MarginLayoutParams) {
        // Same conversion as the start margin: 8 dp at density 3.0 gives 24 px.
        lp.marginEnd = margin.dpToPx()
    } else {
        Log.w(TAG, "Unhandled type of layout.")
    }
}

/**
 * A optional nullable Double cents to a currency string
 */
fun Double?.centsToCurrency(default: String = "0.00"): String {
    // Input is cents, so 12345.0 formats as "$123.45" and becomes "123.45" once the dollar sign is
    // removed. A null receiver returns default.
    return this?.let {
        // Locale.US groups thousands, so 1234567.0 cents gives "12,345.67".
        return NumberFormat.getCurrencyInstance(Locale.US).format(it / 100).replace("$", "") ?: default
    } ?: default
}

/**
 * Toggle visibility
 */
fun View.toggleVisibleOrGone() {
    // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
    this.visibility = if (this.visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

/**
 * Clears an imageview of its image
 */
fun ImageView.clearImage() {
    // Resource id 0 clears the drawable.
    this.setImageResource(0)
}

/**
 * Uses the system density, not the view's resources, and truncates: 5 dp at density 1.5 gives 7
 * px.
 */
private fun Int.dpToPx() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Log tag shared by every extension in this file.
 */
private const val TAG = "Extensions.kt"
