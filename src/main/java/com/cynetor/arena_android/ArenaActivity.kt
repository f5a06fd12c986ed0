/*
 * Connects Ticketmaster Presence sign-in, ticket navigation and the CyneTor web SDK to the shared
 * main activity. On creation it registers a page-variant callback. When a variant is chosen, that
 * callback initialises the web SDK with the variant's organisation, instance and key asset. It
 * then looks up any signed-in host or team member and passes the member to the web SDK and to
 * analytics. Deep links, standalone tab routes, analytics and both view-model factories all share
 * one lazily built ArenaActionHandler.
 */
package com.cynetor.arena_android

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.UserInfoManager
import com.cynetor.arena_android.helpers.ArenaActionHandler
import com.cynetor.arena_android.helpers.CyneTorOrgMapper
import com.cynetor.arena_android.helpers.CyneTorOrgMapperType
import com.cynetor.arenatm.TMMember
import com.cynetor.arenatm.TMViewModel
import com.cynetor.arenatm.TMViewModelFactory
import com.cynetor.arenatm.interfaces.TMRouteDelegate
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.vnwebsdk.CyneTorWeb
import com.cynetor.vnwebsdk.models.User

private const val TAG = "ArenaActivity"

class ArenaActivity : MainActivity(), TMRouteDelegate {

    /**
     * Built on first access with the activity given twice plus the deep-link scheme string. The
     * same instance is later used to route deep links, tag analytics users and configure web SDK
     * analytics.
     */
    private val actionHandler: ArenaActionHandler by lazy { ArenaActionHandler(this, this, getString(R.string.dyc_deeplink_scheme)) }

    override val factory by lazy { ContentViewModelFactory(this, actionHandler = actionHandler) }
    /**
     * Scoped to this activity through ViewModelProvider, so the same TMViewModel is returned
     * across configuration changes instead of being rebuilt by the factory.
     */
    private val tmViewModel by lazy {
        ViewModelProvider(
            this,
            TMViewModelFactory(this, actionHandler)
        ).get(
            TMViewModel::class.java
        )
    }

    private val orgMapper by lazy { CyneTorOrgMapper(this.resources) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The CyneTor web SDK is initialised only once a page variant is chosen, because its
        // organisation and instance depend on that variant.
        contentViewModel.setOnPageVariantSelectedCallback { variantDataName ->
            onPageVariantSelected(
                variantDataName
            )
        }
        contentViewModel.screenManager.headerImageDrawable = ContextCompat.getDrawable(this, R.drawable.title_bar_logo)
        // The member lookup also runs again from onPageVariantSelected, so it happens both here
        // and after the web SDK has been initialised for a variant.
        setUserIfSignedIn()
    }

    override fun onResume() {
        super.onResume()
        // Analytics are handed to the ticketing view model on every resume, not only once at
        // creation.
        tmViewModel.setAnalytics(actionHandler)
    }

    private fun setUserIfSignedIn() {
        // Host and team checks are independent. A user signed into both triggers two lookups and
        // two handleLogin calls.
        val presenceSDK = PresenceSDK.getPresenceSDK(this)
        checkHost(presenceSDK)
        checkTeam(presenceSDK)
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        // If no fragment is current, deep-link handling is skipped entirely.
        currentFrag?.let { checkForDeeplink(it, intent) }
    }

    override fun checkForDeeplink(view: View, intent: Intent?) {
        super.checkForDeeplink(view, intent)

        if (intent == null) {
            CrashlyticsHelper.log("Intent is null.")
            return
        }

        // didUseIntent is set before routing, so an intent that is delivered again is not routed a
        // second time. A VIEW intent whose URI string contains the configured scheme text is
        // routed. Any other URI, such as a plain web link without that text, is ignored.
        if (intent.action == Intent.ACTION_VIEW && !didUseIntent) {
            val data = intent.data
            if (data != null) {
                val appLinkAction = data.toString()
                if (appLinkAction.contains(getString(R.string.dyc_deeplink_scheme))) {
                    didUseIntent = true
                    actionHandler.onRouteSelected(appLinkAction)
                }
            }
        }
    }

    override fun onStandaloneComponentParsed(standaloneRoute: String) {
        super.onStandaloneComponentParsed(standaloneRoute)
        // A substring test, so both http and https routes, or any route containing "http"
        // anywhere, open as web tabs. Everything else is routed natively.
        if (standaloneRoute.contains("http")) handleStandaloneWebTab(standaloneRoute)
        else handleStandaloneNativeTab(standaloneRoute)
    }

    private fun handleStandaloneNativeTab(route: String) {
        actionHandler.handleRoute(route, true)
    }

