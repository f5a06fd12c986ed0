/*
 * Hosts an app shell with up to five bottom navigation tabs whose content comes from a shared
 * ContentViewModel. onCreate wires the back handler, the view model's screen and navigation
 * managers, an offline snackbar and the tab listener, then calls the overridable
 * initializeCyneTorSdk hook; completeInitialize later registers the push token and selects the
 * first tab. Tab selection goes through the view model's bottom nav manager, and onMenuSelected
 * shows that tab's frame and fetches its screen. Parse results come back through
 * onComponentsParsed or onEmptyState, which start a ContentCoordinator on the tab's start
 * destination. Connectivity checks and inbox refreshes report back through listener callbacks that
 * toggle the offline snackbar and the inbox state.
 */
package com.cynetor.arena_android

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.localytics.android.InboxCampaign
import com.localytics.android.InboxRefreshListener
import com.localytics.android.Localytics
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.coordinators.ContentCoordinator
import com.cynetor.dynamicontent.managers.ScreenManagerListener
import com.cynetor.dynamicontent.navigation.BottomNavManagerListener
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import com.cynetor.dynamicontent.utils.ConnectivityListener
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import com.cynetor.dynamicontent.utils.SnackbarUtil
import java.util.Locale

/**
 * Log tag shared by the initialization, FCM and inbox log calls.
 */
private const val TAG = "MainActivity.TAGS"

/**
 * Subclasses supply the view model factory and may override the SDK, deeplink and intent hooks;
 * the activity itself is the listener for tab clicks, screen parsing, navigation, inbox refreshes
 * and connectivity results.
 */
abstract class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener, ScreenManagerListener, BottomNavManagerListener, InboxRefreshListener, ConnectivityListener {

    /**
     * Replaced on each offline notice, so a later dismiss targets the most recently shown
     * snackbar.
     */
    private var snackbar: Snackbar? = null

    /**
     * Built on first use from destinationList, which needs the layout, so it must not be read
     * before setContentView.
     */
    protected val startDestinations: Map<Int, Int> by lazy {
        initializeStartDestinations()
    }

    /**
     * Set to the start destination view of the tab whose components were last parsed, and cleared
     * on an empty state.
     */
    protected var currentFrag: View? = null
    /**
     * Survives recreation through onSaveInstanceState and is reset whenever a new intent arrives.
     */
    protected var didUseIntent: Boolean = false
    /**
     * Three states: false until the first parse, true after it, and null once
     * setUpContentCoordinator has started the initial screen, after which it never changes again.
     */
    private var initialComponentsParsed: Boolean? = false
    private var setInitialCurrentFrag: Boolean = false
    protected var currentTabIndex: Int = 0
    private lateinit var view: View
    /**
     * Read lazily by contentViewModel, so the subclass must have it ready by the time onCreate
     * sets up the view model.
     */
    abstract val factory: ContentViewModelFactory

    protected val contentViewModel: ContentViewModel by lazy {
        // Scoped to this activity, so the same instance is returned across configuration changes.
        ViewModelProvider(this, factory)[ContentViewModel::class.java]
    }

    private val screenNames : Array<String> by lazy {
        // Lowercased with the default locale; the position of each name is the tab index used for
        // fetching and logging.
        resources.getStringArray(R.array.screen_name_list).map { it.toLowerCase(Locale.getDefault()) }.toTypedArray()
    }

    /**
     * Menu item id to fragment id for each tab that has a screen name. Menu items of tabs without a screen name are hidden.
     */
    protected val destinationList: List<Pair<Int, Int>> by lazy {
        // Tab i is shown only when a screen name exists at index i, so with 3 names the first
        // three pairs are kept and the fourth and fifth menu items are hidden.
        val (shown, hidden) = listOf(
            R.id.navigation_first to R.id.fragment_one,
            R.id.navigation_second to R.id.fragment_two,
            R.id.navigation_third to R.id.fragment_three,
            R.id.navigation_fourth to R.id.fragment_four,
            R.id.navigation_fifth to R.id.fragment_five
        ).withIndex().partition { it.index <= screenNames.size - 1 }

        hidden.forEach {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(it.value.first).isVisible = false
        }

        shown.map { it.value }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before any findViewById and before the lazy tab properties that look up the
        // bottom navigation view.
        setContentView(R.layout.activity_main)

        // Tied to this activity's lifecycle, so the callback is removed automatically when it is
        // destroyed.
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }

        view = findViewById(R.id.fragment_one)

