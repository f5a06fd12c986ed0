/*
 * Drives ArenaActivity under Robolectric and checks what reaches the Localytics, Firebase,
 * Crashlytics, Presence and web SDK objects the tests read back: inbox use, push registration,
 * screen and selection tracking, web ordering events and a tickets deep link. seed empties those
 * shared static lists before each test so that last() and single() see only the current test's
 * entries. start builds the activity and waits for the home tab, so every test calls it before
 * touching views. The activity and frame getters read the latest controller, so after a second
 * start they point at the new activity.
 */
package com.cynetor.arena_android

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.core.view.allViews
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.arenatm.TMViewModel
import com.cynetor.dynamicontent.inbox.LocalyticsInboxDetailActivity
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.view.WebViewFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.localytics.android.InboxCampaign
import com.localytics.android.Localytics
import com.ticketmaster.presencesdk.PresenceSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.cynetor.dynamicontent.R as DR
import com.cynetor.arenatm.R as TR

@RunWith(RobolectricTestRunner::class)
class InboxPushAnalyticsTest {
    private lateinit var controller: ActivityController<ArenaActivity>
    private val activity get() = controller.get()
    /**
     * Only the first tab's frame is searched, so views in other tabs or in started activities are
     * not found through it.
     */
    private val frame get() = activity.findViewById<View>(R.id.fragment_one_frame)

    @Before
    fun seed() {
        // A single Home screen with the TICKETS and FOOD rows; the selection test expects TICKETS
        // at adapter position 1.
        loadScreens("{${screen("Home", "Welcome", "TICKETS", "FOOD")}}")
        // These lists live for the whole process, so they are emptied before any activity starts;
        // openedPushIntents is not cleared, and only its last entry is read.
        listOf(Localytics.inboxCampaigns, Localytics.events, Localytics.taggedScreens, Localytics.pushMessages).forEach { it.clear() }
        Localytics.customer.clear()
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents.clear()
        // A null failure lets the instance-id call succeed; the push test sets it to make
        // registration fail.
        FirebaseInstanceId.failure = null
    }

