// Stand-in for the Localytics SDK (com.localytics.android), which is not served. It keeps what the
// app tells it (customer fields, push registration id, tagged screens, events and cart calls) so a
// run or a test can read it back, and serves inbox campaigns from a store that a test or run fills.
package com.localytics.android

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper

object Localytics {
    /** A tagged event: its name and attributes. */
    data class Event(val name: String, val attributes: Map<String, String>)

    var application: Application? = null
        private set
    var pushRegistrationId: String? = null
        private set
    val customer: MutableMap<String, String?> = LinkedHashMap()
    val taggedScreens: MutableList<String> = ArrayList()
    val events: MutableList<Event> = ArrayList()
    val pushMessages: MutableList<Map<String, String>> = ArrayList()
    val openedPushIntents: MutableList<Intent> = ArrayList()
    val inboxCampaigns: MutableList<InboxCampaign> = ArrayList()

    /**
     * Only keeps the application; the SDK also hooks activity lifecycles to track sessions.
     */
    @JvmStatic fun autoIntegrate(application: Application) { this.application = application }

    @JvmStatic fun setPushRegistrationId(registrationId: String?) { pushRegistrationId = registrationId }

    @JvmStatic fun handleFirebaseMessage(data: Map<String, String>) { pushMessages += data }

    @JvmStatic fun handlePushNotificationOpened(intent: Intent?) { intent?.let { openedPushIntents += it } }

    @JvmStatic fun setCustomerId(id: String?) { customer["id"] = id }
    @JvmStatic fun setCustomerEmail(email: String?) { customer["email"] = email }
    @JvmStatic fun setCustomerFirstName(firstName: String?) { customer["firstName"] = firstName }
    @JvmStatic fun setCustomerLastName(lastName: String?) { customer["lastName"] = lastName }
    @JvmStatic fun setCustomerFullName(fullName: String?) { customer["fullName"] = fullName }

    @JvmStatic fun tagScreen(screen: String) { taggedScreens += screen }

    @JvmStatic @JvmOverloads
    fun tagEvent(name: String, attributes: Map<String, String>? = null) { events += Event(name, attributes.orEmpty()) }

    @JvmStatic
    fun tagAddedToCart(itemName: String?, itemId: String?, itemType: String?, itemPrice: Long?, attributes: Map<String, String>?) =
        tagEvent("Added To Cart", cart(attributes, "itemName" to itemName, "itemId" to itemId, "itemType" to itemType, "itemPrice" to itemPrice))

    @JvmStatic
    fun tagStartedCheckout(totalPrice: Long?, itemCount: Long?, attributes: Map<String, String>?) =
        tagEvent("Started Checkout", cart(attributes, "totalPrice" to totalPrice, "itemCount" to itemCount))

    @JvmStatic
    fun tagCompletedCheckout(totalPrice: Long?, itemCount: Long?, attributes: Map<String, String>?) =
        tagEvent("Completed Checkout", cart(attributes, "totalPrice" to totalPrice, "itemCount" to itemCount))

    /** Campaigns still in the inbox, handed to the listener on the main thread. */
    @JvmStatic fun refreshInboxCampaigns(listener: InboxRefreshListener) = refreshAllInboxCampaigns(listener)

    @JvmStatic fun refreshAllInboxCampaigns(listener: InboxRefreshListener) {
        val campaigns = ArrayList(inboxCampaigns)
        Handler(Looper.getMainLooper()).post { listener.localyticsRefreshedInboxCampaigns(campaigns) }
    }

    /** A tap on a campaign without a creative: it counts as read and is recorded as an event. */
    @JvmStatic fun inboxListItemTapped(campaign: InboxCampaign?) {
        campaign ?: return
        campaign.isRead = true
        inboxCampaigns.find { it.campaignId == campaign.campaignId }?.isRead = true
        tagEvent("Inbox Campaign Tapped", mapOf("campaignId" to campaign.campaignId.toString()))
    }

    private fun cart(attributes: Map<String, String>?, vararg fields: Pair<String, Any?>): Map<String, String> =
        attributes.orEmpty() + fields.filter { it.second != null }.map { it.first to it.second.toString() }
}
