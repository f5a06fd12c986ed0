/*
 * Shows a titled screen whose tabs each host a WebViewFragment, one per TabbedWebViewItem in the
 * arguments. onViewCreated reads the lazily loaded items and title, builds the pager adapter,
 * links the tab strip to the pager, then sets up the app bar with a back arrow. The adapter turns
 * each item into a page from its URL and labels the tab with the item's title.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.databinding.FragmentTabbedWebViewBinding
import com.cynetor.dynamicontent.firestore.model.TabbedWebViewItem

private const val ARG_TITLE = "title"
private const val ARG_ITEMS = "items"
private const val TAG = "TabbedWebViewFragment"

class TabbedWebViewFragment : Fragment() {
    private val binding by lazy { FragmentTabbedWebViewBinding.inflate(layoutInflater) }
    /**
     * Needs arguments to be set: with none, the !! throws when onViewCreated first reads the
     * title.
     */
    private val title by lazy { arguments?.getString(ARG_TITLE, "")!! }
    /**
     * Expects an ArrayList of TabbedWebViewItem under ARG_ITEMS; the cast fails if it is absent or
     * of another type.
     */
    private val items by lazy { arguments?.getSerializable(ARG_ITEMS) as ArrayList<TabbedWebViewItem> }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs(items)
        setupAppBar(title)
    }

    private fun setupTabs(tabItems: List<TabbedWebViewItem>) {
        // Keeps every page alive once it is created, so switching tabs does not reload it.
        binding.viewPager.offscreenPageLimit = tabItems.size
        binding.viewPager.adapter =
            WebViewPagerAdapter(
                childFragmentManager,
                tabItems,
            )
        // Tab labels come from the adapter's getPageTitle.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    private fun setupAppBar(title: String) {
        with(binding.appbarContent) {
            this.title.text = title
            titleImage.visibility = View.GONE
            inboxIcon.visibility = View.GONE
            inboxBadge.visibility = View.GONE
            backNavImageView.visibility = View.VISIBLE

            backNavImageView.setOnClickListener { activity?.onBackPressed() }
            backNavImageView.drawable.setColorFilter(
                resources.getColor(R.color.dcColorOnPrimary),
                PorterDuff.Mode.SRC_IN,
            )
        }
    }

    /**
     * With this behaviour only the shown page is resumed, so WebViewFragment.onResume, and the
     * page view event it sends, runs only for the visible tab.
     */
    private class WebViewPagerAdapter(
        fragmentManager: FragmentManager,
        private val items: List<TabbedWebViewItem>,
    ) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment =
            items[position].run {
                // newInstance passes no title, so each page's title falls back to the web map
                // lookup in WebViewFragment, and its app bar is hidden by newInstance's default.
                WebViewFragment.newInstance(this.webUrl ?: "")
            }

        override fun getCount(): Int = items.size

        override fun getPageTitle(position: Int): CharSequence = items[position].title ?: ""
    }
}
