/*
 * Turns route strings into in-app navigation, external intents or an error alert, and passes
 * analytics and login callbacks on to Firebase, Localytics and the web SDK. A route enters through
 * handleRoute or onRouteSelected. Its URI scheme sends it to handleVNRoute or handleDeepLink,
 * where the first path element picks a VNNavigationController screen, the ticket delegate, a dial,
 * SMS or email intent, or a fixed message. Anything not recognised ends in unhandledRoute, which
 * logs it and shows the default alert. Analytics events pass through onAnalyticsEvent, where page
 * views are also logged under their screen name before the generic track call. User identity is
 * pushed to the analytics SDKs on login or when the web SDK reports a user, and each new ticketing
 * access token is handed to CyneTorWeb.
 */
package com.cynetor.arena_android.helpers

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.localytics.android.Localytics
import com.cynetor.arena_android.R
import com.cynetor.arenatm.TMMember
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.interfaces.TMRouteDelegate
import com.cynetor.dynamicontent.interfaces.DCActionHandler
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.vnwebsdk.VNNavigationController
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.models.User
import com.cynetor.vnwebsdk.protocol.VNAnalyticsInterface
import java.net.URI

/**
 * Implements three callback interfaces on one object, so routing, ticketing analytics and web-SDK
 * analytics share the same context and firebaseAnalytics. The context is used for every intent,
 * screen launch and dialog, and deepLinkScheme names the URI scheme that handleDeepLink serves.
 */
