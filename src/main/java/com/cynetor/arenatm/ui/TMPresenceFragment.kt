/*
 * Hosts the presence SDK screen inside a fragment and relays its login, logout, member and token
 * callbacks to the activity-scoped TMViewModel. onViewCreated asks the view model to configure the
 * SDK, and its callback decides whether to start the SDK in the presence container; onResume
 * starts it again if it had been started. A successful login requests member info, which flows
 * through onUserUpdated into handleLogin, and each access token goes to
 * viewModel.onAccessTokenDidUpdate. A logout button click sets fromLogoutButton so that
 * onLogoutAllSuccessful restarts the SDK in place instead of leaving the screen.
 */
package com.cynetor.arenatm.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.ticketmaster.presencesdk.PresenceSDK.MemberInfoCompletionCallback
import com.ticketmaster.presencesdk.login.PresenceLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi.BackendName
import com.ticketmaster.presencesdk.login.TMLoginApi.LoginMethod
import com.ticketmaster.presencesdk.login.UserInfoManager.MemberInfo
import com.cynetor.arenatm.R
import com.cynetor.arenatm.TMMember
import com.cynetor.arenatm.TMViewModel
import com.cynetor.arenatm.databinding.FragmentPresenceBinding
import com.cynetor.arenatm.util.CrashlyticsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "TMPresenceFragment"

private const val SCREEN_NAME = "Ticketmaster_Tickets"

/**
 * Public argument key; callers put a Boolean under it to choose the standalone layout with a back
 * arrow.
 */
const val KEY_IS_STANDALONE = "IS_STANDALONE"

