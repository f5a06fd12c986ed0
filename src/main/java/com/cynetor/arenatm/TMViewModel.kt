package com.cynetor.arenatm

import android.app.Application
import android.util.Log
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.ticketmaster.presencesdk.PresenceSDK
import com.cynetor.arenatm.interfaces.TMAnalytics
import com.cynetor.arenatm.util.CrashlyticsHelper
import com.cynetor.arenatm.util.SharedPreferencesHelper
import com.cynetor.arenatm.util.TicketmasterConfigListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "TMViewModel"

class TMViewModel(
    application: Application,
    val sdk: PresenceSDK,
    internal val configListener: TicketmasterConfigListener,
    private val sharedPreferencesHelper: SharedPreferencesHelper
) : AndroidViewModel(application) {

    // Analytics delegate - set by the consumer after instantiation.
    private var analytics: TMAnalytics? = null

    // Coordinator to handle navigation.
    private val coordinator: TMCoordinator by lazy { TMCoordinator() }

    /**
     * The stored Ticketmaster email of the current user, or an empty string.
     */
    val userEmail: String
        get() {
            // A null from preferences becomes "", so an empty string means no stored email.
            return sharedPreferencesHelper.getTicketmasterEmail(getApplication()) ?: ""
        }

    /**
     * The stored Ticketmaster member ID of the current user, or an empty string.
     */
    val memberId: String
        get() {
            return sharedPreferencesHelper.getTicketmasterMemberId(getApplication()) ?: ""
        }

    /**
     * Define the current setup of the SDK.
     *
     * @param listener Whether the SDK was setup successfully or not.
     */
    fun configurePresenceSdk(listener: (Boolean) -> Unit) = viewModelScope.launch {
        val success = configListener.configurePresenceSDK()
        // The callback always runs on the main thread, whatever thread configurePresenceSDK
        // finished on. It is never called if the ViewModel is cleared first.
        withContext(Dispatchers.Main) {
            listener(success)
        }
    }

    /**
     * Handles the login of a user returned from the TM flow.
     *
     * @param member The TM user.
     */
    fun handleLogin(member: TMMember) = viewModelScope.launch(Dispatchers.IO) {
        // Runs on an IO thread, before the preferences are written, so the delegate still sees the
        // previous userEmail and memberId here.
        analytics?.onUserDidLoginSuccessfully(member)
        sharedPreferencesHelper.setTicketmasterValues(
            getApplication(),
            member.email,
            member.id
        )
    }

    /**
     * Handles an update of the TM access token.
     *
     * @param accessToken The token for the TM user.
     */
    internal fun onAccessTokenDidUpdate(accessToken: String) {
        // Only the fact of the update is logged; the token value goes only to the analytics
        // delegate.
        Log.d(TAG, "Ticketmaster access token was updated.")
        CrashlyticsHelper.log("Ticketmaster access token was updated.")
        analytics?.onAccessTokenDidUpdate(accessToken)
    }

    /**
     * Tracks the screen view passed in.
     */
    fun trackScreenView(screenName: String) {
        analytics?.trackScreenView(screenName)
    }

    /**
     * Sets the consumer of this library's analytics delegate.
     */
    fun setAnalytics(tmAnalytics: TMAnalytics) {
        // Replaces any earlier delegate. Until this is first called, every analytics event is
        // silently dropped.
        analytics = tmAnalytics
    }

    /**
     * Handles the logout of a user on the TM flow.
     */
    fun handleLogOut() = viewModelScope.launch(Dispatchers.IO) {
        // Values are cleared before the delegate is notified, so userEmail and memberId already
        // read "" inside onUserDidLogoutSuccessfully.
        sharedPreferencesHelper.removeTicketmasterValues(getApplication())
        analytics?.onUserDidLogoutSuccessfully()
    }

    /**
     * Logs the navigation graph of the given controller.
     *
     * @param navController The navigation controller to inspect.
     */
    fun handleBackstack(navController: NavController) {
        Log.d("BACKSTACK",  navController.graph.toString())
    }

    /**
     * Launches the Ticketmaster Ticketed Event Flow.
     * @param view The target view for navigation.
     */
    fun toTickets(view: View, isStandalone: Boolean = false) {
        // The coordinator is created lazily on the first navigation.
        coordinator.launchTickets(view, isStandalone)
    }
}
