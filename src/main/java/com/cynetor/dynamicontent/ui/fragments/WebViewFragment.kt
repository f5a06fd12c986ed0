/*
 * Shows one URL in a WebView with an optional header, a back icon and history buttons, and routes
 * the page's location requests through Android's runtime permission flow. The URL and title come
 * from the arguments or, when absent, from the web map the shared ContentViewModel holds for the
 * current menu id. onViewCreated attaches VNWebViewClient and the chrome client unless the web
 * manager flags the URL, then loads it. The client's page-ready call returns through
 * webViewInterface to retint the history buttons. A location prompt stores its origin and
 * callback, which onRequestPermissionsResult later answers.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.VNWebClientInterface
import com.cynetor.dynamicontent.VNWebViewClient
import com.cynetor.dynamicontent.databinding.FragmentWebViewBinding
import com.cynetor.dynamicontent.interfaces.KEY_PAGE_TYPE
import com.cynetor.dynamicontent.interfaces.KEY_PAGE_VIEW
import com.cynetor.dynamicontent.interfaces.KEY_SCREEN_NAME
import com.cynetor.dynamicontent.interfaces.VALUE_WEB
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.dynamicontent.utils.composeEmail
import com.cynetor.dynamicontent.utils.dialPhoneNumber
import java.util.Locale

private const val ARG_SHOW_BACK_BUTTON = "shouldShowBackButton"
private const val TAG = "WebViewFragment"

open class WebViewFragment : Fragment() {
    /**
     * Origin and callback of the pending WebView location prompt, kept while the system permission
     * request runs and answered in onRequestPermissionsResult.
     */
    private var locationRequestCallback: GeolocationPermissions.Callback? = null
    private var locationRequestOrigin: String? = null
    /**
     * The dialog last shown for a location prompt, cancelled in onDestroy.
     */
    private var locationRequestPermissionDialog: DialogInterface? = null

    @Deprecated("This dependency will be removed in a future refactor")
    protected open val contentViewModel: ContentViewModel by activityViewModels()

    /**
     * Callback target for VNWebViewClient; mail and phone links are passed to the composeEmail and
     * dialPhoneNumber helpers with the host activity.
     */
    private val webViewInterface = object : VNWebClientInterface {
        override fun onPageContentReady() {
            Log.d(
                "WEBCHECK",
                "onPageContentReady\r\n" +
                        "Can Go Back: ${webView.canGoBack()}\n" +
                        "Can Go Forward: ${webView.canGoForward()}\n" +
                        "-------------\n"
            )

            onPageFinishedWebClient()
        }

        override fun onMailLinkClicked(address: String) {
            composeEmail(requireActivity(), address)
        }

        override fun onPhoneLinkClicked(phoneNumber: String) {
            dialPhoneNumber(requireActivity(), phoneNumber)
        }
    }
    /**
     * Inflated once per fragment instance and reused if the view is created again.
     */
    private val binding: FragmentWebViewBinding by lazy {
        FragmentWebViewBinding.inflate(layoutInflater)
    }
    /**
     * Declared after webViewInterface because properties initialize in declaration order, so the
     * interface already exists when it is passed here.
     */
    private val webViewClient = VNWebViewClient(webViewInterface)

    /**
     * Lets onResume skip hiding the progress bar on the first resume, so the initial load shows
     * it.
     */
    private var firstLoad: Boolean = true

    /**
     * Uses the title argument; with no title, as from newInstance without one, it falls back to
     * the first key of the current menu's web map.
     */
    private val title: String by lazy {
        arguments?.getString(TITLE_KEY) ?: webMapToPair().first
    }
    /**
     * An empty URL argument is kept as it is and skips the web map; only a missing one falls back
     * to the map's first value.
     */
    private val url: String by lazy {
        arguments?.getString(URL_KEY) ?: webMapToPair().second
    }

    private val webChromeClient = object : WebChromeClient() {

        // Does nothing when the fragment has no activity. Choosing Deny in either dialog leaves
        // the callback unanswered.
        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {

            activity?.let { context ->
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    locationRequestOrigin = origin
                    locationRequestCallback = callback

                    // When a rationale is due, the system request waits until the user taps Allow
                    // in the dialog.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        createPermissionRequestDialogBuilder(context, origin).setPositiveButton(
                            R.string.location_request_allow
                        ) { _, _ ->
                            requestPermissions(
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                LOCATION_PERMISSION_REQUEST_CODE
                            )
                        }.create().apply {
                            show()
                            locationRequestPermissionDialog = this
                        }
                    } else {
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            LOCATION_PERMISSION_REQUEST_CODE
                        )
                    }
                } else {
                    // Permission is already held, but the page still needs the user's consent;
                    // Allow grants the origin with retain set to true.
                    createPermissionRequestDialogBuilder(
                        context, origin
                    ).setPositiveButton(R.string.location_request_allow) { _, _ ->
                        callback.invoke(
                            origin, true, true
                        )
                    }.create().apply {
                        show()
                        locationRequestPermissionDialog = this
                    }
                }
            }
        }
    }

    private val webView: WebView
        get() = binding.webView

    private val progressBar: ProgressBar
        get() = binding.webViewProgressBar

    /**
     * True when the key is missing; newInstance always writes it, defaulting to false, while
     * getBundle defaults it to true.
     */
    private val shouldShowAppBar: Boolean
        get() = if (arguments?.containsKey(SHOW_APP_BAR_KEY) == true) {
            arguments?.getBoolean(SHOW_APP_BAR_KEY) ?: true
        } else {
            true
        }

    /**
     * getBundle does not write this key, so fragments built from its bundles show the back icon.
     */
    private val shouldShowBackButton: Boolean
        get() = if (arguments?.containsKey(ARG_SHOW_BACK_BUTTON) == true) {
            arguments?.getBoolean(ARG_SHOW_BACK_BUTTON) ?: true
        } else {
            true
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        logMessage("WebViewFragment: onCreateView()")
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logMessage("WebViewFragment: onViewCreated()")
        setUpAppBar()

        if (url.isNotEmpty()) {
            // For a flagged URL the history buttons and progress bar are hidden and neither client
            // is attached; the URL is still loaded below.
            val isWebOnlyFunction = contentViewModel.webManager.checkUrlForTrick(url)

            if (isWebOnlyFunction) {
                binding.webViewNavButtonsContainer.visibility = View.GONE
                progressBar.visibility = View.GONE
            } else {
                webView.webViewClient = webViewClient
                webView.webChromeClient = webChromeClient
            }
        }

        setNavigationIconClickListeners()

        if (url.isNotEmpty()) {
            // JavaScript, DOM storage, a wide viewport in overview mode and third-party cookies
            // are enabled before the load.
            binding.webView.run {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            }
            // Image URLs get pinch zoom without the on-screen zoom buttons.
            if (urlIsImageResource(url)) {
                logMessage("WebViewFragment: onCreateView() url is an image resource")
                webView.settings.builtInZoomControls = true
                webView.settings.displayZoomControls = false
            }
            // A failing load is only logged; the progress bar is left as it was.
            try {
                webView.loadUrl(url)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load URL")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        logMessage("WebViewFragment: onAttach()")

    }

    override fun onDetach() {
        super.onDetach()

        logMessage("WebViewFragment: onDetach()")

    }

    override fun onResume() {
        logMessage("WebViewFragment: onResume()")
        // Sends a page view event on every resume, including returns to this fragment.
        trackScreenView()

        if (!firstLoad) {
            if (progressBar.isShown) {
                progressBar.visibility = View.GONE
            }
        } else {
            firstLoad = false
        }

        super.onResume()
    }

    private fun setUpAppBar() {
        /* Set the visibility of the app bar */
        binding.webViewHeaderContainer.visibility =
            if (shouldShowAppBar) View.VISIBLE else View.GONE

        // An empty title leaves the title view as laid out.
        if (title.isNotEmpty()) {
            binding.webViewTitleTextView.text = title.uppercase(Locale.getDefault())
        }

        val primaryColor =
            resources.getColor(R.color.dcColorOnPrimary)

        // SRC_IN replaces the arrow's own colours with the on-primary colour.
        binding.webViewHeaderBackImageView.drawable.setColorFilter(
            primaryColor,
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Sets the header back icon's visibility from the arguments and routes clicks of that icon and
     * both history buttons.
     */
    fun setNavigationIconClickListeners() {

        binding.webViewHeaderBackImageView.visibility =
            if (shouldShowBackButton) View.VISIBLE else View.GONE

        binding.webViewHeaderBackImageView.setOnClickListener {
            onBackNavIconClicked()
        }

        binding.webViewBackButton.setOnClickListener {
            onWebViewBackButtonClicked()
        }

        binding.webViewForwardButton.setOnClickListener {
            onWebViewForwardButtonClicked()
        }
    }

    /* Called when the web view client reports that the page content is ready */
    fun onPageFinishedWebClient() {
        logMessage("WebViewFragment: onPageFinishedWebClient()")

        progressBar.visibility = View.GONE

        // Example: on the first page neither direction has history, so both buttons turn grey;
        // after following one link the back button turns primary.
        val backIconColor =
            if (webView.canGoBack()) {
                R.color.dcColorPrimary
            } else {
                android.R.color.darker_gray
            }

        val forwardIconColor =
            if (webView.canGoForward()) {
                R.color.dcColorPrimary
            } else {
                android.R.color.darker_gray
            }

        // Each button's drawable is tinted in place and kept as its icon. The tint is grey when
        // there is no history in that direction.
        val backIcon = ContextCompat.getColor(requireContext(), backIconColor).let { color ->
            binding.webViewBackButton.drawable.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )
            binding.webViewBackButton.drawable
        }

        val forwardIcon =
            ContextCompat.getColor(requireContext(), forwardIconColor).let { color ->
                binding.webViewForwardButton.drawable.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_ATOP
                )
                binding.webViewForwardButton.drawable
            }

        binding.webViewBackButton.setImageDrawable(backIcon)

        binding.webViewForwardButton.setImageDrawable(forwardIcon)

    }

    override fun onPause() {
        super.onPause()

        logMessage("WebViewFragment: onPause()")

        // Hides a still-visible progress bar on leaving, so it is not shown again on return.
        if (progressBar.isShown) {
            progressBar.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels an open location dialog so it does not outlive the fragment.
        locationRequestPermissionDialog?.cancel()
        locationRequestPermissionDialog = null
    }

    private fun onBackNavIconClicked() {
        requireActivity().onBackPressed()
        // Runs after the back press and removes the current menu's web map; a null currentMenuId
        // throws here.
        contentViewModel.webManager.removeWebMapAtMenuId(contentViewModel.currentMenuId!!)
    }

    private fun onWebViewForwardButtonClicked() {
        if (webView.canGoForward()) {
            logMessage("WebViewFragment: onClick() -> forward arrow clicked")
            webView.goForward()
        }
    }

    private fun onWebViewBackButtonClicked() {
        if (webView.canGoBack()) {
            logMessage("WebViewFragment: onClick() <- back arrow clicked")
            webView.goBack()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any granted entry allows the origin, otherwise it is denied without being retained. The
        // safe call skips its arguments when no callback is stored, so the null check on the
        // origin only runs with a stored callback.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                    locationRequestCallback?.invoke(
                        locationRequestOrigin ?: throw IllegalArgumentException(
                            "Required value was null."
                        ), true, true
                    )
                } else {
                    locationRequestCallback?.invoke(
                        locationRequestOrigin ?: throw IllegalArgumentException(
                            "Required value was null."
                        ), false, false
                    )
                }
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    /**
     * Takes the first key as title and the first value as URL, e.g. a map of "Help" to a page URL
     * gives ("Help", that URL). A missing map gives two empty strings, an empty map throws in
     * first(), and a null menu id throws. title and url each call this separately.
     */
    private fun webMapToPair(): Pair<String, String> {
        val webMap =
            contentViewModel.webManager.getWebMapAtMenuId(contentViewModel.currentMenuId!!)

        val title: String = if (webMap != null) {
            webMap.keys.first()
        } else {
            ""
        }

        val url: String = if (webMap != null) {
            webMap.values.first()
        } else {
            ""
        }

        return Pair(title, url)
    }

    /**
     * Matches an extension anywhere in the string, so a URL ending in ".png?size=2" still counts
     * as an image.
     */
    private fun urlIsImageResource(url: String): Boolean {
        return url.contains(".gif") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(
            ".png"
        ) || url.contains(".webp")
    }

    /**
     * Shared base of both location dialogs: the message names the requesting origin and Deny only
     * closes the dialog; callers add the Allow action.
     */
    private fun createPermissionRequestDialogBuilder(
        context: Context,
        name: String
    ): AlertDialog.Builder {
        return AlertDialog.Builder(context).setIcon(android.R.drawable.ic_menu_mylocation)
            .setMessage(getString(R.string.location_request_warning, name))
            .setNegativeButton(R.string.location_request_deny) { _, _ ->
                // Do nothing
            }
    }

    /**
     * Subclasses may override this; by default messages go to CrashlyticsHelper.
     */
    protected open fun logMessage(message: String) {
        CrashlyticsHelper.log(message)
    }

    /**
     * Tracks the current screen to analytics utils.
     */
    private fun trackScreenView() {
        // The URL names the screen; the title is used only when the URL is empty.
        val screenName = if (url.isNotEmpty()) url else title
        val eventData = analyticsMap(screenName)
        contentViewModel.actionHandler.onAnalyticsEvent(KEY_PAGE_VIEW, eventData)
    }

    private fun analyticsMap(screenName: String): Map<String, String> =
        mapOf(
            KEY_SCREEN_NAME to screenName,
            KEY_PAGE_TYPE to VALUE_WEB
        )

    companion object {

        private const val TITLE_KEY = "title"
        private const val URL_KEY = "url"
        private const val SHOW_APP_BAR_KEY = "show_app_bar"

        // Used by both requestPermissions calls and matched in onRequestPermissionsResult.
        private const val LOCATION_PERMISSION_REQUEST_CODE = 34787
        // shouldShowAppBar defaults to false here, unlike getBundle's default of true.
        fun newInstance(
            url: String,
            title: String? = null,
            shouldShowAppBar: Boolean = false
        ): WebViewFragment {
            return WebViewFragment().apply {
                arguments = getBundle(url, title, shouldShowAppBar)
            }
        }

        @Deprecated("Use SafeArgs when available")
        fun getBundle(
            url: String,
            title: String? = null,
            shouldShowAppBar: Boolean = true
        ): Bundle {
            // A null title is stored as null, so the fragment reads its title from the web map
            // instead.
            return bundleOf(
                TITLE_KEY to title, URL_KEY to url, SHOW_APP_BAR_KEY to shouldShowAppBar
            )
        }
    }
}
