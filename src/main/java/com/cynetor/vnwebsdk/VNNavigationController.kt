/*
 * Starts VNWebViewActivity for each named web ordering screen. Every public show method passes a
 * fixed screen key and its ids to the private show, which builds and starts the intent. The object
 * also holds a list of finish listeners that callers read as a snapshot.
 */
package com.cynetor.vnwebsdk

import android.content.Context
import android.content.Intent

/**
 * Opens the web ordering screens: each one is VNWebViewActivity showing the screen that
 * paramExtraId names, with the ids it needs as extras.
 */
object VNNavigationController {
    const val EXTRA_MENU_ID = "menuId"
    const val EXTRA_ITEM_ID = "itemId"
    const val EXTRA_SLOT_SECTION_ID = "slotSectionId"
    const val EXTRA_TICKET_IDS = "ticketIds"

    interface NavigationListener {
        fun vnFinish()
    }

    private val navigationListeners = mutableListOf<NavigationListener>()

    /**
     * Returns a copy, so a caller iterating it is unaffected by later changes to the list; it is
     * never null despite the nullable type.
     */
    fun getNavigationListeners(): List<NavigationListener>? = navigationListeners.toList()

    fun showOrderHistory(context: Context) = show(context, "order_history")

    fun showFnB(context: Context) = show(context, "food_and_drink")

    fun showFnBMenu(menuId: String, context: Context) = show(context, "food_and_drink_menu", EXTRA_MENU_ID to menuId)

    fun showExperiences(context: Context) = show(context, "experiences")

    fun showExperienceMenu(menuId: String, itemId: String?, context: Context) =
        show(context, "experience_menu", EXTRA_MENU_ID to menuId, EXTRA_ITEM_ID to itemId)

    fun showExperienceDetails(menuId: String, itemId: String, slotSectionId: String?, ticketIds: String?, context: Context) =
        show(context, "experience_details", EXTRA_MENU_ID to menuId, EXTRA_ITEM_ID to itemId,
            EXTRA_SLOT_SECTION_ID to slotSectionId, EXTRA_TICKET_IDS to ticketIds)

    fun showMerchandise(context: Context) = show(context, "merchandise")

    fun showMerchandiseMenu(menuId: String, context: Context) = show(context, "merchandise_menu", EXTRA_MENU_ID to menuId)

    fun showMerchandiseMenuItem(menuId: String, itemId: String, context: Context) =
        show(context, "merchandise_item", EXTRA_MENU_ID to menuId, EXTRA_ITEM_ID to itemId)

    fun showWallet(context: Context) = show(context, "wallet")

    fun showScanAndPay(context: Context) = show(context, "scan_and_pay")

    fun showSendVirtualCurrency(context: Context) = show(context, "send_virtual_currency")

    fun showBenefitsAndRewards(context: Context) = show(context, "benefits_and_rewards")

    fun showMyInfo(context: Context) = show(context, "my_info")

    fun showPayments(context: Context) = show(context, "payments")

    fun showBadge(context: Context) = show(context, "badge")

    /**
     * For example, showExperienceMenu("m1", null, context) puts the screen key experience_menu,
     * the calling class name and menuId m1, and adds no itemId extra.
     */
    private fun show(context: Context, screen: String, vararg ids: Pair<String, String?>) {
        val intent = Intent(context, VNWebViewActivity::class.java)
            .putExtra(VNWebViewActivity.paramExtraId, screen)
            .putExtra(VNWebViewActivity.paramExtraOriginContext, context.javaClass.name)
        // Null ids are skipped, so the activity sees those extras as absent rather than present
        // with a null value.
        ids.forEach { (name, value) -> if (value != null) intent.putExtra(name, value) }
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as the Application.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
