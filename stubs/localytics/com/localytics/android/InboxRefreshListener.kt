// Stand-in for the Localytics SDK's InboxRefreshListener (com.localytics.android).
package com.localytics.android

interface InboxRefreshListener {
    fun localyticsRefreshedInboxCampaigns(campaigns: List<InboxCampaign>?)
}