        // Restored only on recreation; a fresh start keeps the default false.
        savedInstanceState?.let { bundle ->
            didUseIntent = bundle.getBoolean("didUseIntent")
        }

        CrashlyticsHelper.log("MainActivity: onCreate()")

        Localytics.autoIntegrate(this.application)

        // Reading contentViewModel here first resolves startDestinations and hides unused tabs,
        // which is why it follows setContentView.
        setUpContentViewModel()
        setSnackbar()

        /**
         * Set up the bottom nav selection listener.
         */
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).setOnNavigationItemSelectedListener(this)

        // Passes this activity as the listener, so the result arrives in onCheckedConnectivity.
        contentViewModel.connectivity.checkIsConnected(this)

        val variant = SharedPreferencesHelper().getSelectedPageVariantDataName(this)

        // An empty string stands in when no variant name has been stored.
        initializeCyneTorSdk(variant ?: "")
    }

    protected open fun initializeCyneTorSdk(variantDataName: String) {
        // The base implementation only records that the SDK is not initialized; overrides do the
        // real setup.
        CrashlyticsHelper.keyVnSdkInitialized(false)
    }

    protected open fun checkForDeeplink(view: View, intent: Intent?) {
        CrashlyticsHelper.log("checkForDeeplink()")
    }

    private fun canSetUpContentCoordinator(): Boolean {
        // True only after the first parse and before any tab has become current.
        return (initialComponentsParsed != null && initialComponentsParsed == true)
                && contentViewModel.currentMenuId == null
    }

    private fun setSnackbar() {
        snackbar =
            getOfflineSnackbar(
                findViewById(R.id.fragment_main_coordinator_layout),
                getString(R.string.no_internet),
                getString(android.R.string.ok),
                ContextCompat.getColor(this, R.color.dcColorPrimary)
            )
    }

    private fun setUpContentCoordinator() {
        val splashFrag: View? = findViewById<View>(R.id.activity_main_container)
        val current: View? = findViewById<View>(R.id.fragment_one)

        // Set before the visibility check, so canSetUpContentCoordinator returns false on later
        // resumes even when the splash was not visible.
        contentViewModel.currentMenuId = R.id.navigation_first

        if (splashFrag != null && current != null && splashFrag.visibility == View.VISIBLE) {
            ContentCoordinator().startInitial(contentViewModel, current, R.id.action_splash_to_first_frag)
            // Null blocks both the flag update in onComponentsParsed and any second run of this
            // method.
            initialComponentsParsed = null
        }
    }

    private fun setUpContentViewModel() {
        with(contentViewModel) {
            screenManager.initializeScreenNames(screenNames)
            screenManager.addComponentParseListener(this@MainActivity)
            this.setupNavManager(this@MainActivity, R.navigation.app_navigation, startDestinations)
        }
    }

    private fun getOfflineSnackbar(view: View, message: String, dismissLabelText: String, dismissLabelTextColor: Int?): Snackbar {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)

        snackbar.setAction(
            dismissLabelText,
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Dismisses the very snackbar this action belongs to.
                    snackbar.dismiss()
                }
            }
        )

        // A null color leaves the default action text color.
        dismissLabelTextColor?.let {
            snackbar.setActionTextColor(dismissLabelTextColor)
        }

        return snackbar
    }

    override fun onResume() {
        super.onResume()

        // Rechecked on every resume so the offline snackbar reflects connectivity changes while
        // paused.
        contentViewModel.connectivity.checkIsConnected(this)

        if (canSetUpContentCoordinator()) {
            setUpContentCoordinator()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        CrashlyticsHelper.log("MainActivity: onNewIntent()")

        // Later reads of intent, such as in onComponentsParsed, then see the new intent rather
        // than the launch one.
        setIntent(intent)
        // Marks the new intent as not yet used.
        didUseIntent = false

        Localytics.handlePushNotificationOpened(intent)

        handleIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with the restore in onCreate.
        outState.putBoolean("didUseIntent", didUseIntent)
    }

    private fun handleBackPress(){
        CrashlyticsHelper.log("MainActivity: onBackPressed()")

        // Runs immediately when already on the main thread.
        runOnUiThread {
            // Null when there is no nav manager, in which case no deeplink bookkeeping happens.
            val handledOnBackPressed = contentViewModel.bottomNavManager?.handleOnBackPressed()
            val optionalMenuId = contentViewModel.currentMenuId

            optionalMenuId?.let { menuId ->
                handledOnBackPressed.let { handledOnBackPressed ->
                    if (handledOnBackPressed == null) return@let

                    val deeplinkManager = this@MainActivity.contentViewModel.deeplinkManager

                    // When the back press was passed to the nav manager and the current tab has a
                    // deeplink, one entry is dropped from that tab's deeplink list.
                    if (deeplinkManager.hasDeeplinkForMenuId(menuId)) {
                        deeplinkManager.decrementLatestList(menuId)
                    }
                }
            }
        }

        /**
         * Refresh all inbox campaigns so the unread state stays current.
         */
        Localytics.refreshAllInboxCampaigns(this)
    }

    /**
     * For subclasses to call once SDK setup succeeds: marks it initialized, registers for push,
     * then leaves the splash by selecting the first tab.
     */
    protected fun completeInitialize() {
        Log.i(TAG, "VN initialization succeeded.")
        CrashlyticsHelper.keyVnSdkInitialized(true)

        registerFCM()

        hideSplashScreen()
    }

    private fun hideSplashScreen() {
        // Set before the tab selection below so the content it triggers sees an initialized
        // configuration.
        contentViewModel.contentConfiguration.vnInitialized = true

        // Setting the selected item programmatically goes through onNavigationItemSelected, which
        // asks the nav manager to switch tabs.
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_first
    }

    private fun completeInitializeAfterFailure(err: Throwable) {
        Log.e(TAG, "VN Initializatin failed.", err)
        hideSplashScreen()
    }

    private fun registerFCM() {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                // On failure the FCM key is recorded as false and no push id is set.
                if (!task.isSuccessful) {
                    Log.w(TAG, "getInstanceId failed", task.exception)
                    CrashlyticsHelper.keyFcmRegistered(false)
                    return
                }

                // Get new Instance ID token
                val token = task.result?.token

                CrashlyticsHelper.keyFcmRegistered(true)

                // The token can be null if the task produced no result.
                Localytics.setPushRegistrationId(token)
            }
        })
    }

    /**
     * Overrides must call super so the log entry is always written.
     */
    @CallSuper protected open fun handleIntent(intent: Intent?) {
        CrashlyticsHelper.log("handleIntent(intent: Intent?)")
    }

    private fun showOfflineSnackbar() {
        // A fresh snackbar is shown each time the device is found offline.
        snackbar = SnackbarUtil().showIndefiniteSnackbar(
            findViewById(R.id.fragment_main_coordinator_layout),
            getString(R.string.no_internet),
            getString(android.R.string.ok),
            ContextCompat.getColor(this, R.color.dcColorPrimary)
        )
    }

    /**
     * Handling click events for BottomBar selection
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Always returns true so the tapped item shows as selected, even when no nav manager
        // exists.
        contentViewModel.bottomNavManager?.switchTab(item.itemId)
        return true
    }

    private fun getCurrentStartDestination(): Int? {
        // Resource ids are positive, so the -1 fallback yields null when no tab is current.
        return startDestinations[contentViewModel.currentMenuId ?: -1]
    }

    override fun onComponentsParsed(header: ContentHeader?, sectionList: ArrayList<*>?) {
        CrashlyticsHelper.log("MainActivity: onComponentsParsed()")

        // Moves false to true on the first parse; true and null stay as they are.
        initialComponentsParsed?.let {
            if (it.not()) initialComponentsParsed = true
        }

        with(contentViewModel) {
            cacheIsEmpty = false
            this.header = header
            // The cast does not check element types; a list of another type fails only when its
            // items are read as sections.
            @Suppress("UNCHECKED_CAST")
            this.sectionList = sectionList as ArrayList<ContentItemSection>?
        }

        val optionalViewId = getCurrentStartDestination()

        var view: View? = null

        if (optionalViewId != null) {
            view = optionalViewId.let {
                findViewById<View>(it)
            }
        }

        // If the current tab has no mapped destination or its view is not found, nothing is
        // started and the bottom nav is not shown.
        if (view != null && optionalViewId != null) {
            currentFrag = view

            if (!setInitialCurrentFrag) setInitialCurrentFrag = true

            val screenManager = contentViewModel.screenManager

            // The first screen goes through the splash transition and checks deeplinks only when
            // one is pending; later screens always check.
            if (!screenManager.hasShownInitialScreen) {
                with(ContentCoordinator()) {
                    startInitial(contentViewModel, view, R.id.action_splash_to_first_frag)

                    val deeplinkManager = contentViewModel.deeplinkManager

                    if (deeplinkManager.hasPendingDeeplink) {
                        checkForDeeplink(view, intent)
                    }
                }
            } else {
                ContentCoordinator().start(contentViewModel, view)

                checkForDeeplink(view, intent)
            }

            // The bottom nav appears only once some tab has content to show.
            findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility = View.VISIBLE

            handleIntent(intent)

            Localytics.refreshInboxCampaigns(this)
        }
    }

    override fun onStandaloneComponentParsed(standaloneRoute: String) {
        CrashlyticsHelper.log("onStandaloneComponentParsed(standaloneRoute: $standaloneRoute)")
    }

    override fun onEmptyState() {
        contentViewModel.cacheIsEmpty = true
        // The tab shows its empty state only when no earlier tab's content is left in the model.
        contentViewModel.header = null
        contentViewModel.sectionList = null

        // Throws when no tab is current or the current menu id has no start destination.
        val viewId = getCurrentStartDestination() ?: throw RuntimeException("viewId is not mapped to any xml fragment. Check your tab setup and your updatePage function in MainActivity.")

        with(findViewById<View>(viewId)) {
            // Cleared even when the view lookup below finds nothing.
            currentFrag = null

            // The lookup result can be null, in which case no empty screen is started.
            this?.let {
                ContentCoordinator().startEmpty(contentViewModel, this)
            }
        }
    }

    override fun onMenuSelected(menuId: Int) {
        //Assign the screen to a tab index
        currentTabIndex = destinationList.indexOfFirst { menuId == it.first }
        //Set the current menu id
        contentViewModel.currentMenuId = menuId

        val framesAndProgressBars = listOf(
            findViewById<FrameLayout>(R.id.fragment_one_frame) to findViewById<ProgressBar>(R.id.fragment_one_progress_bar),
            findViewById<FrameLayout>(R.id.fragment_two_frame) to findViewById<ProgressBar>(R.id.fragment_two_progress_bar),
            findViewById<FrameLayout>(R.id.fragment_three_frame) to findViewById<ProgressBar>(R.id.fragment_three_progress_bar),
            findViewById<FrameLayout>(R.id.fragment_four_frame) to findViewById<ProgressBar>(R.id.fragment_four_progress_bar),
            findViewById<FrameLayout>(R.id.fragment_five_frame) to findViewById<ProgressBar>(R.id.fragment_five_progress_bar)
        )

        //Set the visibility of each tabs based on the selected tab
        framesAndProgressBars.forEach {
            // INVISIBLE rather than GONE keeps each frame's layout space while only the selected
            // tab is visible.
            it.first.visibility = View.INVISIBLE
            it.second.visibility = View.INVISIBLE
        }

        val (frame, progressBar) = framesAndProgressBars[currentTabIndex]

        frame.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE

        with(contentViewModel) {
            // The selected tab's progress bar is given to the screen manager before the fetch
            // starts.
            screenManager.progressBar = progressBar
            // The tab index doubles as the screen name index, since shown tabs match screen names
            // by position.
            fetchScreen(this@MainActivity, currentTabIndex)
        }

        // Always in range because only tabs with a screen name can be selected.
        CrashlyticsHelper.keyLatestTabSelected(currentTabIndex, screenNames[currentTabIndex])
    }

    override fun onShouldFinish() {
        // Lets the managers close the activity, for example when back navigation has nothing left.
        finish()
    }

    override fun localyticsRefreshedInboxCampaigns(campaigns: List<InboxCampaign>?) {
        Log.v(TAG, "Refreshed inbox campaigns")

        // A null campaign list counts as having no unread campaigns.
        val hasUnreadCampaigns = campaigns?.any {
            !it.isRead
        } ?: false

        contentViewModel.updateInbox(hasUnreadCampaigns)
    }

    override fun onCheckedConnectivity(isOnline: Boolean) {
        if (isOnline.not()) {
            showOfflineSnackbar()
        } else {
            snackbar?.dismiss()
        }
    }

    /**
     * Returns a `Map<Int,Int>`, in which
     * 1. Each key is the int id of the menu item
     * 2. Each value is the id of the start destination fragment for that menu item.
     */
    private fun initializeStartDestinations(): Map<Int, Int> {
        val map = mutableMapOf<Int, Int>()
        // Keeps destinationList order, so navigation_first maps to fragment_one, and so on for
        // each shown tab.
        destinationList.forEach { map[it.first] = it.second }
        return map
    }
}