class ArenaActionHandler(
    private val context: Context,
    private val tmRouteDelegate: TMRouteDelegate,
    private val deepLinkScheme: String = ""
) : DCActionHandler, TMAnalytics, VNAnalyticsInterface {
    /**
     * Fetched once here, while the VNAnalyticsInterface helpers further down call getInstance
     * again instead of using this field.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * A page_view is recorded twice: first by trackPageView under the screen name, then by track
     * under PAGE_VIEW itself. Example: metadata {screenName=Home} logs a Firebase event named Home
     * and tags the Localytics screen Home, then logs page_view with screenName=Home as an
     * attribute.
     */
    override fun onAnalyticsEvent(eventName: String, metadata: Map<String, Any>?) {
        if (eventName == PAGE_VIEW) {
            trackPageView(metadata)
        }
        track(eventName, metadata)
    }

    override fun onRouteSelected(route: String) {
        handleRoute(route)
    }

    /**
     * Only the tickets destination reads isStandalone; every other destination ignores it. URI's
     * constructor throws URISyntaxException on a malformed route, and nothing here catches it. RVC
     * is compared before deepLinkScheme, so if the two were equal the deep-link branch would never
     * be reached.
     */
    fun handleRoute(route: String, isStandalone: Boolean = false) {
        val uri = URI(route)
        val parts = uri.schemeSpecificPart
        when (uri.scheme) {
            RVC -> {
                handleVNRoute(parts, isStandalone)
            }
            deepLinkScheme -> {
                handleDeepLink(parts, isStandalone)
            }
            else -> {
                unhandledRoute(uri)
            }
        }
    }

    private fun handleVNRoute(routePath: String, isStandalone: Boolean = false) {
        // The first element picks the destination, and each handler receives the remaining
        // elements through drop(1) as positional arguments.
        val routeParts = routePath.split(*charArrayOf())
        if (routeParts.isEmpty()) {
            return
        }
        // Text, email and call need an argument and fall back to the alert without one, while the
        // menu and item handlers return silently when arguments are missing.
        when (routeParts.first()) {
            "rvc" -> handleRVC(routeParts.drop(1))

            FOOD_MENU -> toFoodMenu(routeParts.drop(1))

            MERCH_MENU -> toMerchandiseMenu(routeParts.drop(1))
            MERCH_ITEM -> toMerchandiseItem(routeParts.drop(1))

            EXP_DETAILS -> toExperienceDetails(routeParts.drop(1))
            EXP_MENU -> toExperienceMenu(routeParts.drop(1))

            TICKETS -> toTickets(isStandalone)

            WALLET -> toWallet()
            SCAN_AND_PAY -> toScanAndPay()
            SEND_VC -> toSendVC()
            REWARDS -> toBenefitsAndRewards()

            ORDERS -> toOrders()

            MY_INFO -> toMyInfo()
            PAYMENTS -> toPayments()

            // A route without its argument is unhandled.
            TEXT -> routeParts.drop(1).firstOrNull()?.let { sendText(it) } ?: unhandledRoute(URI(routePath))
            EMAIL -> routeParts.drop(1).firstOrNull()?.let { sendEmail(it) } ?: unhandledRoute(URI(routePath))

            CALL -> routeParts.drop(1).firstOrNull()?.let { makeCall(it) } ?: unhandledRoute(URI(routePath))

            MAPS -> toMap()

            BADGE -> toBadge()

            else -> unhandledRoute(URI(routePath))
        }
    }

    private fun handleDeepLink(routePath: String, isStandalone: Boolean = false) {
        val path = routePath.removePrefix("//")
        val routeParts = path.split(*charArrayOf())
        if (routeParts.isEmpty()) {
            return
        }
        // Only fanjournal and tickets are specific to deep links. Any other key, unknown ones
        // included, goes through handleVNRoute and its alert fallback.
        when(routeParts.first()) {
            FANJOURNAL -> toFanJournal()
            TICKETS -> toTickets(isStandalone)
            else -> handleVNRoute(path, isStandalone)
        }
    }

    /**
     * Unlike handleVNRoute, this when has no else branch, so an unrecognised key does nothing and
     * shows no alert.
     */
    private fun handleRVC(routeParts: List<String>) {
        if (routeParts.isEmpty()) {
            return
        }
        when (routeParts.first()) {
            EXP -> toExperienceRVC()
            FOOD -> toFoodRVC()
            MERCH -> toMerchandiseRVC()
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. A
     * number containing a comma gets the default alert before any data is set. When no activity
     * resolves the intent, the method returns without feedback, unlike sendEmail and sendText,
     * which show an alert.
     */
    private fun makeCall(phoneNumber: String) {
        val callIntent = Intent(Intent.ACTION_DIAL)
        if (phoneNumber.contains(",")) {
            Log.e(TAG, "Phone Number contains special characters: $phoneNumber")
            showErrorAlert()
            return
        }

        callIntent.data = Uri.parse("" + phoneNumber)

        if (callIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(callIntent)
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the handlers to email apps, and the address is
     * inserted as given, without encoding.
     */
    private fun sendEmail(email: String) {
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:$email")
        }
        try {
            context.startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            // Handle the case where no email client is available
            CrashlyticsHelper.logException(e)
            Log.e(TAG, "No email application was found", e)
            // The failure goes to Crashlytics and the log, and then the email-specific message is
            // shown in place of the default one.
            showErrorAlert(context.getString(R.string.no_email_app))
        }
    }

    private fun sendText(phoneNumber: String) {
        // Open an SMS conversation with the number.
        val sendIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts(TEXT_SCHEME, phoneNumber, null))

        // Start the activity; a device without a messaging app shows the error alert.
        try {
            context.startActivity(sendIntent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsHelper.logException(e)
            Log.e(TAG, "No messaging application was found", e)
            showErrorAlert()
        }
    }

    /**
     * The delegate passed to the constructor owns ticketing, and isStandalone is passed through
     * untouched.
     */
    private fun toTickets(isStandalone: Boolean = false) {
        tmRouteDelegate.toTickets(isStandalone)
    }

    private fun toFanJournal() {
        // No navigation happens; the route only produces this fixed text in the alert.
        val message = "Fan Journal route selected, but this is currently only used in Example Club. (Deprecated by Experience SDK)"
        showErrorAlert(message)
    }

    private fun toOrders() {
        VNNavigationController.showOrderHistory(context)
    }

    private fun toFoodRVC() {
        VNNavigationController.showFnB(context)
    }

    /**
     * Only the first argument is used, as the menu id. Extra parts are ignored, and a missing one
     * returns without an alert.
     */
    private fun toFoodMenu(routeParts: List<String>) {
        if (routeParts.isEmpty()) {
            return
        }

        val menuId = routeParts.first()

        VNNavigationController.showFnBMenu(menuId, context)
    }

    private fun toExperienceRVC() {
        VNNavigationController.showExperiences(context)
    }

    private fun toExperienceMenu(routeParts: List<String>) {
        if (routeParts.isEmpty()) {
            return
        }

        val menuId = routeParts.first()
        // The item id is optional. Example: arguments [m1, i2] open menu m1 at item i2, while [m1]
        // passes a null item id.
        val itemId = if (routeParts.indices.contains(1)) routeParts[1] else null

        VNNavigationController.showExperienceMenu(menuId, itemId, context)
    }

    /**
     * Needs both a menu id and an item id, so with a single argument it logs and returns without
     * opening anything. Slot section and ticket ids are optional and positional. Example: [m, i,
     * s] passes slotSectionId s and null ticketIds.
     */
    private fun toExperienceDetails(routeParts: List<String>) {
        Log.d(TAG, "Experience Details route selected.")

        if (routeParts.isEmpty()) {
            return
        }

        val menuId = routeParts.first()

        if (routeParts.indices.contains(1)) {
            val itemId = routeParts[1]
            val slotSectionId = if (routeParts.indices.contains(2)) routeParts[2] else null
            val ticketIds = if (routeParts.indices.contains(3)) routeParts[3] else null

            VNNavigationController.showExperienceDetails(menuId, itemId, slotSectionId, ticketIds, context)
        }
    }

    private fun toMerchandiseRVC() {
        VNNavigationController.showMerchandise(context)
    }

    private fun toMerchandiseMenu(routeParts: List<String>) {
        if (routeParts.isEmpty()) {
            return
        }

        val menuId = routeParts.first()

        VNNavigationController.showMerchandiseMenu(menuId, context)
    }

    /**
     * Requires a menu id and an item id, and a single argument is silently ignored.
     */
    private fun toMerchandiseItem(routeParts: List<String>) {
        if (routeParts.isEmpty()) {
            return
        }

        val menuId = routeParts.first()
        if (routeParts.indices.contains(1)) {
            val itemId = routeParts[1]
            VNNavigationController.showMerchandiseMenuItem(menuId, itemId, context)
        }

    }

    private fun toMap() {
        // Like toFanJournal, this route only shows a fixed message.
        val message = "Maps demo currently not supported. Use a web route instead."
        showErrorAlert(message)
    }

    private fun toWallet() {
        VNNavigationController.showWallet(context)
    }

    private fun toScanAndPay() {
        VNNavigationController.showScanAndPay(context)
    }

    private fun toSendVC() {
        VNNavigationController.showSendVirtualCurrency(context)
    }

    private fun toBenefitsAndRewards() {
        VNNavigationController.showBenefitsAndRewards(context)
    }

    private fun toMyInfo() {
        VNNavigationController.showMyInfo(context)
    }

    private fun toPayments() {
        VNNavigationController.showPayments(context)
    }

    private fun toBadge() {
        VNNavigationController.showBadge(context)
    }

    /**
     * Shared fallback for unrecognised routes: it logs at info level and shows the default
     * unhandled-route message.
     */
    private fun unhandledRoute(url: URI) {
        Log.i(TAG, "Found unhandled route: $url")
        showErrorAlert()
    }

    private fun trackPageView(metadata: Map<String, Any>?) {
        val screenName = metadata?.get(PAGE_TITLE) as? String
        // The name falls back to UNKNOWN_TITLE when metadata is null, lacks PAGE_TITLE, holds a
        // non-String value there, or holds an empty string.
        val firebaseScreenClass = screenName?.takeIf { it.isNotEmpty() } ?: UNKNOWN_TITLE //Must be non-empty String when not null
        // The screen name itself becomes the Firebase event name, with the whole metadata map as
        // parameters.
        firebaseAnalytics.logEvent(firebaseScreenClass, metadata?.toBundle())
        Localytics.tagScreen(firebaseScreenClass)
    }

    private fun track(name: String, metadata: Map<String, Any>?) {
        // Localytics attributes must be strings, so each value is converted with toString, while
        // Firebase gets the original typed values through toBundle. Example: {count=3} becomes the
        // attribute count="3" for Localytics but an Int 3 in the Firebase bundle.
        if (metadata.isNullOrEmpty()) {
            Log.i(TAG, "Metadata is empty.")
            Localytics.tagEvent(name)
            firebaseAnalytics.logEvent(name, null)
        } else {
            val stringAttributes = mutableMapOf<String, String>().apply {
                metadata.forEach { (key, value) ->
                    put(key, value.toString())
                }
            }
            Localytics.tagEvent(name, stringAttributes)
            firebaseAnalytics.logEvent(name, metadata.toBundle())
        }
    }

    /**
     * A null message selects the default unhandled-route string from resources. The dialog is
     * built on the constructor's context and closes on OK or on cancel.
     */
    private fun showErrorAlert(message: String? = null) {
        val builder = AlertDialog.Builder(context)
        val alertMessage = message ?: context.getString(R.string.unhandled_route)
        builder.setMessage(alertMessage)
            .setPositiveButton(context.getString(android.R.string.ok)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            .setCancelable(true)
        builder.show()
    }

    //region TMAnalytics overrides

    override fun onUserDidLoginSuccessfully(member: TMMember) {
        // Login updates only the analytics identity; the web SDK user is set separately when a
        // token arrives through onAccessTokenDidUpdate.
        Log.d(TAG, "User logged in.\r\n\tMember: $member")
        tagAnalyticsUser(member)
    }

    override fun onUserDidLogoutSuccessfully() {
        // Logout only ends the web SDK session, and the analytics identity set at login is left as
        // it was.
        CyneTorWeb.userLogout()
    }

    override fun onAccessTokenDidUpdate(accessToken: String) {
        setVNUser(accessToken)
    }

    override fun trackScreenView(screenName: String) {
        // Wrapping the screen as a page_view gives ticketing screens the same double logging as
        // onAnalyticsEvent.
        onAnalyticsEvent(PAGE_VIEW, mapOf(PAGE_TITLE to screenName))
    }

    private fun setVNUser(accessToken: String) {
        // Each token update builds a new User that pairs the token with the ticketing provider
        // name from string resources.
        CyneTorWeb.setUser(User(ticketingProvider = context.getString(R.string.ticketing_provider),
                ticketingAccessToken = accessToken))
    }
    //endregion

    //region Analytics User Tagging
    fun tagAnalyticsUser(member: TMMember) {
        // This TMMember overload sets first, last and full names. The id/email/name overload below
        // sets only id, email and full name, but also tags Crashlytics.
        setLocalyticsUser(member)
        setFirebaseUser(member)
    }

    private fun setLocalyticsUser(member: TMMember) {
        Localytics.setCustomerId(member.id)
        Localytics.setCustomerEmail(member.email)
        Localytics.setCustomerFirstName(member.firstName)
        Localytics.setCustomerLastName(member.lastName)
        Localytics.setCustomerFullName(member.fullName)
    }

    private fun setFirebaseUser(member: TMMember) {
        firebaseAnalytics.setUserId(member.id)
        firebaseAnalytics.setUserProperty(USER_PROPERTY_EMAIL, member.email)
        firebaseAnalytics.setUserProperty(USER_PROPERTY_FIRST_NAME, member.firstName)
        firebaseAnalytics.setUserProperty(USER_PROPERTY_LAST_NAME, member.lastName)
        firebaseAnalytics.setUserProperty(USER_PROPERTY_FULL_NAME, member.fullName)
    }
    //endregion

    //region VNAnalyticsInterface
    override fun trackAddItemToCart(itemId: String,
                                    itemName: String,
                                    itemCategory: String,
                                    variant: String,
                                    price: Double,
                                    quantity: Long) {
        // Each commerce callback is forwarded with its arguments unchanged to a newly created
        // VNAnalyticsLogger.
        VNAnalyticsLogger().logTrackAddItemToCart(
                itemId,
                itemName,
                itemCategory,
                variant,
                price,
                quantity)
    }

    override fun trackBeginCheckout() {
        VNAnalyticsLogger().logTrackBeginCheckout()
    }

    override fun trackCheckoutProgress(orderId: String, state: String) {
        VNAnalyticsLogger().logTrackCheckoutProgress(orderId, state)
    }

    override fun trackCompletedPurchase(orderId: String,
                                        quantity: Int,
                                        discount: Double,
                                        tips: Double,
                                        tax: Double,
                                        total: Double,
                                        paymentTypes: String) {
        VNAnalyticsLogger().logTrackCompletedPurchase(
                orderId,
                quantity,
                discount,
                tips,
                tax,
                total,
                paymentTypes)
    }

    override fun trackMenuItemSelection(itemId: String,
                                        itemName: String,
                                        itemCategory: String,
                                        variant: String,
                                        price: Double) {
        VNAnalyticsLogger().logTrackMenuItemSelection(
                itemId,
                itemName,
                itemCategory,
                variant,
                price)
    }

    override fun trackRemoveItemFromCart(itemId: String,
                                         itemName: String,
                                         itemCategory: String,
                                         variant: String,
                                         price: Double,
                                         quantity: Long) {
        VNAnalyticsLogger().logTrackRemoveItemFromCart(
                itemId,
                itemName,
                itemCategory,
                variant,
                price,
                quantity)
    }

    override fun trackRvcSelection(itemId: String, itemName: String, itemCategory: String) {
        VNAnalyticsLogger().logTrackRvcSelection(
                itemId,
                itemName,
                itemCategory)
    }

    override fun trackUserAffiliations(affiliations: List<String>) {
        VNAnalyticsLogger().logTrackUserAffiliations(affiliations)
    }

    override fun trackUserId(id: String, email: String?, name: String?) {
        // Goes to the private id/email/name overload, not to the public TMMember one.
        tagAnalyticsUser(id, email, name)
    }
    //endregion

    //region VNAnalyticsInterface Helpers
    private fun tagAnalyticsUser(id: String, email: String?, name: String?) {
        setCustomerID(id)
        setCustomerEmail(email)
        setCustomerName(name)
    }

    private fun setCustomerID(id: String) {
        Localytics.setCustomerId(id)
        // Attaches the id to Crashlytics reports, which the TMMember path does not do.
        FirebaseCrashlytics.getInstance().setUserId(id)
        FirebaseAnalytics.getInstance(context).setUserId(id)
    }

    /**
     * Email and name may be null and are passed straight through to both SDKs.
     */
    private fun setCustomerEmail(email: String?) {
        Localytics.setCustomerEmail(email)
        FirebaseAnalytics.getInstance(context).setUserProperty(USER_PROPERTY_EMAIL, email)
    }

    private fun setCustomerName(name: String?) {
        Localytics.setCustomerFullName(name)
        FirebaseAnalytics.getInstance(context).setUserProperty(USER_PROPERTY_FULL_NAME, name)
    }
    //endregion
}

private const val TAG = "DemoCustomActionHandler"

private const val VN = ""
private const val RVC = ""

/**
 * These three keys serve handleRVC and also prefix the menu and item route keys; for example,
 * EXP_DETAILS resolves to experience-details.
 */
private const val EXP = "experience"
private const val FOOD = "food"
private const val MERCH = "merchandise"

private const val EXP_DETAILS = "$EXP-details"
private const val EXP_MENU = "$EXP-menu"

private const val MERCH_MENU = "$MERCH-menu"
private const val MERCH_ITEM = "$MERCH-item"

/**
 * The food menu key is plain menu, without the FOOD prefix used by the other menu keys.
 */
private const val FOOD_MENU = "menu"

private const val TICKETS = "tickets"
private const val FANJOURNAL = "fanjournal"
private const val ORDERS = "orders"

private const val SEND_VC = "send-vc"
private const val WALLET = "wallet"
private const val SCAN_AND_PAY = "scan-and-pay"
private const val REWARDS = "benefits-and-rewards"

private const val MY_INFO = "my-info"
private const val PAYMENTS = "payments"

private const val MAPS = "maps"

private const val TEXT = "text"
private const val EMAIL = "email"
/**
 * URI scheme that sendText uses to build its intent, distinct from the TEXT route key.
 */
private const val TEXT_SCHEME = "sms"

private const val CALL = "call"

private const val BADGE = "badge"

/**
 * Firebase event name for page views whose screen name is missing or empty.
 */
private const val UNKNOWN_TITLE = "unknownScreen"
/**
 * Metadata key that trackPageView reads and trackScreenView writes.
 */
private const val PAGE_TITLE = "screenName"
private const val PAGE_VIEW = "page_view"

/**
 * User property names shared by both user-tagging paths.
 */
private const val USER_PROPERTY_EMAIL = "email"
private const val USER_PROPERTY_FIRST_NAME = "first_name"
private const val USER_PROPERTY_LAST_NAME = "last_name"
private const val USER_PROPERTY_FULL_NAME = "full_name"

/**
 * Spreads the map's entries as pairs into bundleOf, which throws IllegalArgumentException for a
 * value type a Bundle cannot hold.
 */
fun Map<String, Any>.toBundle() = bundleOf(*toList().toTypedArray())