class TMPresenceFragment : Fragment(), PresenceLoginListener, MemberInfoCompletionCallback,
    View.OnClickListener {

    /**
     * Scoped to the host activity through activityViewModels, so SDK and login state outlive this
     * fragment.
     */
    private val viewModel: TMViewModel by activityViewModels()

    /**
     * Inflated lazily once per fragment instance and reused; onCreateView returns its root.
     */
    private val binding by lazy {
        FragmentPresenceBinding.inflate(
            layoutInflater
        )
    }

    /**
     * Read from the IS_STANDALONE argument; only a standalone screen shows the back arrow.
     */
    private var isStandalone = false

    /**
     * Nullable handle to the binding's button, so updateLogoutVisibility can set it from
     * coroutines.
     */
    private var logoutButton: MaterialButton? = null
    /**
     * Set true once a non-null member reaches onUserUpdated.
     */
    private var memberInfoDidLoad = false
    /**
     * True after shouldLaunchPresenceSDK started the SDK; onResume consumes it to start the SDK
     * again, and the logout-button path clears it before restarting.
     */
    private var hasLaunchedPresence = false
    /**
     * Marks a logout begun by the logout button, so onLogoutAllSuccessful restarts the SDK instead
     * of navigating back.
     */
    private var fromLogoutButton = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        CrashlyticsHelper.log("${TAG}: onCreateView()")
        // A null arguments bundle falls back to false, and a missing key also gives false because
        // getBoolean defaults to false.
        isStandalone = arguments?.getBoolean(KEY_IS_STANDALONE) ?: false
        binding.presenceBackImageview.isVisible = isStandalone
        binding.presenceBackImageview.setOnClickListener(this)

        logoutButton = binding.presenceLogoutButton
        logoutButton?.setOnClickListener(this)
        // Initial visibility follows the SDK's current login state; later changes come from the
        // login and logout callbacks.
        if (viewModel.sdk.isLoggedIn) {
            updateLogoutVisibility(View.VISIBLE)
            CrashlyticsHelper.log("${TAG}: onCreateView() User is logged in")
        } else {
            updateLogoutVisibility(View.GONE)

            CrashlyticsHelper.log("${TAG}: onCreateView() User is NOT logged in")
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an attached activity the SDK is neither configured nor started, and the screen
        // view is not tracked.
        if (activity == null) {
            return
        }
        CrashlyticsHelper.log("${TAG}: onViewCreated()")
        // The view model calls back with a Boolean, and only true starts the SDK.
        viewModel.configurePresenceSdk {
            this.shouldLaunchPresenceSDK(it)
        }
        viewModel.trackScreenView(SCREEN_NAME)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        CrashlyticsHelper.log("${TAG}: onAttach()")
    }

    override fun onDetach() {
        super.onDetach()
        CrashlyticsHelper.log("${TAG}: onDetach()")
    }

    override fun onResume() {
        super.onResume()
        CrashlyticsHelper.log("${TAG}: onResume()")

        // Example: the SDK was started, the user leaves and returns, so the flag is true; it is
        // cleared, start runs again and sets it back to true, so each later resume repeats the
        // restart.
        if (hasLaunchedPresence) {
            hasLaunchedPresence = false
            shouldLaunchPresenceSDK(true)
        }

    }

    override fun onPause() {
        super.onPause()
        CrashlyticsHelper.log("${TAG}: onPause()")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hands the nav controller to the view model whenever the view is torn down.
        viewModel.handleBackstack(findNavController())
    }

    fun shouldLaunchPresenceSDK(shouldLaunch: Boolean) {
        // The cast to AppCompatActivity below needs an attached activity, so this returns early
        // without one.
        if (activity == null) return

        if (shouldLaunch) {
            // The SDK is given the fragment's container id and this fragment as its login
            // listener.
            viewModel.sdk.start(
                activity as AppCompatActivity,
                R.id.fragment_presence_container,
                this
            )

            hasLaunchedPresence = true
        }
    }

    override fun onLoginMethodUsed(backendName: BackendName?, loginMethod: LoginMethod?) {
        CrashlyticsHelper.log("${TAG}: onLoginMethodUsed()")
    }

    override fun onLoginWindowDidDisplay(backendName: BackendName?) {
        CrashlyticsHelper.log("${TAG}: onLoginWindowDidDisplay()")
    }

    override fun onLoginForgotPasswordClicked(backendName: BackendName?) {
        CrashlyticsHelper.log("${TAG}: onLoginForgotPasswordLicked()")
    }

    override fun onLoginFailed(backendName: BackendName?, message: String) {
        CrashlyticsHelper.log("${TAG}: onLoginFailed()")
    }

    override fun onLogoutFailed(backendName: BackendName?, message: String) {
        CrashlyticsHelper.log("${TAG}: onLogoutFailed()")
    }

    override fun onLoginSuccessful(backendName: BackendName?, accessToken: String?) {
        CrashlyticsHelper.log("${TAG}: onLoginSuccessful()")

        // Runs on the main dispatcher: member info is requested with this fragment as the
        // completion callback, so onMemberInfoLoaded follows; then a non-null token is forwarded
        // and the logout button is shown.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.sdk.getMemberInfo(backendName, this@TMPresenceFragment)
            if (accessToken != null) {
                onAccessTokenDidUpdate(accessToken)
            }
            updateLogoutVisibility(View.VISIBLE)
        }
    }

    override fun onRefreshTokenFailed(backendName: BackendName?) {
        CrashlyticsHelper.log("${TAG}: onResfreshTokenFailed()")
    }

    override fun onCacheCleared() {
        CrashlyticsHelper.log("${TAG}: onCacheCleared()")
    }

    override fun onLoginCancelled(backendName: BackendName?) {
        CrashlyticsHelper.log("${TAG}: onLoginCancelled()")
    }

    override fun onLogoutSuccessful(backendName: BackendName?) {
        CrashlyticsHelper.log("${TAG}: onLogoutSuccessful() from " + backendName)

        // A logout from a single backend clears view-model state and leaves the screen, whatever
        // fromLogoutButton holds.
        viewModel.handleLogOut()
        activity?.onBackPressed()
    }

    override fun onLogoutAllSuccessful() {
        CrashlyticsHelper.log("${TAG}: onLogoutAllSuccessful()")

        lifecycleScope.launch {
            // Logout is handled only when both email and member id are non-empty; if either is
            // empty the whole block is skipped, including the visibility change and the reset of
            // fromLogoutButton.
            val email = viewModel.userEmail
            val id = viewModel.memberId

            // Only handle the logout when a member was known
            if (email.isNotEmpty() && id.isNotEmpty()) {
                viewModel.handleLogOut()

                // The UI changes and the SDK restart run explicitly on the main dispatcher.
                withContext(Dispatchers.Main) {
                    updateLogoutVisibility(View.GONE)
                    if (fromLogoutButton) {
                        fromLogoutButton = false
                        // Stopping and then starting mounts a fresh SDK session for a new login;
                        // the flag is cleared here and set again by shouldLaunchPresenceSDK.
                        hasLaunchedPresence = false
                        viewModel.sdk.stop()
                        shouldLaunchPresenceSDK(true)
                    } else {
                        activity?.onBackPressed()
                    }
                }
            }
        }
    }

    override fun onMemberUpdated(backendName: BackendName?, member: MemberInfo?) {
        CrashlyticsHelper.log("${TAG}: onMemberUpdated()")

        // Member updates share the same path as onMemberInfoLoaded.
        onUserUpdated(member)
    }

    override fun onTokenRefreshed(backendName: BackendName?, accessToken: String?) {
        CrashlyticsHelper.log("${TAG}: onTokenRefreshed()")

        if (accessToken != null) {
            onAccessTokenDidUpdate(accessToken)
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id and matches neither branch.
        when (v?.id) {
            R.id.presence_back_imageview -> activity?.onBackPressed()
            R.id.presence_logout_button -> {
                CrashlyticsHelper.log("${TAG}: onClick() logout clicked")

                // Set before logOut so the flag is already in place when the logout callbacks
                // arrive.
                fromLogoutButton = true
                viewModel.sdk.logOut()
            }
        }
    }

    override fun onMemberInfoLoaded(member: MemberInfo?, accessToken: String?) {
        CrashlyticsHelper.log("${TAG}: onMemberInfoLoaded()")
        onUserUpdated(member)

        if (accessToken != null) {
            onAccessTokenDidUpdate(accessToken)
        }
    }

    /**
     * Posts to the main dispatcher so callbacks can call it from any thread; this class passes
     * only View.VISIBLE or View.GONE.
     */
    fun updateLogoutVisibility(visibility: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            logoutButton?.visibility = visibility
        }
    }

    /**
     * A null member is ignored; a non-null one is converted with TMMember.from and passed to
     * handleLogin.
     */
    private fun onUserUpdated(member: MemberInfo?) {
        if (member != null) {
            memberInfoDidLoad = true
            viewModel.handleLogin(TMMember.from(member))
        }
    }

    /**
     * Single route for tokens from the login, refresh and member-info callbacks.
     */
    private fun onAccessTokenDidUpdate(accessToken: String) {
        viewModel.onAccessTokenDidUpdate(accessToken)
    }
}
