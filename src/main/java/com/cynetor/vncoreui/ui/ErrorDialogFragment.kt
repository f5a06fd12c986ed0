package com.cynetor.vncoreui.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cynetor.vncoreui.R

private const val KEY_TITLE = "title"
private const val KEY_MESSAGE = "message"

class ErrorDialogFragment : DialogFragment() {
    var title: String? = null
    var message: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when not attached to an activity. Title and message are plain fields, not
        // arguments, so set them before showing; a recreated dialog reads them from its saved state.
        savedInstanceState?.let {
            title = it.getString(KEY_TITLE)
            message = it.getString(KEY_MESSAGE)
        }
        return activity?.let { activity ->
            AlertDialog
                .Builder(activity, R.style.VNDialogFragment)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.ok) { _, _ ->
                    dismiss()
                }
                .create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
        outState.putString(KEY_MESSAGE, message)
    }
}
