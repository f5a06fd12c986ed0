/*
 * Checks rules the SDK's background jobs depend on, each test on its own: a repeated organization
 * key is rejected by the database, a season-ticket check time stored in the afternoon reads back
 * as the current instant, cancelling a coroutine scope cancels what it launched, and the toolbar
 * helper shows a hidden toolbar. tearDown resets the SDK's process state, including the shared
 * database instance, so the next test starts fresh.
 */
package com.cynetor.vncore

import android.database.sqlite.SQLiteConstraintException
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cynetor.vncore.concurrency.BaseCoroutineScope
import com.cynetor.vncore.data.OrganizationRepository
import com.cynetor.vncore.model.Organization
import com.cynetor.vncore.util.CyneTorPreferences
import com.cynetor.vncore.util.handleVisibility
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Rules the SDK's jobs rest on: stored rows, stored times, coroutine scopes and the toolbar helper. */
@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetCyneTor()

    @Test
    fun organizationWithAStoredKeyIsNotInsertedAgain() {
        val repository = OrganizationRepository(context)
        runBlocking { repository.insertOrganization(Organization("org-1", "Arena")).await() }
        // A second row with key "org-1" is refused with a constraint exception instead of
        // replacing the first row.
        assertThrows(SQLiteConstraintException::class.java) {
            runBlocking { repository.insertOrganization(Organization("org-1", "Other")).await() }
        }
    }

    @Test
    fun seasonTicketCheckTimeReadsBackInTheAfternoon() {
        val original = TimeZone.getDefault()
        // A zone where it is now past 3 pm.
        val offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24
        // The offset moves local time to the current hour of 15: at 10:00 UTC it is 5 (GMT+5); at
        // 20:00 UTC it is 19, which is above 14 and becomes -5 (GMT-5).
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(if (offset > 14) offset - 24 else offset)))
        try {
            CyneTorPreferences.setUserIsSeasonTicketHolder(context, true)
            val checked = CyneTorPreferences.getSeasonTicketHolderLastCheckedTime(context)!!
            // The stored time must match now to within a minute, so the afternoon hour survives
            // storing and reading back.
            assertTrue(abs(checked.time - System.currentTimeMillis()) < 60_000)
        } finally {
            // The default zone is JVM-wide, so it is restored even if the assertion fails, keeping
            // other tests unaffected.
            TimeZone.setDefault(original)
        }
    }

    @Test
    fun cancellingAScopeCancelsWhatItLaunched() {
        val scope = object : BaseCoroutineScope {}
        // The one-minute delay keeps the job running until the scope is cancelled.
        val job = scope.launch { delay(60_000) }
        scope.cancel()
        // isCancelled is true right after cancel, without waiting for the job to finish.
        assertTrue(job.isCancelled)
    }

    @Test
    fun hiddenToolbarShowsAgainWithItsBackButton() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val toolbar = Toolbar(activity).apply { visibility = View.GONE }
        // Called with both flags true, a platform icon and colour, and an empty click lambda, the
        // helper must set a GONE toolbar to VISIBLE.
        toolbar.handleVisibility(true, true, android.R.drawable.ic_menu_close_clear_cancel, android.R.color.black) {}
        assertEquals(View.VISIBLE, toolbar.visibility)
    }
}
