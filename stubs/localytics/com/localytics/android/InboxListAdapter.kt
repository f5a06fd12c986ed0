// Stand-in for the Localytics SDK's InboxListAdapter (com.localytics.android): lists the stored
// inbox campaigns by title, unread ones in bold, with the summary below.
package com.localytics.android

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

class InboxListAdapter(private val context: Context) : BaseAdapter() {
    interface Listener {
        fun didFinishLoadingCampaigns()
    }

    private var campaigns: List<InboxCampaign> = emptyList()

    /** Loads the campaigns from the inbox store; the listener hears of it on the main thread. */
    fun getData(listener: Listener?) {
        campaigns = ArrayList(Localytics.inboxCampaigns)
        Handler(Looper.getMainLooper()).post {
            notifyDataSetChanged()
            listener?.didFinishLoadingCampaigns()
        }
    }

    override fun getCount(): Int = campaigns.size

    override fun getItem(position: Int): InboxCampaign? = campaigns.getOrNull(position)

    override fun getItemId(position: Int): Long = getItem(position)?.campaignId ?: -1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val campaign = campaigns[position]
        return ((convertView as? TextView) ?: TextView(context).apply { setPadding(32, 24, 32, 24) }).apply {
            text = listOfNotNull(campaign.title, campaign.summary).joinToString("\n")
            setTypeface(null, if (campaign.isRead) Typeface.NORMAL else Typeface.BOLD)
        }
    }
}
