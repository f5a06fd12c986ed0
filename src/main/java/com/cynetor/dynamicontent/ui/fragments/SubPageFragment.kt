/*
 * Shows a named sub page as a content page that has its own view model, a back button and a fixed
 * title in place of the inbox. onCreateView copies the activity model's managers and menu id into
 * this fragment's model before the base view is built. The base onViewCreated then launches
 * onLoadContent. That load fetches the screen by name on the IO dispatcher, runs the base load,
 * and restyles the app bar. Retry repeats the same load.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.ContentViewModelFactory
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.utils.Connectivity
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val ARG_TITLE = "title"
private const val ARG_PAGE_NAME = "page"

private const val TAG = "SubPageFragment"

class SubPageFragment : ContentFragment() {

    /**
     * super.viewModel is the activity-scoped model from ContentFragment. This model is scoped to
     * the fragment, so each sub page gets its own, built from the shared one's listener, drawable,
     * configuration and action handler.
     */
    override val viewModel: ContentViewModel by viewModels {
        val connectivity = Connectivity(
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            super.viewModel.connectivity.listener,
            super.viewModel.connectivity.offlineDrawable
        )
        ContentViewModelFactory(
            context = requireContext(),
            connectivity = connectivity,
            contentConfiguration = super.viewModel.contentConfiguration,
            actionHandler = super.viewModel.actionHandler
        )
    }

    /**
     * False makes configureAppBar skip page variant titles and the header image selector and fall
     * back to a plain title.
     */
    override var canChangePageVariant: Boolean = false

    /**
     * Taken from the page argument. A missing argument gives an empty name.
     */
    override val screenName: String by lazy {arguments?.getString(ARG_PAGE_NAME) ?: ""}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before super.onCreateView, so the shared managers are in place before the base
        // onViewCreated reads screenManager.
        viewModel.run {
            screenManager = super.viewModel.screenManager
            deeplinkManager = super.viewModel.deeplinkManager
            currentMenuId = super.viewModel.currentMenuId
            webManager = super.viewModel.webManager
            bottomNavManager = super.viewModel.bottomNavManager
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with (binding.appbarContent) {
            inboxIcon.visibility = View.GONE
            inboxBadge.visibility = View.GONE
        }
        with (binding.appbarContent) {
            title.visibility = View.VISIBLE
            titleImage.visibility = View.GONE
        }

        // Shown after the base onViewCreated has launched the load. The load's finally block hides
        // it again.
        showLoadingState()
    }

    override suspend fun onLoadContent() {
        withContext<Unit>(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    viewModel.fetchScreenByName(screenName)
                }
            } catch (e: Throwable) {
                // Fetch errors are logged and swallowed; cancellation is ignored silently
                if (e !is CancellationException) {
                    Log.e(TAG, "Error fetching screen: \"${screenName}\"", e)
                }
            } finally {
                // Runs whether or not the fetch succeeded, so the base load shows either content
                // or the empty view from whatever the model holds.
                binding.progressBar.visibility = View.GONE
                super.onLoadContent()

                // Sub pages show a back button and the page title instead of the inbox
                val appbarContent = binding.appbarContent
                with (appbarContent.backNavImageView) {
                    visibility = View.VISIBLE
                    setOnClickListener({activity?.onBackPressed()})
                    val color = this@SubPageFragment.resources.getColor(R.color.dcColorOnPrimary)
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
                with (appbarContent.title) {
                    text = arguments?.getString(ARG_TITLE)?.uppercase(Locale.getDefault())
                    visibility = View.VISIBLE
                }
                with (appbarContent.titleImage) {
                    visibility = View.GONE
                }
                with (appbarContent.inboxIcon) {
                    visibility = View.GONE
                }
                with (appbarContent.inboxBadge) {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Repeats this fragment's by-name load instead of the base fetch by tab index.
     */
    override fun onRetryButtonClicked() {
        lifecycleScope.launch(Dispatchers.Main) {
            onLoadContent()
        }
    }

    private fun showLoadingState() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Left empty, so the inbox badge stays hidden.
     */
    override fun onInboxUpdated(hasUnreadItems: Boolean) {

    }

}