    private fun handleStandaloneWebTab(route: String) {
        val screenNames = resources.getStringArray(R.array.screen_name_list)
        // The screen name is chosen by tab position. For example, with four names, currentTabIndex
        // 4 only logs and no webview is started.
        if (screenNames.indices.contains(currentTabIndex)) {
            val screenName = screenNames[currentTabIndex]
            RouteableCoordinator().startWebview(contentViewModel, currentView, screenName, route, false)
        } else {
            Log.d(TAG, "Screen name list only has ${screenNames.size} entries and attempted to get index $currentTabIndex")
        }
    }

    override fun initializeCyneTorSdk(variantDataName: String) {
        super.initializeCyneTorSdk(variantDataName)

        val orgId = orgMapper.value(variantDataName, CyneTorOrgMapperType.ORDERNEXT_ORGANIZATION)
        val instanceId = orgMapper.value(variantDataName, CyneTorOrgMapperType.ORDERNEXT_INSTANCE)

        // The mapped name gets the extension appended, so a mapped value of "x" becomes the asset
        // name "x.pem".
        val pemName = orgMapper.value(variantDataName, CyneTorOrgMapperType.PEM_NAME) + ".pem"

        CyneTorWeb.initialize(orgId, instanceId)
        CyneTorWeb.configureAnalytics(actionHandler)
        CyneTorWeb.setPrivateKeyAssetName(pemName)

        // Called after all three web SDK calls, once organisation, analytics and key asset are
        // set.
        completeInitialize()
    }

    override fun toTickets(isStandalone: Boolean) {
        // The current menu is pushed onto the back stack before navigating, so back returns to it
        // from the tickets screen.
        incrementBackStack()
        tmViewModel.toTickets(currentView, isStandalone)
    }

    /**
     * Resolves the current menu id to its start-destination view id. A null menu id is looked up
     * as -1, and a missing destination falls back to id -1.
     */
    private val currentView: View
        get() = findViewById(startDestinations[contentViewModel.currentMenuId ?: -1] ?: -1)

    //ticketing
    private fun incrementBackStack() {
        contentViewModel.addCurrentMenuIdToBackstack()
    }

    private fun checkHost(presenceSDK: PresenceSDK) {
        if (presenceSDK.hasUserSignedIntoHost()) {
            presenceSDK.getMemberInfo(
                TMLoginApi.BackendName.HOST,
                object : PresenceSDK.MemberInfoCompletionCallback {
                    // The member-info result arrives through this callback and goes to the same
                    // handler used for the team lookup.
                    override fun onMemberInfoLoaded(memberInfo: UserInfoManager.MemberInfo?, errorString: String?) {
                        this@ArenaActivity.handleLogin(memberInfo, errorString)
                    }
                })
        }
    }

    private fun checkTeam(presenceSDK: PresenceSDK) {
        if (presenceSDK.hasUserSignedIntoTeam()) {
            presenceSDK.getMemberInfo(
                TMLoginApi.BackendName.ARCHTICS,
                object : PresenceSDK.MemberInfoCompletionCallback {
                    override fun onMemberInfoLoaded(memberInfo: UserInfoManager.MemberInfo?, errorString: String?) {
                        this@ArenaActivity.handleLogin(memberInfo, errorString)
                    }
                })
        }
    }

    private fun handleLogin(memberInfo: UserInfoManager.MemberInfo?, errorString: String?) {
        // A failed lookup that returns an error message is logged; a member found is handed to
        // the web SDK and analytics.
        if (memberInfo == null && errorString != null) {
            Log.d(TAG, "Error signing into Ticketmaster.\r\n\tError: $errorString")
        }
        // When both memberInfo and errorString are null, nothing is logged and no user is set.
        memberInfo?.let { setVNUser(it); actionHandler.tagAnalyticsUser(it.toMember()) }
    }

    //VN.SDK Integration
    private fun onPageVariantSelected(variantDataName: String) {
        initializeCyneTorSdk(variantDataName)
        setUserIfSignedIn()
    }

    private fun setVNUser(member: UserInfoManager.MemberInfo) {
        CyneTorWeb.setUser(
            User(
                member.memberId,
                member.email,
                member.firstName,
                member.lastName,
                provider = getString(R.string.ticketing_provider)
            )
        )
    }

    /**
     * Copies only id, names and email into the ticketing module's member type used for analytics
     * tagging.
     */
    private fun UserInfoManager.MemberInfo.toMember(): TMMember =
        TMMember(
            memberId = memberId,
            firstName = firstName,
            lastName = lastName,
            email = email
        )
}
