/*
 * Shows the Localytics inbox as a list with a back button and a loading spinner. onCreateView
 * inflates the layout, and onViewCreated then builds the InboxListAdapter, binds it to the
 * ListView and starts loading, with the callback routed to didFinishLoadingCampaigns to hide the
 * progress bar. Each tap creates an InboxCoordinator that uses that adapter.
 */
package com.cynetor.dynamicontent.inbox

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.localytics.android.InboxListAdapter
import com.cynetor.dynamicontent.ContentViewModel
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.utils.CrashlyticsHelper

class InboxFragment : Fragment(), AdapterView.OnItemClickListener, InboxListAdapter.Listener, View.OnClickListener {

    private var inboxListAdapter: InboxListAdapter? = null
    private var viewModel : ContentViewModel?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CrashlyticsHelper.log("InboxFragment: onCreateView()")
        // Scoped to the activity, so other fragments in the same activity share this
        // ContentViewModel instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(ContentViewModel::class.java)
        val rootView = inflater.inflate(R.layout.fragment_inbox, container, false)
        rootView.findViewById<TextView>(R.id.inbox_title_textview).text = getString(R.string.inbox_title)
        rootView.findViewById<ImageView>(R.id.inbox_back_imageview).setOnClickListener(this)
        // ViewModelProviders.get does not return null, so this block always runs, showing the text
        // title and hiding the image title if the layout has one.
        viewModel?.let{
            rootView.findViewById<TextView>(R.id.inbox_title_textview).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.inbox_title_imageview)?.visibility = View.GONE
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CrashlyticsHelper.log("InboxFragment: onViewCreated()")

        val lv = view.findViewById<ListView>(R.id.lv_inbox)
        // ListView shows this view whenever the adapter reports no items.
        lv.emptyView = view.findViewById(R.id.tv_empty_inbox)

        // Copied into a local so the null check smart-casts; the adapter needs a non-null
        // activity, and without one the list stays unpopulated and the progress bar keeps showing.
        val activity = activity
        if (activity != null) {
            inboxListAdapter = InboxListAdapter(activity)
            lv.adapter = inboxListAdapter
            lv.onItemClickListener = this
            inboxListAdapter?.getData(object : InboxListAdapter.Listener {
                override fun didFinishLoadingCampaigns() {
                    this@InboxFragment.didFinishLoadingCampaigns()

                }
            })
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        CrashlyticsHelper.log("InboxFragment: onAttach()")
    }

    override fun onDetach() {
        super.onDetach()
        CrashlyticsHelper.log("InboxFragment: onDetach()")
    }

    override fun onResume() {
        super.onResume()
        CrashlyticsHelper.log("InboxFragment: onResume()")
    }

    override fun onPause() {
        super.onPause()
        CrashlyticsHelper.log("InboxFragment: onPause()")
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // The local copy lets the null check smart-cast, and taps that come before onViewCreated
        // has built an adapter are ignored.
        val adapter = inboxListAdapter
        if (adapter != null) {
            CrashlyticsHelper.log("InboxFragment: onItemClick() read campaign at position " + position)
            InboxCoordinator().readCampaign(this, position, adapter)
        }

    }

    override fun didFinishLoadingCampaigns() {
        CrashlyticsHelper.log("InboxFragment: didFinishLoadingCampaigns()")

        // view is null once the fragment's view is destroyed, so a late load callback does
        // nothing.
        val pb = view?.findViewById<ProgressBar>(R.id.pb_inbox)
        if (pb != null) {
            pb.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.inbox_back_imageview->{
                activity?.onBackPressed()
            }
        }
    }
}
