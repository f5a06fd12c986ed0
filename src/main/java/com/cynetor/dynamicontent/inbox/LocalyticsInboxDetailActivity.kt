/*
 * Hosts the Localytics inbox detail fragment for the campaign that InboxCoordinator passes in the
 * "campaign" intent extra.
 */
package com.cynetor.dynamicontent.inbox

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.localytics.android.InboxCampaign
import com.localytics.android.InboxDetailSupportFragment
import com.cynetor.dynamicontent.R

internal class LocalyticsInboxDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_localytics_inbox_detail)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val campaign = intent.getParcelableExtra<InboxCampaign>("campaign")
            // A missing extra leaves the container empty.
            if (campaign != null) {
                val frag = InboxDetailSupportFragment.newInstance(campaign)
                supportFragmentManager.beginTransaction()
                        .add(R.id.inbox_detail_container, frag)
                        .commit()
            }
        }
    }
}
