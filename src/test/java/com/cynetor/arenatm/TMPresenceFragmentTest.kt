/*
 * Hosts the tickets sign-in flow in a bare AppCompatActivity through a NavHostFragment and checks
 * that signing in and out update TMViewModel and reach the TMAnalytics callbacks. The analytics
 * object appends one string per callback to events, so the checks are plain string matches that
 * also show order. The view model is obtained through TMViewModelFactory with that recorder before
 * the navigation graph is set.
 */
package com.cynetor.arenatm

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.cynetor.arenatm.interfaces.TMAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TMPresenceFragmentTest {
    private val events = mutableListOf<String>()
    private val analytics = object : TMAnalytics {
        override fun onUserDidLoginSuccessfully(member: TMMember) { events += "login ${member.email} ${member.fullName}" }
        override fun onUserDidLogoutSuccessfully() { events += "logout" }
        override fun onAccessTokenDidUpdate(accessToken: String) { events += "token" }
        override fun trackScreenView(screenName: String) { events += "screen $screenName" }
    }

    /**
     * Unlike the polling helper in StartApp, this one fails the test if the condition still does
     * not hold after ten seconds.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Flattens a view tree to its leaves depth-first, so inputs come out in layout order and
     * groups themselves are dropped.
     */
    private fun inputs(view: View): List<View> =
        if (view is ViewGroup) view.children.flatMap { inputs(it) }.toList() else listOf(view)

    @Test
    fun signInStoresTheMemberAndLogoutClearsIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(activity, TMViewModelFactory(activity, analytics))[TMViewModel::class.java]
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val graph = host.navController.navInflater.inflate(com.cynetor.dynamicontent.R.navigation.app_navigation)
        // Starts at the tickets flow in place of the graph's declared start, with IS_STANDALONE
        // true as the start arguments.
        graph.startDestination = R.id.tm_flow
        host.navController.setGraph(graph, bundleOf("IS_STANDALONE" to true))
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.findViewById<ViewGroup>(R.id.fragment_presence_container)
        // With IS_STANDALONE true, the back arrow must be visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.presence_back_imageview).visibility)
        // The first three EditTexts in layout order are taken as email, first name and last name.
        val (email, first, last) = inputs(container).filterIsInstance<EditText>()
        email.setText("fan@example.test"); first.setText("Ada"); last.setText("Lee")
        inputs(container).filterIsInstance<Button>().single().performClick()

        // Sign-in is complete once the member id is set and the token callback has fired.
        idleUntil { viewModel.memberId.isNotEmpty() && "token" in events }
        assertEquals("fan@example.test", viewModel.userEmail)
        // The login callback receives the full name as first and last name joined by one space.
        assertTrue("login fan@example.test Ada Lee" in events)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.presence_logout_button).visibility)

        activity.findViewById<View>(R.id.presence_logout_button).performClick()
        idleUntil { "logout" in events }
        // Logout must reset both email and member id to empty strings.
        assertEquals("", viewModel.userEmail)
        assertEquals("", viewModel.memberId)
        // The screen view must be the first callback, ahead of the login.
        assertEquals("screen Ticketmaster_Tickets", events.first())
    }
}
