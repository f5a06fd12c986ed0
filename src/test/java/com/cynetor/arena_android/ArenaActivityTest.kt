/*
 * Robolectric tests of ArenaActivity. Each test seeds content documents into FirebaseFirestore,
 * starts the activity, and waits for tab frames to show the expected texts. The top-level helpers
 * build the JSON for those documents, poll the main looper until a condition holds, and collect
 * the visible texts of a view tree. Each test begins with the Home and Tickets documents loaded by
 * seed, and some load other documents before starting. Together they check the first tab, tab
 * stacks and back, the empty and offline states, and choosing a page variant.
 */
package com.cynetor.arena_android

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import com.cynetor.vnwebsdk.CyneTorWeb
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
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
import org.robolectric.android.controller.ActivityController
import androidx.lifecycle.ViewModelProvider

/** Content documents as the app's tabs name them, in the Firestore stand-in. */
fun loadScreens(json: String) {
    FirebaseFirestore.getInstance().clear()
    // The json is wrapped under fl_content; callers pass the inner object built from screen
    // entries.
    FirebaseFirestore.getInstance().loadDocuments("""{"fl_content": $json}""")
}

/**
 * For example, screen("Home", "Welcome", "TICKETS") yields a "home" entry with featured title
 * Welcome and a section "Welcome list" holding one item titled TICKETS with url vn:TICKETS; the
 * name is lowercased only for the key.
 */
fun screen(name: String, title: String, vararg items: String) =
    """"${name.lowercase()}": {"name": "$name", "_fl_meta_": {"env": "production"}, "featuredViewType": "hero",
        "featured": [{"title": "$title"}], "sections": [{"name": "$title list", "items": [${items.joinToString { """{"title": "$it", "url": "vn:$it"}""" }}]}]}"""

fun idleUntil(condition: () -> Boolean) {
    // Polls for up to 10 seconds, idling the main looper every 10 ms, then idles once more and
    // asserts, so a condition that never holds fails the test instead of hanging.
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(condition())
}

fun texts(view: View): List<String> = when {
    // Hidden views contribute nothing, so the texts of a frame that is not shown form an empty
    // list; buttons are TextViews and are included.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

fun FragmentActivity.contentViewModel() = ViewModelProvider(this)[ContentViewModel::class.java]

@RunWith(RobolectricTestRunner::class)
class ArenaActivityTest {
    private lateinit var controller: ActivityController<ArenaActivity>
    private val activity get() = controller.get()
    private val bottomNavigation get() = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
    private fun tabTexts(frame: Int) = texts(activity.findViewById(frame))

    @Before
    fun seed() {
        // Runs before every test; tests that need other documents call loadScreens again before
        // start.
        loadScreens("{${screen("Home", "Welcome", "TICKETS", "FOOD")}, ${screen("Tickets", "Seats", "TRANSFER")}}")
    }

    private fun start() {
        controller = Robolectric.buildActivity(ArenaActivity::class.java).setup()
    }

    @Test
    fun splashGivesWayToTheFirstTabAndTheWebSdkIsSetUp() {
        // The saved variant family is stored before start, so the first tab has to come from the
        // Home-family document, the only one loaded.
        SharedPreferencesHelper().setSelectedPageVariantDataName(RuntimeEnvironment.getApplication(), "family")
        loadScreens("{${screen("Home-family", "Welcome", "TICKETS")}}")
        start()
        idleUntil { "TICKETS" in tabTexts(R.id.fragment_one_frame) }
        assertEquals(View.VISIBLE, bottomNavigation.visibility)
        assertEquals(R.id.navigation_first, bottomNavigation.selectedItemId)
        assertEquals("arena" to "family", CyneTorWeb.organizationId to CyneTorWeb.instanceId)
        assertEquals("arena.pem", CyneTorWeb.privateKeyAssetName)
    }

    @Test
    fun tabsFetchTheirOwnScreensKeepTheirStacksAndBackAtARootFinishes() {
        start()
        val menu = bottomNavigation.menu
        assertEquals(5, (0 until menu.size()).count { menu.getItem(it).isVisible })
        idleUntil { "TICKETS" in tabTexts(R.id.fragment_one_frame) }

        bottomNavigation.selectedItemId = R.id.navigation_second
        idleUntil { "TRANSFER" in tabTexts(R.id.fragment_two_frame) }
        assertFalse(activity.findViewById<View>(R.id.fragment_one_frame).isShown)
        // After two tabs have been visited, each has exactly one entry in its own stack, so
        // switching tabs does not push onto the other tab's stack.
        val stacks = activity.contentViewModel().bottomNavManager!!.navHistory
        assertEquals(1, stacks.getStackCountForMenuId(R.id.navigation_first))
        assertEquals(1, stacks.getStackCountForMenuId(R.id.navigation_second))

        bottomNavigation.selectedItemId = R.id.navigation_first
        idleUntil { "TICKETS" in tabTexts(R.id.fragment_one_frame) }
        // Back on a tab at its root finishes the activity rather than switching to the other tab.
        activity.onBackPressed()
        idleUntil { activity.isFinishing }
    }

    @Test
    fun aTabWithoutContentShowsTheEmptyStateAndOfflineShowsTheSnackbar() {
        start()
        idleUntil { "TICKETS" in tabTexts(R.id.fragment_one_frame) }
        // No document is loaded for the third tab, so it should show the empty-state retry text.
        bottomNavigation.selectedItemId = R.id.navigation_third
        val retry = activity.getString(com.cynetor.dynamicontent.R.string.content_empty_retry)
        idleUntil { retry in tabTexts(R.id.fragment_three_frame) }

        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so connectivity can be restored after the offline check.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        // The pause-resume cycle is how the test has the activity notice the changed network; the
        // no_internet text is searched in the whole decor view because it is not inside a tab
        // frame.
        controller.pause().resume()
        idleUntil { activity.getString(R.string.no_internet) in texts(activity.window.decorView) }
        connectivity.setActiveNetworkInfo(network)
        controller.pause().resume()
        idleUntil { activity.getString(R.string.no_internet) !in texts(activity.window.decorView) }
    }

    @Test
    fun choosingAPageVariantSavesItReinitialisesTheWebSdkAndRefetches() {
        loadScreens("""{"pageVariants": {"variants": [
            {"dataName": "main", "default": true, "friendlyName": "Arena"},
            {"dataName": "family", "default": false, "friendlyName": "Family"}]},
            ${screen("Home-main", "Welcome", "TICKETS")}, ${screen("Home-family", "Kids", "FACE PAINT")}}""")
        val preferences = SharedPreferencesHelper()
        preferences.setSelectedPageVariantDataName(RuntimeEnvironment.getApplication(), "main")
        start()
        idleUntil { "TICKETS" in tabTexts(R.id.fragment_one_frame) }

        // Tapping the chevron opens the variant menu in a child fragment, so the ListView is
        // searched through every fragment's child fragments until it appears.
        activity.findViewById<View>(com.cynetor.dynamicontent.R.id.drop_down_chevron_icon).performClick()
        lateinit var list: ListView
        idleUntil {
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .firstNotNullOfOrNull { it.view?.findViewById<ListView>(com.cynetor.dynamicontent.R.id.selection_menu_list_view) }
                ?.also { list = it } != null
        }
        // Position 1 is the second variant, family, in the order the pageVariants document lists
        // them.
        list.performItemClick(list.getChildAt(1), 1, 1)
        idleUntil { "FACE PAINT" in tabTexts(R.id.fragment_one_frame) }
        assertEquals("family", preferences.getSelectedPageVariantDataName(activity))
        assertEquals("family", CyneTorWeb.instanceId)
    }
}
