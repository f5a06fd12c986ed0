/*
 * Exercises BottomNavManager and ContentViewModel together on per-menu back-stack counts, and
 * FirestoreHelper.handleUrl's routing of each URL kind. setUp clears
 * FirebaseFirestore.getInstance() and builds a fresh view model whose RecordingActionHandler keeps
 * every route handed to the host app. The routing test puts a NavController backed by
 * RecordingNavigator on a plain View, so each navigation is recorded with its destination id and
 * arguments instead of showing a fragment.
 */
package com.cynetor.dynamicontent

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem
import com.cynetor.dynamicontent.navigation.BottomNavManager
import com.cynetor.dynamicontent.navigation.BottomNavManagerListener
import com.cynetor.dynamicontent.navigation.CustomBackstack
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * These menu ids are the keys of backstackMap, startDestinations and controllerIds below, and all
 * three must agree.
 */
private const val MENU_HOME = 11
private const val MENU_TICKETS = 12

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val handler = RecordingActionHandler()
    private lateinit var viewModel: ContentViewModel

    @Before
    fun setUp() {
        FirebaseFirestore.getInstance().clear()
        viewModel = newContentViewModel(activity, handler)
    }

    @Test
    fun backStackIsCountedPerMenu() {
        // Counts onShouldFinish calls, which back presses trigger once the current menu has
        // nothing left to pop.
        var finished = 0
        // As setupNavManager wires it, with a controller per tab.
        val navManager = BottomNavManager().apply {
            navHistory = CustomBackstack().apply { backstackMap = mutableMapOf(MENU_HOME to 0, MENU_TICKETS to 0) }
            startDestinations = mapOf(MENU_HOME to 1, MENU_TICKETS to 2)
            controllers = arrayListOf(NavController(activity), NavController(activity))
            controllerIds = arrayListOf(MENU_HOME, MENU_TICKETS)
            bottomNavManagerListener = object : BottomNavManagerListener {
                override fun onMenuSelected(menuId: Int) { viewModel.currentMenuId = menuId }
                override fun onShouldFinish() { finished++ }
            }
        }
        viewModel.bottomNavManager = navManager

        // Trace: switching to HOME puts it on its first index. Two addCurrentMenuIdToBackstack
        // calls raise it to 3. TICKETS gets 1 on its first switch, and coming back to HOME leaves
        // HOME at 3.
        navManager.switchTab(MENU_HOME)
        assertTrue(viewModel.isOnFirstBackstackIndex())
        viewModel.addCurrentMenuIdToBackstack()
        viewModel.addCurrentMenuIdToBackstack()
        navManager.switchTab(MENU_TICKETS)
        navManager.switchTab(MENU_HOME)
        assertEquals(3, viewModel.stackCountForMenuId(MENU_HOME))
        assertEquals(1, viewModel.stackCountForMenuId(MENU_TICKETS))
        // The tab index follows position in controllerIds, so TICKETS, listed second, is index 1.
        assertEquals(1, navManager.getTabIndexForMenuId(MENU_TICKETS))

        // Back pops within the current menu: 3 to 2 (returns true), then 2 to 1, the first index.
        // The third press finds count 1, calls onShouldFinish instead of popping, and HOME stays
        // at 1.
        assertTrue(navManager.handleOnBackPressed())
        assertEquals(2, viewModel.stackCountForCurrentMenu())
        navManager.handleOnBackPressed()
        assertTrue(viewModel.isOnFirstBackstackIndex())
        assertEquals(0, finished)
        navManager.handleOnBackPressed()
        assertEquals(1, finished)
        assertEquals(1, viewModel.stackCountForMenuId(MENU_HOME))
    }

    @Test
    fun handleUrlSendsEachKindOfRouteWhereItBelongs() {
        val navigator = RecordingNavigator()
        val view = View(activity)
        Navigation.setViewNavController(view, recordingNavController(activity, navigator, R.id.inboxFragment))
        val results = mutableListOf<Pair<Boolean, String>>()
        // Every call passes the title "Seat map" and appends one (handled, route) pair to results,
        // so results line up with the calls in order.
        fun handle(url: String, items: List<TabbedWebViewItem>? = null) =
            FirestoreHelper().handleUrl(url, activity, view, viewModel, "Seat map", items) { handled, route -> results += handled to route }

        // A URL with the uber scheme is handled by starting an activity whose data is the original
        // URL appended to a web link base.
        handle("uber://?action=setPickup")
        assertEquals(Uri.parse("https://m.uber.com/ul/uber://?action=setPickup"), shadowOf(activity).nextStartedActivity.data)
        // Both the upper-case .PDF link and the plain web page report false, meaning not handled.
        handle("https://example.org/menu.PDF")
        handle("https://example.org/menu")
        // Both tabbed calls report handled. With items it navigates; without items, like
        // vn:tickets, it goes to handler.routes instead of navigating.
        handle("vn:subpage/Parking")
        handle("vn:tabbed", listOf(TabbedWebViewItem("Level 1", "l1", "https://example.org/l1")))
        handle("vn:tabbed")
        handle("vn:tickets")

        assertEquals(listOf(true, false, false, true, true, true, true), results.map { it.first })
        assertEquals(listOf("vn:tabbed", "vn:tickets"), handler.routes)
        // Visit 0 is the inboxFragment start destination, reached when the graph is set, so the
        // routed navigations begin at index 1.
        val (subpage, subpageArgs) = navigator.visits[1]
        assertEquals(R.id.subPageFragment, subpage)
        assertEquals("Parking", subpageArgs!!.getString("page"))
        assertEquals("Seat map", subpageArgs.getString("title"))
        val (tabbed, tabbedArgs) = navigator.visits[2]
        assertEquals(R.id.tabbedWebViewFragment, tabbed)
        // The tabbed fragment receives the title upper-cased, while the subpage keeps it as
        // passed.
        assertEquals("SEAT MAP", tabbedArgs!!.getString("title"))
        assertEquals(listOf("Level 1"), (tabbedArgs.getSerializable("items") as List<*>).map { (it as TabbedWebViewItem).title })
        assertEquals(3, navigator.visits.size)
        // A URL that only contains vn: further along its path is not treated as a route.
        assertFalse(FirestoreHelper().isRoute("https://example.org/vn:subpage"))
    }
}
