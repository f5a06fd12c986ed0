package com.cynetor.dynamicontent.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.coordinators.RouteableCoordinator
import com.cynetor.dynamicontent.databinding.FragmentContentBinding
import com.cynetor.dynamicontent.databinding.LayoutAppBarContentBinding
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.interfaces.KEY_PAGE_TYPE
import com.cynetor.dynamicontent.interfaces.KEY_PAGE_VIEW
import com.cynetor.dynamicontent.interfaces.KEY_SCREEN_NAME
import com.cynetor.dynamicontent.interfaces.VALUE_DYNAMIC
import com.cynetor.dynamicontent.models.DCContentSelectionEvent
import com.cynetor.dynamicontent.types.HeaderTypes
import com.cynetor.dynamicontent.ui.adapters.ContentAdapter
import com.cynetor.dynamicontent.ui.adapters.ContentAdapterListener
import com.cynetor.dynamicontent.ui.adapters.FeaturedItemAdapter
import com.cynetor.dynamicontent.ui.adapters.FeaturedItemAdapterListener
import com.cynetor.dynamicontent.ui.content.ContentHeader
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.ContentItemSection
import com.cynetor.dynamicontent.ui.content.ItemSectionView
import com.cynetor.dynamicontent.ui.content.ItemSeparator
import com.cynetor.dynamicontent.utils.CrashlyticsHelper
import com.cynetor.dynamicontent.utils.SharedPreferencesHelper
import com.cynetor.dynamicontent.utils.SnackbarUtil
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log tag for the content fragment.
 */
private const val TAG = "ContentFrag.TAGS"

/**
 * Fragment showing a dynamically configured content page: an app bar, an optional header
 * (item carousel or single hero image) and a list of content sections.
 */
