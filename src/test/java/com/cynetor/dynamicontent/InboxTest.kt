/*
 * Checks that the inbox screen lists every campaign in Localytics.inboxCampaigns. A click starts
 * LocalyticsInboxDetailActivity only for a campaign that has a creative URL, and every clicked
 * campaign is marked read. The view model is obtained from the activity's ViewModelProvider before
 * InboxFragment is committed with commitNow.
 */
package com.cynetor.dynamicontent

import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.cynetor.dynamicontent.inbox.InboxFragment
import com.localytics.android.InboxCampaign
import com.localytics.android.Localytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    @Test
    fun inboxListsCampaignsAndOpensTheOnesWithACreative() {
        // The list is static and shared, so it is cleared first; otherwise leftovers would break
        // the count of 2 asserted below.
        Localytics.inboxCampaigns.clear()
        Localytics.inboxCampaigns += InboxCampaign(1, "Welcome", "Your season starts here", "https://example.org/welcome")
        // This campaign has no fourth argument, so it carries no URL, and clicking it must start
        // nothing.
        Localytics.inboxCampaigns += InboxCampaign(2, "Parking", "Lot C is open")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ViewModelProvider(activity, ContentViewModelFactory(activity, deviceConnectivity(activity), null, RecordingActionHandler()))
            .get(ContentViewModel::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, InboxFragment()).commitNow()

        val list = activity.findViewById<ListView>(R.id.lv_inbox)
        // The progress bar turning GONE is taken as the sign that loading ended. awaitMain idles
        // the main looper between checks.
        awaitMain { activity.findViewById<View>(R.id.pb_inbox).takeIf { it.visibility == View.GONE } }
        assertEquals(2, list.adapter.count)

        // The arguments are view, position and id. Position 0 is the Welcome campaign, which has a
        // URL.
        list.performItemClick(null, 0, 1)
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals("com.cynetor.dynamicontent.inbox.LocalyticsInboxDetailActivity", detail.component!!.className)
        val opened = detail.getParcelableExtra<InboxCampaign>("campaign")!!
        assertEquals("Welcome", opened.title)
        assertTrue(opened.isRead)

        list.performItemClick(null, 1, 2)
        // The second click starts no activity, yet it still marks the shared campaign as read.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(Localytics.inboxCampaigns[1].isRead)
    }
}
