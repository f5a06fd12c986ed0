/*
 * Shows a bottom sheet that lists page variants by friendly name, passes the tapped variant to a
 * callback, and then closes. The binding is returned as the root view in onCreateView. Once the
 * view exists, the adapter is attached first and the click listener second. List positions match
 * the pageVariants order because the adapter's rows are built by mapping that same list.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.databinding.FragmentSelectionMenuBottomSheetDialogBinding
import com.cynetor.dynamicontent.models.PageVariant

private const val TAG = "SelectionMenuDialog"

/**
 * The variants and the callback come in through the constructor. Their defaults give the
 * no-argument constructor the system recreates it with, which cannot restore them.
 */
class SelectionMenuBottomSheetDialogFragment(
    private val pageVariants: ArrayList<PageVariant> = arrayListOf(),
    private val onSelection: ((PageVariant) -> Unit) = {}
) : BottomSheetDialogFragment() {
    // Lazy, so inflation waits for the first access in onCreateView. Every later access returns
    // the same binding.
    private val binding: FragmentSelectionMenuBottomSheetDialogBinding by lazy {
        FragmentSelectionMenuBottomSheetDialogBinding.inflate(layoutInflater)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUp()
    }

    private fun setUp() {
        setUpAdapter()
        setUpItemClickListener()
    }

    private fun setUpAdapter() {
        // Each row shows one friendly name in itemTextView inside the item_menu_selection layout.
        binding.selectionMenuListView.adapter =
            ArrayAdapter(
                requireContext(),
                R.layout.item_menu_selection,
                R.id.itemTextView,
                pageVariants.map { it.friendlyName }
            )
    }

    private fun setUpItemClickListener() {
        binding.selectionMenuListView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                pageVariants[position].let { item -> onSelection(item) }
                dismiss()
            }
    }

}