open class ContentFragment : Fragment(),
    View.OnClickListener,
    ContentAdapterListener,
    FeaturedItemAdapterListener,
    AppBarLayout.OnOffsetChangedListener {

    protected lateinit var binding: FragmentContentBinding

    /**
     * The ViewModel shared with the hosting activity
     */
    protected open val viewModel: ContentViewModel by activityViewModels()
    private val activityViewModel: ContentViewModel by activityViewModels()

    private val coordinator = RouteableCoordinator()
    private var currentMenuId: Int? = null
    private var header: ContentHeader? = null
        set(value) {
            field = value
            // Keeps the app bar title in step with the header; clearing the header also clears the
            // title.
            title = value?.title
        }
    private var sectionList: ArrayList<ContentItemSection>? = arrayListOf()
    private var title : String? = null
    private var appBarLayout: AppBarLayout? = null
    private var appBarLayoutIsExpanded = true
    private var titleImageView: ImageView? = null
    protected open val screenName: String? by lazy { viewModel.screenManager.screenName }
    protected open val canChangePageVariant = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        CrashlyticsHelper.log("ContentFragment: onCreateView()")
        binding = FragmentContentBinding.inflate(inflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d(TAG, "onViewCreated()")
        CrashlyticsHelper.log("ContentFragment: onViewCreated()")

        // Hide the progressbar if it is still showing
        if (viewModel.screenManager.progressBar?.isShown == true) {
            viewModel.screenManager.progressBar?.isVisible = false
        }

        // For logging
        Log.d("${TAG}title", title ?: "No Title - Screen name is: ${screenName}")

        // Track every navigation to ContentFragment
        screenName?.let {
            // A page_view event is sent on every view creation when a screen name is available;
            // otherwise the missing name is logged as a non-fatal exception.
            viewModel.actionHandler.onAnalyticsEvent(KEY_PAGE_VIEW, analyticsMap(it))
        } ?: "ScreenManager.screenName is null. May be an issue with the Fragment being created before the fetch is complete, which breaks our lifecycle.".also {
            CrashlyticsHelper.log("ContentFragment onViewCreated() screenManager.screenName is null").logException(Throwable(it))
        }

        // Load data and populate views
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            onLoadContent()
        }

        viewModel.inboxUpdatedLiveData.observe(viewLifecycleOwner) {
            onInboxUpdated(it)
        }
    }

    /**
     * Called when attached to its context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        CrashlyticsHelper.log("ContentFragment: onAttach()")
    }

    /**
     * Called when detached from its context
     */
    override fun onDetach() {
        super.onDetach()

        CrashlyticsHelper.log("ContentFragment: onDetach()")
    }

    override fun onResume() {
        super.onResume()

        CrashlyticsHelper.log("ContentFragment: onResume()")

        // If re-visiting this fragment while it was collapsed, collapse the header
        appBarLayout?.addOnOffsetChangedListener(this)

        // appBarLayoutIsExpanded keeps its last value across stop and resume, so a bar that was
        // collapsed is collapsed again without animation.
        if (!appBarLayoutIsExpanded) {
            appBarLayout?.setExpanded(false, false)
        }
    }

    /**
     * Called when focus is lost to another onscreen fragment
     */
    override fun onPause() {
        super.onPause()

        CrashlyticsHelper.log("ContentFragment: onPause()")
    }

    override fun onStop() {
        super.onStop()

        appBarLayout?.removeOnOffsetChangedListener(this)
    }

    /**
     * Override if this subclass will have additional actions to perform after loading content
     */
    protected open suspend fun onLoadContent() {

        withContext(Dispatchers.Main) {
                Log.d(TAG, "onLoadContent")

                // Setup data from view model
                header = viewModel.header
                sectionList = viewModel.sectionList
                currentMenuId = viewModel.currentMenuId

                // Assign data to view components
                if (header == null && sectionList == null) {
                    val title = screenName?.uppercase(Locale.getDefault())
                    configureAppBar(appBarBinding = binding.appbarContent, title = title)
                    showEmptyContentView(binding = binding)
                } else {
                    // A null header maps to TYPE_NO_HEADER, which matches neither header branch in
                    // showContent.
                    showContent(binding = binding, headerType = header?.headerType ?: HeaderTypes.TYPE_NO_HEADER)
                }
        }
    }

    /**
     * Show a view with no content results; a simple notification
     *
     * @param binding The [FragmentContentBinding] used by ContentFragment
     */
    private fun showEmptyContentView(binding : FragmentContentBinding) {
        // Initialize empty state vs recyclerview state
        binding.contentRecyclerView.isVisible = false
        binding.offlineStateLayout.isVisible = true
        binding.offlineState.contentEmptyRetryButton.setOnClickListener(this)

        viewModel.connectivity.offlineDrawable?.let {
            binding.offlineState.contentEmptyOfflineImage.setImageDrawable(it)
        }
    }

    /**
     * Show the content list and, depending on [headerType], an item carousel or a single hero image header
     */
    private fun showContent(binding : FragmentContentBinding, headerType: Int) {

        // Set up basic RecyclerView behavior, which will be done in every scenario regardless of header type
        binding.contentRecyclerView.isVisible = true
        binding.offlineStateLayout.isVisible = false

        appBarLayout = binding.appBarLayout
        titleImageView = binding.appbarContent.titleImage

        // TYPE_CAROUSEL selects the item carousel and TYPE_SINGLE a single hero image; any other
        // value, including the TYPE_NO_HEADER used when there is no header, shows only the content
        // list. The carousel case also offsets the list horizontally.
        val isFeaturedHeader = headerType == HeaderTypes.TYPE_CAROUSEL
        configureAppBar(appBarBinding = binding.appbarContent)
        configureContentList(recyclerView = binding.contentRecyclerView, shouldOffsetHorizontally = isFeaturedHeader)

        // No need to initialize/show carousel or single hero image unless those are headers
        when (headerType) {

            // Multi-item carousel
            HeaderTypes.TYPE_CAROUSEL -> {
                // The carousel adapter gets the same header cards that routeHeaderUrl indexes by
                // position.
                FeaturedItemAdapter(context = requireActivity())
                    .apply {
                        this.recyclerViewItems = header?.headerCards
                        this.featuredItemAdapterListener = this@ContentFragment
                    }.also {
                        binding.contentCarouselHorizontalRecyclerView.adapter = it
                    }

                binding.contentCarouselHorizontalRecyclerView.isVisible = true
            }

            // Single hero image
            HeaderTypes.TYPE_SINGLE -> {
                Glide
                    .with(binding.root)
                    .load(header?.headerCards?.first()?.imageUrl)
                    .placeholder(R.drawable.hero_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .apply(RequestOptions().dontTransform())
                    .into(binding.contentSingleHeroImageview)

                binding.contentSingleHeroImageview.setOnClickListener(this)
                binding.contentSingleHeroImageview.isVisible = true
            }
        }
    }

    /**
     * Configure the header of this fragment's AppBar and add the optional inbox icon if the configuration has an inbox
     * @param appBarBinding the binding.appbarContent [LayoutAppBarContentBinding] Object
     * @param title the optional title String to fill the app bar with
     */
    private fun configureAppBar( appBarBinding: LayoutAppBarContentBinding,
                                 title: String? = this.title ) {

        // The header image is used as the title only when a header drawable exists, titleImageView
        // has been set (showContent assigns it first) and variants may be changed; page variants
        // take precedence over it.
        val useHeaderAsSelector = (viewModel.screenManager.headerImageDrawable != null && titleImageView != null) && canChangePageVariant

        if (viewModel.arePageVariantsEnabled && canChangePageVariant) {
            configureHeaderTitleForSelectedPageVariant(title ?: "")
            showHeaderIconIfAvailable()
        } else if (useHeaderAsSelector) {
            configureHeaderImage()
        } else {
            configureHeaderTitle(title ?: "")
        }

        if (viewModel.contentConfiguration.hasInbox) {
            appBarBinding.inboxIcon.setOnClickListener(this)
            appBarBinding.inboxIcon.isVisible = true
        }
    }

    private fun configureHeaderTitle(title: String) {
        binding.appbarContent.title.text = title.uppercase(Locale.getDefault())

        showHeaderTitle()
    }

    internal fun configureHeaderTitleForSelectedPageVariant(title: String?) {
        val dataName = SharedPreferencesHelper()
            .getSelectedPageVariantDataName(requireContext())

        val selectedVariant = viewModel.pageVariants.find { it.dataName == dataName }

        // When the stored variant name matches none of the variants, the default variant's
        // friendly name is used, then the passed title.
        if (selectedVariant == null)  {
            val defaultVariant = viewModel.pageVariants.find { it.default }
            binding.appbarContent.title.text = defaultVariant?.friendlyName ?: title
        } else {
            binding.appbarContent.title.text = selectedVariant.friendlyName
        }

        makeHeaderTappable()
        showHeaderTitle()
    }

    private fun showHeaderIconIfAvailable() {
        binding.appbarContent.backNavImageView.setImageDrawable(viewModel.screenManager.headerIconDrawable)
        binding.appbarContent.backNavImageView.isVisible = true
    }

    private fun configureHeaderImage() {
        titleImageView?.setImageDrawable(viewModel.screenManager.headerImageDrawable)

        showHeaderImage()
    }

    private fun makeHeaderTappable() {
        binding.appbarContent.dropDownChevronIcon.isVisible = true
        binding.appbarContent.title.setOnClickListener { showPageVariantSelector() }
        binding.appbarContent.dropDownChevronIcon.setOnClickListener { showPageVariantSelector() }
    }

    private fun showHeaderTitle() {
        binding.appbarContent.title.isVisible = true
        titleImageView?.isVisible = false
    }

    private fun showHeaderImage() {
        binding.appbarContent.title.isVisible = false
        titleImageView?.isVisible = true
    }

    private fun showPageVariantSelector() {
        viewModel.getPageVariants(requireContext()) { pageVariants ->
            SelectionMenuBottomSheetDialogFragment(pageVariants) { pageVariant ->
                SharedPreferencesHelper()
                    .setSelectedPageVariantDataName(requireContext(), newValue = pageVariant.dataName)

                // The choice is persisted before the ViewModel re-reads it and refetches the
                // current tab, so the fetch uses the new variant.
                viewModel.setUpSelectedPageVariantDataName(requireContext())

                val currentTabIndex = viewModel.screenManager.getCurrentTabIndex()
                viewModel.fetchScreen(requireContext(), currentTabIndex)

                configureHeaderTitleForSelectedPageVariant(pageVariant.friendlyName)
            }.show(parentFragmentManager, "BottomSheetTAG")
        }
    }

    /**
     * @param recyclerView the reference to use when setting up and populating the recyclerview/list
     * @param shouldOffsetHorizontally Whether the recyclerview should be offset horizontally for featured item UI layout
     */
    private fun configureContentList(
        recyclerView: RecyclerView,
        shouldOffsetHorizontally: Boolean = false
    ) {
        // Offset the recyclerview, if we are showing the horizontal scrolling item carousel
        if (shouldOffsetHorizontally) {
            (recyclerView.layoutManager as LinearLayoutManager).offsetChildrenHorizontal(-10)
        }

        setupAdapter()?.let {
            recyclerView.adapter = it
        }
    }

    /**
     * Create [ContentAdapter] for Content Section List / RecyclerView
     *
     * @return ContentAdapter that can be assigned to a RecyclerView
     */
    private fun setupAdapter() : ContentAdapter? {
        // A null or empty section list yields no adapter, so the RecyclerView keeps whatever
        // adapter it already had instead of being given an empty one.
        if (sectionList.isNullOrEmpty()) return null

        // Use the ContentItem objects to create a unique adapter for this fragment's View
        val contentAdapter = ContentAdapter(context = requireActivity())
        contentAdapter.contentAdapterListener = this@ContentFragment

        val items = arrayListOf<Any>()
        sectionList?.forEach { section ->
            section.sectionTitle?.let { title ->
                if (title.isNotEmpty()) {
                    items.add(ItemSectionView(title))
                }
            }

            section.itemList?.let { itemList ->
                if (itemList.isNotEmpty()) {
                    // Only the final item of each non-empty section is flagged isLast and followed
                    // by an ItemSeparator. A section with three items adds item, item, item,
                    // separator; a section with an empty or null item list adds nothing, not even
                    // a separator.
                    val lastItemIndex = itemList.size - 1
                    for ((index, item) in itemList.withIndex()) {
                        if (index == lastItemIndex) {
                            item.isLast = true
                        }

                        items.add(item)

                        if (index == lastItemIndex) {
                            items.add(ItemSeparator())
                        }
                    }

                }
            }
        }

        contentAdapter.recyclerViewItems = items
        return contentAdapter
    }

    /**
     * When a header card of the [ContentHeader] is selected
     *
     * @param position the position where the feature was selected inside the adapter
     */
    private fun routeHeaderUrl(position: Int) {
        header?.headerCards?.let {
            if (it.isNotEmpty()) {
                // Position comes from the carousel adapter, whose items are the same headerCards
                // list, so it is expected to be within range here.
                val url = it[position].url
                val title = it[position].title
                // Cards with a null or empty url are ignored, unlike routeItemUrl which passes an
                // empty string through.
                if (!url.isNullOrEmpty()) {
                    FirestoreHelper().handleUrl(url, requireActivity(), requireView(), viewModel, title,
                        tabbedWebViewList = it[position].tabbedWebView, completion = { handled, route -> handleRouteIfNeeded(handled, route) })
                }
            }
        }
    }

    /**
     * When a [ContentItem] is selected
     *
     * @param item the clicked item and its corresponding url to route to
     */
    private fun routeItemUrl(item: ContentItem) {
        val url = item.url
        val title = item.title

        FirestoreHelper().handleUrl(url ?: "", requireActivity(), requireView(), viewModel, title,
            tabbedWebViewList = item.tabbedWebView, completion = { handled, route -> handleRouteIfNeeded(handled, route) })
    }

    private fun handleRouteIfNeeded(handled: Boolean, route: String) {
        val view = view

        // Only routes the helper reported as unhandled are acted on: a route containing ".pdf" in
        // any case is downloaded, otherwise anything containing "http" opens a web view while the
        // view still exists. The PDF check runs first, as in FirestoreHelper.handleUrl.
        if (!handled) {
            if (route.lowercase().contains(".pdf")) {
                // Implicit navigation
                handlePDFRoute(route)
            } else if (route.contains("http") && view != null) {
                coordinator.startWebview(viewModel, view, title, route)
            }
        }
    }

    /**
     * Download the pdf locally and prepare for navigation
     * @param route the URL showing where we can find the PDF resource
     */
    private fun handlePDFRoute(route: String) = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

        // The file name is the last path segment of the route
        val fileName = route.split("/").last()
        val isFileDownloaded: Boolean = withContext(Dispatchers.IO) {
            viewModel.downloadPdf(route, requireContext().cacheDir)
        }

        // Handle result
        if (isFileDownloaded) {
            // The PDF screen reads its file name and title from the activity's ViewModel, so both
            // must be set there before navigating.
            activityViewModel.pdfRendererFilePath = fileName
            activityViewModel.pdfHeaderTitle = title?.uppercase(Locale.getDefault())
            coordinator.start(viewModel, requireView(), R.id.action_main_to_pdf_renderer)
        } else {
            // Show error snackbar
            val color = ContextCompat.getColor(requireActivity(), R.color.dcColorPrimary)
            SnackbarUtil().showLongSnackbar(requireView(), getString(R.string.unable_to_load_content), "OK", color)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.inbox_icon -> {
                coordinator.start(viewModel, requireView(), R.id.action_to_inbox)
            }

            R.id.content_empty_retry_button -> {
                onRetryButtonClicked()
            }

            R.id.content_single_hero_imageview -> routeHeaderUrl(0)
        }
    }

    protected open fun onRetryButtonClicked() {

        // Assumes bottomNavManager is set; a null value throws here.
        viewModel.fetchScreen(requireActivity(), viewModel.bottomNavManager!!.currentTabIndex)
    }

    /**
     * When an item in the RecyclerView has been selected
     *
     * @param position the position where the feature was selected inside the adapter
     */
    override fun onItemSelected(position: Int) {
        // Positions index the flattened list built in setupAdapter, which mixes ItemSectionView
        // and ItemSeparator rows with ContentItem rows; the cast below assumes the adapter reports
        // selection only for ContentItem rows.
        val adapter = binding.contentRecyclerView.adapter as ContentAdapter
        val item = adapter.recyclerViewItems?.get(position) as ContentItem

        // Only items with a url are routed
        if (!item.url.isNullOrEmpty()) {
            CrashlyticsHelper.log("ContentFragment: onItemSelected() at position $position, title = ${item.title}")

            val event = DCContentSelectionEvent(requireContext(),
                item, viewModel.screenManager)
            viewModel.actionHandler.onAnalyticsEvent(event.eventName, event.metadata)

            routeItemUrl(item)
        }
    }

    /**
     * When a Featured Item in the horizontal item scrolling RecyclerView has been pressed
     * @param position the position where the feature was selected
     */
    override fun onFeatureClicked(position: Int) {
        CrashlyticsHelper.log("ContentFragment onFeatureClicked() at position $position")

        routeHeaderUrl(position)
    }

    /**
     * Handle actions around the scrolling behavior of the header within the app bar layout
     * @param appBarLayout the layout
     * @param verticalOffset the value by what the view translates vertically
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // When vertical offset is 0, app bar layout is expanded
        appBarLayoutIsExpanded = verticalOffset == 0
    }

    /**
     * @param hasUnreadItems `true` if there are unread inbox items, `false` otherwise
     */
    protected open fun onInboxUpdated(hasUnreadItems: Boolean) {
        // The badge follows the inbox LiveData, which is observed with the view lifecycle and so
        // stops updating once the view is destroyed.
        binding.appbarContent.inboxBadge.isVisible = hasUnreadItems
    }

    /**
     * Returns a map containing details around the screen currently being navigated to. Used to correctly report analytics
     * information for the screen.
     * @param screenName Name of the screen that is being navigated to
     * @return a [Map] containing two pairs:
     *  - "screenName": name of the screen
     *  - "page_type": "Dynamic Page"
     */
    private fun analyticsMap(screenName: String): Map<String, String> {
        return mapOf(
            KEY_SCREEN_NAME to screenName,
            KEY_PAGE_TYPE to VALUE_DYNAMIC
        )
    }
}
