/*
 * Robolectric tests of the UI helpers: the number picker bottom sheet, the SnackbarUtil helpers,
 * RecyclerViewFling, ErrorDialogFragment and LifecycleCoroutineScope. Each test uses an
 * AppCompatActivity that the field initialisers build and set up. Most tests show a fragment
 * through that activity's fragment manager and then drain the paused main looper with idle()
 * before they assert, since the fragment commits and dismissals are posted to that looper.
 */
package com.cynetor.vncoreui

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.cynetor.vncoreui.ui.ErrorDialogFragment
import com.cynetor.vncoreui.ui.NumberPickerBottomSheetDialogFragment
import com.cynetor.vncoreui.ui.RecyclerViewFling
import com.cynetor.vncoreui.util.SnackbarUtil
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity,
     * already created, started and resumed by setup().
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val fragments = activity.supportFragmentManager

    /**
     * Runs every task queued on the main looper. Commits started by show() and dismissals run
     * there, so checks on the fragment manager must come after this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pickerWithoutDataDismissesItself() {
        // The picker is shown without newInstance, so it has no Data argument, and the test
        // expects it to remove itself once its transaction has run.
        NumberPickerBottomSheetDialogFragment().show(fragments, "picker")
        idle()
        assertNull(fragments.findFragmentByTag("picker"))
    }

    @Test
    fun closeDismissesWithoutDelivering() {
        val picker = NumberPickerBottomSheetDialogFragment.newInstance(
            NumberPickerBottomSheetDialogFragment.Data("Title", "Text", "Go", 0, 5))
        var picked: Int? = null
        picker.setOnSelectionListener { picked = it }
        picker.show(fragments, "picker")
        idle()
        assertEquals("Title", picker.requireView().findViewById<TextView>(R.id.title).text.toString())
        // The test expects closing to remove the fragment without calling the selection listener,
        // so picked stays null.
        picker.requireView().findViewById<View>(R.id.close_button).performClick()
        idle()
        assertNull(fragments.findFragmentByTag("picker"))
        assertNull(picked)
    }

    @Test
    fun snackbarsShowForTheirDurationAndDismissOnAction() {
        val view = activity.findViewById<View>(android.R.id.content)
        // Maps each Snackbar duration constant to the SnackbarUtil helper that should ask for it.
        // The references share one signature: view, text, action label and action colour, and the
        // colour is checked against the action's text colour below.
        val shows = mapOf<Int, (View, String, String, Int) -> Snackbar>(
            Snackbar.LENGTH_SHORT to SnackbarUtil::showShortSnackbar,
            Snackbar.LENGTH_LONG to SnackbarUtil::showLongSnackbar,
            Snackbar.LENGTH_INDEFINITE to SnackbarUtil::showIndefiniteSnackbar)
        for ((duration, show) in shows) {
            val snackbar = show(view, "Saved", "Dismiss", Color.RED)
            idle()
            // getDuration() is adjusted for accessibility from API 29: read what the helper asked for
            assertEquals(duration, BaseTransientBottomBar::class.java.getDeclaredField("duration")
                .apply { isAccessible = true }.getInt(snackbar))
            assertTrue(snackbar.isShownOrQueued)
            val action = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
            assertEquals("Dismiss", action.text.toString())
            assertEquals(Color.RED, action.currentTextColor)
            action.performClick()
            // Dismissal is animated, so the looper clock is moved on by one second, not just
            // idled, letting the hide finish before isShownOrQueued is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertFalse(snackbar.isShownOrQueued)
        }
    }

    @Test
    fun flingIsSwallowedAndScrollStopped() {
        // The recycler is not attached to a window and has no adapter; the SETTLING check after
        // smoothScrollBy shows a scroll is running, which is what makes the IDLE check after the
        // fling meaningful.
        val recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        recycler.onFlingListener = RecyclerViewFling(recycler)
        recycler.smoothScrollBy(0, 500)
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, recycler.scrollState)
        // RecyclerView.fling returns true when its onFlingListener reports the fling as handled,
        // so true here means RecyclerViewFling consumed it; 10000 is well above the minimum fling
        // velocity.
        assertTrue(recycler.fling(0, 10000))
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, recycler.scrollState)
    }

    @Test
    fun errorDialogKeepsItsTextsWhenTheActivityIsRecreated() {
        // Title and message are set as properties, not arguments. recreate() destroys this
        // fragment instance, so the restored dialog can only show the message if
        // ErrorDialogFragment keeps it across recreation.
        ErrorDialogFragment().apply { title = "No seats"; message = "Try another game." }.show(fragments, "error")
        idle()
        controller.recreate()
        idle()
        // After recreate(), controller.get() returns the new activity, so the fragment is looked
        // up in the new activity's fragment manager.
        val dialog = (controller.get().supportFragmentManager.findFragmentByTag("error") as ErrorDialogFragment).requireDialog()
        assertEquals("Try another game.", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun scopeCancelsWhatItLaunchedAtEachStop() {
        // A bare LifecycleRegistry lets the test set states by hand; each assignment to
        // currentState dispatches the events between the old state and the new one.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        owner.registry.currentState = Lifecycle.State.STARTED
        // The scope is built while STARTED. Moving to CREATED is a stop, and moving back to
        // STARTED is a restart.
        val scope = LifecycleCoroutineScope(owner)
        owner.registry.currentState = Lifecycle.State.CREATED
        owner.registry.currentState = Lifecycle.State.STARTED
        // The one-minute delay keeps the job from finishing on its own, so isCancelled can only be
        // true because it was cancelled.
        val afterRestart = scope.launch { delay(60_000) }
        owner.registry.currentState = Lifecycle.State.CREATED
        assertTrue(afterRestart.isCancelled)
    }
}
