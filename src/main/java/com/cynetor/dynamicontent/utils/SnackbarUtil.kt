/*
 * Builds, styles and shows Material Snackbars on a given view in three durations, each with one
 * action button that dismisses the bar. Every method returns the already-shown Snackbar so the
 * caller can dismiss or change it later.
 */
package com.cynetor.dynamicontent.utils

import android.view.View

import com.google.android.material.snackbar.Snackbar

/** Convenient utility class for displaying [Snackbar]s. */
class SnackbarUtil {
    /** Shows a Snackbar indefinitely with provided [message]. */
    fun showIndefiniteSnackbar(
        view: View,
        message: String,
        dismissLabelText: String,
        dismissLabelTextColor: Int
    ): Snackbar {
        // apply configures the new Snackbar and returns that same instance, which is what the
        // caller receives.
        return Snackbar.make(
            view,
            message,
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            this.setAction(dismissLabelText) {
                // Inside the click lambda, this is still the apply receiver, the Snackbar, so
                // tapping the action closes the bar; with LENGTH_INDEFINITE it stays until then or
                // until the caller dismisses it.
                this.dismiss()
            }
            this.setActionTextColor(dismissLabelTextColor)
            // show comes last so the action and its colour are set before the bar appears.
            this.show()
        }
    }

    /** Shows a Snackbar for a LONG duration with provided [message]. */
    fun showLongSnackbar(
        view: View,
        message: String,
        dismissLabelText: String,
        dismissLabelTextColor: Int
    ): Snackbar {
        return Snackbar.make(
            view,
            message,
            Snackbar.LENGTH_LONG
        ).apply {
            this.setAction(dismissLabelText) {
                this.dismiss()
            }
            this.setActionTextColor(dismissLabelTextColor)
            this.show()
        }
    }

    /** Shows a Snackbar for a SHORT duration with provided [message]. */
    fun showShortSnackbar(
        view: View,
        message: String,
        dismissLabelText: String,
        dismissLabelTextColor: Int
    ): Snackbar {
        return Snackbar.make(
            view,
            message,
            Snackbar.LENGTH_SHORT
        ).apply {
            this.setAction(dismissLabelText) {
                this.dismiss()
            }
            this.setActionTextColor(dismissLabelTextColor)
            this.show()
        }
    }
}
