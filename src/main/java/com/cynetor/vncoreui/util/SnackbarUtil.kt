/*
 * Builds a Material Snackbar for the given view and message, adds an action that dismisses it,
 * colors the action text, and shows it right away. The three functions differ only in display
 * duration, and each returns the shown Snackbar so callers can keep a reference to it.
 */
package com.cynetor.vncoreui.util

import android.view.View

import androidx.annotation.ColorInt

import com.google.android.material.snackbar.Snackbar

class SnackbarUtil {
    companion object {
        fun showShortSnackbar(view: View, message: String, dismissLabelText: String, @ColorInt dismissLabelTextColor: Int): Snackbar {
            return Snackbar.make(view, message, Snackbar.LENGTH_SHORT).apply {
                // Inside apply, this is the new Snackbar, so the action closes that same bar.
                setAction(dismissLabelText) { this.dismiss() }
                setActionTextColor(dismissLabelTextColor)
                show()
            }
        }

        fun showLongSnackbar(view: View, message: String, dismissLabelText: String, @ColorInt dismissLabelTextColor: Int): Snackbar {
            return Snackbar.make(view, message, Snackbar.LENGTH_LONG).apply {
                setAction(dismissLabelText) { this.dismiss() }
                setActionTextColor(dismissLabelTextColor)
                show()
            }
        }

        /**
         * An indefinite bar stays on screen until it is dismissed, through its action or the
         * returned reference.
         */
        fun showIndefiniteSnackbar(view: View, message: String, dismissLabelText: String, @ColorInt dismissLabelTextColor: Int): Snackbar {
            return Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).apply {
                setAction(dismissLabelText) { this.dismiss() }
                setActionTextColor(dismissLabelTextColor)
                show()
            }
        }
    }
}
