// Stand-in for the Localytics SDK's InboxDetailSupportFragment (com.localytics.android): shows the
// campaign's title, summary and creative address as text.
package com.localytics.android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class InboxDetailSupportFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val campaign = requireArguments().getParcelable<InboxCampaign>(ARG_CAMPAIGN)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            listOfNotNull(campaign?.title, campaign?.summary, campaign?.creativeUrl).forEach { line ->
                addView(TextView(context).apply { text = line; setPadding(32, 16, 32, 16) })
            }
        }
    }

    companion object {
        private const val ARG_CAMPAIGN = "campaign"

        @JvmStatic
        fun newInstance(campaign: InboxCampaign): InboxDetailSupportFragment =
            InboxDetailSupportFragment().apply { arguments = Bundle().apply { putParcelable(ARG_CAMPAIGN, campaign) } }
    }
}