    private fun start() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ArenaActivity::class.java).setup()
        idleUntil { "TICKETS" in texts(frame) }
    }

    @Test
    fun inboxIconListsCampaignsOpensCreativesReportsTheRestAndTheBadgeFollows() {
        // Only campaign 1 gets a fourth argument, an address; the test expects tapping it to open
        // a detail screen and tapping campaign 2 only to log an event.
        Localytics.inboxCampaigns += listOf(
            InboxCampaign(1, "Gates open", "Doors at six", "https://example.test/gates"), InboxCampaign(2, "Parking", "Lot B is full"))
        start()
        val badge = frame.findViewById<View>(DR.id.inbox_badge)
        idleUntil { badge.isShown }

        frame.findViewById<View>(DR.id.inbox_icon).performClick()
        idleUntil { "Parking\nLot B is full" in texts(frame) }
        val list = frame.findViewById<ListView>(DR.id.lv_inbox)
        // performItemClick takes the view, its position and an id; position 1 is Parking, and its
        // id must reach Localytics as the string "2".
        list.performItemClick(list.getChildAt(1), 1, 2)
        assertEquals(Localytics.Event("Inbox Campaign Tapped", mapOf("campaignId" to "2")), Localytics.events.last())
        list.performItemClick(list.getChildAt(0), 0, 1)
        // Robolectric records the started intent instead of launching it, so the intent is
        // replayed into a new detail activity to check that it carries the campaign body.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(LocalyticsInboxDetailActivity::class.java.name, detail.component!!.className)
        val detailActivity = Robolectric.buildActivity(LocalyticsInboxDetailActivity::class.java, detail).setup().get()
        idleUntil { "Doors at six" in texts(detailActivity.window.decorView) }

        // Back from the inbox must restore home in the same frame, with the icon still shown and
        // the badge now hidden.
        frame.findViewById<View>(DR.id.inbox_back_imageview).performClick()
        idleUntil { "TICKETS" in texts(frame) }
        idleUntil { !frame.findViewById<View>(DR.id.inbox_badge).isShown }
        assertTrue(frame.findViewById<View>(DR.id.inbox_icon).isShown)
    }

    @Test
    fun pushTokenReachesLocalyticsAFailedTokenIsRecordedAndMessagesAreHandedOn() {
        // The same customKeys map is read after both starts, so the false from the failed start
        // must later become true.
        val keys = FirebaseCrashlytics.getInstance().customKeys
        FirebaseInstanceId.failure = IllegalStateException("no Google services")
        start()
        idleUntil { keys["fcm_successfully_registered"] == false }

        FirebaseInstanceId.failure = null
        // A second activity in the same test with the failure cleared; the token it hands out must
        // reach Localytics.
        start()
        val token = FirebaseInstanceId.getInstance().instanceId.result.token
        idleUntil { Localytics.pushRegistrationId == token }
        assertEquals(true, keys["fcm_successfully_registered"])

        // create runs the service's onCreate; the message is then delivered directly, and its data
        // map must be the only push message Localytics holds.
        Robolectric.buildService(FCMService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("ll" to "campaign 7"), null))
        assertEquals(mapOf("ll" to "campaign 7"), Localytics.pushMessages.single())
    }

    @Test
    fun pageViewsSelectionsAndWebOrderingEventsReachAnalytics() {
        // loggedEvents holds only event names, in order, so the checks use containsAll and last.
        val firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents
        start()
        assertTrue("home" in Localytics.taggedScreens)
        assertTrue(firebase.containsAll(listOf("home", "page_view")))

        val list = frame.findViewById<RecyclerView>(DR.id.content_recycler_view)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val selection = Localytics.events.last()
        assertEquals("contentSelection" to "TICKETS", selection.name to selection.attributes["contentName"])
        assertEquals("contentSelection", firebase.last())

        // The bridge comes from a fragment that is never attached; each call passes an event name
        // and a JSON string, as a page would post them.
        val bridge = WebViewFragment().AnalyticsBridge()
        bridge.postEvent("addItemToCart",
            """{"itemId": "h1", "itemName": "Hot dog", "itemCategory": "food", "variant": "large", "price": 6.0, "quantity": 2}""")
        bridge.postEvent("beginCheckout", "{}")
        bridge.postEvent("completedPurchase", """{"orderId": "o9", "quantity": 2, "discount": 0, "tips": 1,
            "tax": 1, "total": 14.0, "paymentTypes": "card"}""")
        val (cart, checkout, purchase) = Localytics.events.takeLast(3)
        assertEquals(listOf("Added To Cart", "Started Checkout", "Completed Checkout"), listOf(cart.name, checkout.name, purchase.name))
        // Attribute values come back as strings, and whole-number doubles lose the decimal: price
        // 6.0 becomes "6" and total 14.0 becomes "14"; itemCategory is stored as itemType.
        assertEquals(listOf("Hot dog", "h1", "food", "6", "2"), listOf("itemName", "itemId", "itemType", "itemPrice", "quantity").map { cart.attributes[it] })
        assertEquals(listOf("14", "2", "o9"), listOf("totalPrice", "itemCount", "orderID").map { purchase.attributes[it] })
    }

    @Test
    fun aNotificationsTicketsLinkOpensPresenceWhereSigningInAndOutReachesTheWebSdk() {
        start()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("arena://tickets"))
        controller.newIntent(link)
        // The same intent must be handed to Localytics as an opened push.
        assertEquals(link, Localytics.openedPushIntents.last())
        // A lambda, so every call looks the container up again; it is null until the tickets
        // screen is added.
        val form = { frame.findViewById<View>(TR.id.fragment_presence_container) }
        lateinit var fields: List<EditText>
        // Waits for exactly three text fields in the presence form and keeps them in fields, in
        // layout order: email, first name, last name.
        idleUntil { form()?.allViews.orEmpty().filterIsInstance<EditText>().toList().also { fields = it }.size == 3 }
        assertTrue("Ticketmaster_Tickets" in Localytics.taggedScreens)

        fields[0].setText("fan@example.test"); fields[1].setText("Ada"); fields[2].setText("Lee")
        form().allViews.filterIsInstance<Button>().single().performClick()
        // Taken from the activity's ViewModelStore, so this is the activity-scoped instance.
        val tickets = ViewModelProvider(activity)[TMViewModel::class.java]
        // The three results are awaited together: a ticketing token on the web SDK user, the email
        // in Localytics, and a member id.
        idleUntil { CyneTorWeb.user?.ticketingAccessToken != null && Localytics.customer["email"] != null && tickets.memberId.isNotEmpty() }
        assertEquals("ticketmaster", CyneTorWeb.user!!.ticketingProvider)
        assertEquals("fan@example.test" to "Ada Lee", Localytics.customer["email"] to Localytics.customer["fullName"])

        // A new start finds the member already signed in.
        Localytics.customer.clear()
        // create only, with the customer map cleared, so the stored sign-in alone must set the web
        // SDK user and the full name again.
        Robolectric.buildActivity(ArenaActivity::class.java).create()
        assertEquals(tickets.memberId to "fan@example.test", CyneTorWeb.user!!.id to CyneTorWeb.user!!.email)
        assertEquals("Ada Lee", Localytics.customer["fullName"])

        // Logout is clicked on the first activity and must clear the web SDK user, the member id
        // and the Presence sign-in.
        activity.findViewById<View>(TR.id.presence_logout_button).performClick()
        idleUntil { CyneTorWeb.user == null && tickets.memberId.isEmpty() }
        assertTrue(PresenceSDK.getPresenceSDK(activity).isLoggedIn.not())
        activity.onBackPressed()
        idleUntil { "TICKETS" in texts(frame) }
    }
}
