/*
 * Robolectric tests of the screens VNNavigationController opens in VNWebViewActivity. They check
 * the URL the WebViewFragment loads, the signed user headers, back navigation and the JavaScript
 * analytics bridge. setUp configures CyneTorWeb with an organisation id, an instance id, the
 * private-key asset name and an analytics interface that appends some events to events. open()
 * runs a navigation call from a plain activity and takes the intent it started. It then builds
 * VNWebViewActivity from that intent and returns its WebViewFragment, whose WebView the tests read
 * through Robolectric's shadow.
 */
package com.cynetor.vnwebsdk

import android.app.Activity
import android.util.Base64
import com.cynetor.vnwebsdk.models.User
import com.cynetor.vnwebsdk.protocol.VNAnalyticsInterface
import com.cynetor.vnwebsdk.view.WebViewFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.KeyFactory
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec

@RunWith(RobolectricTestRunner::class)
class VNWebViewActivityTest {
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        CyneTorWeb.initialize("org-7", "inst-2")
        CyneTorWeb.setPrivateKeyAssetName("arena.pem")
        CyneTorWeb.configureAnalytics(object : VNAnalyticsInterface {
            // Only four callbacks record anything; the rest are empty, so events holds only what
            // pageEventsReachTheAnalyticsInterface expects.
            override fun trackAddItemToCart(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double, quantity: Long) { events += "add $itemId $price x$quantity" }
            override fun trackBeginCheckout() { events += "checkout" }
            override fun trackCheckoutProgress(orderId: String, state: String) {}
            override fun trackCompletedPurchase(orderId: String, quantity: Int, discount: Double, tips: Double, tax: Double, total: Double, paymentTypes: String) { events += "purchase $orderId $total" }
            override fun trackMenuItemSelection(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double) {}
            override fun trackRemoveItemFromCart(itemId: String, itemName: String, itemCategory: String, variant: String, price: Double, quantity: Long) {}
            override fun trackRvcSelection(itemId: String, itemName: String, itemCategory: String) {}
            override fun trackUserAffiliations(affiliations: List<String>) { events += "affiliations $affiliations" }
            override fun trackUserId(id: String, email: String?, name: String?) {}
        })
    }

    private fun open(show: (Activity) -> Unit): WebViewFragment {
        val origin = Robolectric.buildActivity(Activity::class.java).setup().get()
        show(origin)
        // Takes the next intent started in the application and requires that it targets
        // VNWebViewActivity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VNWebViewActivity::class.java.name, intent.component!!.className)
        // The activity is built from that intent, so it sees the extras the navigation call put
        // there.
        val activity = Robolectric.buildActivity(VNWebViewActivity::class.java, intent).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.webviewFragment) as WebViewFragment
    }

    @Test
    fun showLoadsTheScreenWithTheSignedUser() {
        CyneTorWeb.setUser(User("m-1", "fan@example.test", "Ada", "Lee", provider = "tickets"))
        val fragment = open { VNNavigationController.showExperienceDetails("menu1", "item2", null, "t1,t2", it) }

        val web = shadowOf(fragment.webView)
        // The path is order, then organisation, instance and screen. The null argument adds no
        // parameter, and the comma in "t1,t2" is percent-encoded as %2C.
        assertEquals("http://localhost:8080/order/org-7/inst-2/experience_details?menuId=menu1&itemId=item2&ticketIds=t1%2Ct2",
            web.lastLoadedUrl)
        val headers = web.lastAdditionalHttpHeaders
        // The user header is the user's JSON, Base64-encoded in URL-safe form without line
        // wrapping.
        val payload = headers[WebViewFragment.HEADER_USER]!!
        val flags = Base64.NO_WRAP or Base64.URL_SAFE
        val user = JSONObject(String(Base64.decode(payload, flags)))
        assertEquals("m-1", user.getString("id"))
        assertEquals("tickets", user.getString("provider"))

        // Drops the ----- armour lines of the PEM asset and decodes the rest as a PKCS#8 private
        // key.
        val pem = RuntimeEnvironment.getApplication().assets.open("arena.pem").bufferedReader().readLines()
            .filterNot { it.startsWith("-----") }.joinToString("")
        val private = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(pem, 0))) as RSAPrivateCrtKey
        val verifier = Signature.getInstance("SHA256withRSA")
        // The public key is rebuilt from the private CRT key's modulus and public exponent, so no
        // separate public-key file is needed.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(private.modulus, private.publicExponent)))
        // The signature covers the Base64 header text as sent, not the decoded JSON.
        verifier.update(payload.toByteArray())
        assertTrue(verifier.verify(Base64.decode(headers[WebViewFragment.HEADER_SIGNATURE], flags)))
    }

    @Test
    fun signedOutUserSendsNoIdentity() {
        // Once logged out, neither the user header nor the signature header is sent.
        CyneTorWeb.userLogout()
        val fragment = open { VNNavigationController.showWallet(it) }
        assertEquals("http://localhost:8080/order/org-7/inst-2/wallet", shadowOf(fragment.webView).lastLoadedUrl)
        assertTrue(shadowOf(fragment.webView).lastAdditionalHttpHeaders.isEmpty())
    }

    @Test
    fun backGoesBackInThePageHistoryThenLeaves() {
        val fragment = open { VNNavigationController.showOrderHistory(it) }
        val activity = fragment.requireActivity()
        // The shadow's canGoBack flag drives the choice: with history, back calls goBack once and
        // the activity stays open; without it, back finishes the activity.
        shadowOf(fragment.webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(fragment.webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(fragment.webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageEventsReachTheAnalyticsInterface() {
        val fragment = open { VNNavigationController.showFnB(it) }
        // The bridge is fetched by the name it was registered under on the WebView and is called
        // directly, as page script would call it.
        val bridge = shadowOf(fragment.webView).getJavascriptInterface(WebViewFragment.JS_INTERFACE) as WebViewFragment.AnalyticsBridge
        // Each call passes an event name and a JSON payload. Here price 7.5 reaches
        // trackAddItemToCart as a Double and quantity 2 as a Long, printed as x2.
        bridge.postEvent("addItemToCart", """{"itemId":"i9","itemName":"Nachos","itemCategory":"food","variant":"large","price":7.5,"quantity":2}""")
        bridge.postEvent("beginCheckout", "{}")
        bridge.postEvent("completedPurchase", """{"orderId":"o1","quantity":2,"discount":0,"tips":1,"tax":0.5,"total":16.5,"paymentTypes":"card"}""")
        bridge.postEvent("userAffiliations", """{"affiliations":["members","vip"]}""")
        // The looper is not idled before this check, and events must arrive in the order they were
        // posted.
        assertEquals(listOf("add i9 7.5 x2", "checkout", "purchase o1 16.5", "affiliations [members, vip]"), events)
    }
}
