/*
 * Walks through the UI library's two dialogs in one AppCompat activity: a number-picker bottom
 * sheet that passes the chosen number to its selection listener and then closes, and an error
 * dialog showing a title, a message and an OK button. Each show only commits a fragment
 * transaction, so the main looper is idled before any view is looked up.
 */
package com.cynetor.vncoreui

import android.content.DialogInterface
import android.os.Looper
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cynetor.vncoreui.ui.ErrorDialogFragment
import com.cynetor.vncoreui.ui.NumberPickerBottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's example: a number picked in an activity and delivered, then an error dialog. */
@RunWith(RobolectricTestRunner::class)
class ControlsExampleTest {
    @Test
    fun pickNumberThenShowError() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var picked: Int? = null

        val picker = NumberPickerBottomSheetDialogFragment.newInstance(
            NumberPickerBottomSheetDialogFragment.Data("Tickets", "How many seats?", "Add", 1, 8))
        picker.setOnSelectionListener { picked = it }
        picker.show(activity.supportFragmentManager, "picker")
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = picker.requireView()
        val numbers = sheet.findViewById<NumberPicker>(R.id.number_picker)
        assertEquals(listOf(1, 8), listOf(numbers.minValue, numbers.maxValue))
        numbers.value = 5                       // the user scrolls to 5
        // Clicking the action button passes the picker's current value to the listener and
        // dismisses the sheet, whose fragment is then gone.
        sheet.findViewById<TextView>(R.id.action_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, picked)
        assertNull(activity.supportFragmentManager.findFragmentByTag("picker"))

        val error = ErrorDialogFragment().apply { title = "No seats"; message = "Try another game." }
        error.show(activity.supportFragmentManager, "error")
        shadowOf(Looper.getMainLooper()).idle()

        // The error fragment builds an AppCompat AlertDialog, so views are found by the appcompat
        // and platform ids.
        val dialog = error.requireDialog() as AlertDialog
        assertEquals("No seats", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Try another game.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The OK label is on the dialog's negative button.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
    }
}
