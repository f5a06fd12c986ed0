/*
 * Builds a WebView and loads a URL made from a base-URL resource, the configured organisation and
 * instance, an id from the host activity's intent, and selected intent extras as query parameters.
 * When a user is set, the request carries two headers: the user's fields as Base64 JSON, and an
 * RSA signature over that Base64 text made with a PKCS#8 key read from an asset. Page calls to the
 * bridge are routed by event name to the configured analytics object. onCreateView must run before
 * onViewCreated and goBack, since both use the lateinit webView.
 */
package com.cynetor.vnwebsdk.view

import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.R
import com.cynetor.vnwebsdk.VNNavigationController
import com.cynetor.vnwebsdk.VNWebViewActivity
import com.cynetor.vnwebsdk.models.User
import org.json.JSONObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

/**
 * Shows one web ordering screen of the configured organisation and instance. The signed-in user
 * goes with the request, signed with the private key of the configured asset; the page reports
 * its events through the "VNAnalytics" JavaScript interface.
 */
class WebViewFragment : Fragment() {

    /**
     * Reading this before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.webViewClient = WebViewClient()
        // The page reaches the bridge as window.VNAnalytics; only its @JavascriptInterface methods
        // are callable from script.
        webView.addJavascriptInterface(AnalyticsBridge(), JS_INTERFACE)
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        // Null ids become empty path segments, and appendPath encodes each value, so base
        // ".../order" with "o1", "i2", "e3" yields ".../order/o1/i2/e3".
        val url = Uri.parse(getString(R.string.vn_web_base_url)).buildUpon()
            .appendPath(CyneTorWeb.organizationId.orEmpty())
            .appendPath(CyneTorWeb.instanceId.orEmpty())
            .appendPath(intent.getStringExtra(VNWebViewActivity.paramExtraId).orEmpty())
        // Each extra present is added under its own extra name as the query key; absent extras are
        // skipped.
        listOf(VNNavigationController.EXTRA_MENU_ID, VNNavigationController.EXTRA_ITEM_ID,
            VNNavigationController.EXTRA_SLOT_SECTION_ID, VNNavigationController.EXTRA_TICKET_IDS)
            .forEach { name -> intent.getStringExtra(name)?.let { url.appendQueryParameter(name, it) } }
        // With no signed-in user the page loads with no extra headers.
        webView.loadUrl(url.build().toString(), CyneTorWeb.user?.let { signedUserHeaders(it) } ?: emptyMap())
    }

    fun goBack() {
        // Back steps through the page history first and closes the activity only when no earlier
        // page remains.
        if (webView.canGoBack()) webView.goBack() else requireActivity().finish()
    }

    /**
     * Android's JSONObject.put drops a key whose value is null, so unset user fields are absent
     * rather than sent as null.
     */
    private fun signedUserHeaders(user: User): Map<String, String> {
        val payload = JSONObject()
            .put("id", user.id).put("email", user.email)
            .put("firstName", user.firstName).put("lastName", user.lastName)
            .put("provider", user.provider).put("ticketingProvider", user.ticketingProvider)
            .put("ticketingAccessToken", user.ticketingAccessToken)
            .toString().toByteArray()
        // NO_WRAP keeps the value on one line, as a header value needs; URL_SAFE uses '-' and '_'
        // instead of '+' and '/'.
        val encoded = Base64.encodeToString(payload, BASE64_FLAGS)
        val signer = Signature.getInstance("SHA256withRSA")
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(readPrivateKey())))
        // The signature covers the Base64 text, not the raw JSON, so a verifier must check it
        // against the header value exactly as sent.
        signer.update(encoded.toByteArray())
        return mapOf(HEADER_USER to encoded, HEADER_SIGNATURE to Base64.encodeToString(signer.sign(), BASE64_FLAGS))
    }

    private fun readPrivateKey(): ByteArray {
        // The asset is reread on every signing; a null name becomes an empty path, and a failed
        // open throws out of onViewCreated.
        val pem = requireContext().assets.open(CyneTorWeb.privateKeyAssetName.orEmpty()).bufferedReader().use { it.readText() }
        // Removes the "-----" armour lines and joins the rest; the result must be PKCS#8, or
        // generatePrivate throws.
        val body = pem.lines().filterNot { it.startsWith("-----") }.joinToString("")
        return Base64.decode(body, Base64.DEFAULT)
    }

    /** Page events, each with its fields as a JSON object. */
    inner class AnalyticsBridge {
        @JavascriptInterface
        fun postEvent(name: String, json: String) {
            // Without analytics the event is dropped before its JSON is parsed.
            val analytics = CyneTorWeb.analytics ?: return
            val event = JSONObject(json)
            with(event) {
                // Unknown names are ignored; a missing required field makes the getter throw
                // JSONException, while userId's email and name are optional and fall back to null.
                when (name) {
                    "addItemToCart" -> analytics.trackAddItemToCart(getString("itemId"), getString("itemName"),
                        getString("itemCategory"), getString("variant"), getDouble("price"), getLong("quantity"))
                    "removeItemFromCart" -> analytics.trackRemoveItemFromCart(getString("itemId"), getString("itemName"),
                        getString("itemCategory"), getString("variant"), getDouble("price"), getLong("quantity"))
                    "beginCheckout" -> analytics.trackBeginCheckout()
                    "checkoutProgress" -> analytics.trackCheckoutProgress(getString("orderId"), getString("state"))
                    "completedPurchase" -> analytics.trackCompletedPurchase(getString("orderId"), getInt("quantity"),
                        getDouble("discount"), getDouble("tips"), getDouble("tax"), getDouble("total"), getString("paymentTypes"))
                    "menuItemSelection" -> analytics.trackMenuItemSelection(getString("itemId"), getString("itemName"),
                        getString("itemCategory"), getString("variant"), getDouble("price"))
                    "rvcSelection" -> analytics.trackRvcSelection(getString("itemId"), getString("itemName"), getString("itemCategory"))
                    "userAffiliations" -> getJSONArray("affiliations").let { list ->
                        analytics.trackUserAffiliations((0 until list.length()).map { list.getString(it) })
                    }
                    "userId" -> analytics.trackUserId(getString("id"), optString("email", null), optString("name", null))
                }
            }
        }
    }

    companion object {
        const val JS_INTERFACE = "VNAnalytics"
        const val HEADER_USER = "X-VN-User"
        const val HEADER_SIGNATURE = "X-VN-Signature"
        /**
         * Both headers share these flags.
         */
        private const val BASE64_FLAGS = Base64.NO_WRAP or Base64.URL_SAFE
    }
}
