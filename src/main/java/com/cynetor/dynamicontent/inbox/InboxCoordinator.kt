/*
 * Marks a tapped inbox campaign as read and refreshes the list, then opens campaigns with creative
 * content in LocalyticsInboxDetailActivity and hands all others to Localytics.
 */
package com.cynetor.dynamicontent.inbox

import android.content.Intent
import androidx.fragment.app.Fragment
import com.localytics.android.InboxListAdapter
import com.localytics.android.Localytics
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

internal class InboxCoordinator {

    fun readCampaign(fragment: Fragment, position: Int, inboxListAdapter: InboxListAdapter) {
        val campaign = inboxListAdapter.getItem(position)

        // A null item skips the read flag, but the list still refreshes and the null falls through
        // to the else branch.
        campaign?.isRead = true
        inboxListAdapter.notifyDataSetChanged()

        if (campaign?.hasCreative() == true) {
            // Use custom detail activity
            CrashlyticsHelper.log("InboxCoordinator: readCampaign() launching to campaign Activity")
            val intent = Intent(fragment.context, LocalyticsInboxDetailActivity::class.java)
            // The "campaign" key must match the key LocalyticsInboxDetailActivity reads back.
            intent.putExtra("campaign", campaign)
            fragment.startActivity(intent)
        } else {
            // Tell Localytics the campaign has been tapped
            CrashlyticsHelper.log("InboxCoordinator: readCampaign() calling Localytics.inboxListItemTapped()")
            Localytics.inboxListItemTapped(campaign)
        }

    }

}
