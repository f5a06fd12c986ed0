/*
 * Feeds a RecyclerView from a mixed list, picking a layout for each element: section header,
 * content item or separator. getItemViewType checks the element's runtime class and, for a content
 * item, its isLast flag. onCreateViewHolder then inflates the matching layout, and
 * onBindViewHolder passes the holder the whole list and its position so it can configure itself.
 * Taps on content items reach ContentAdapterListener as positions, and assigning recyclerViewItems
 * replaces the list and redraws everything.
 */
package com.cynetor.dynamicontent.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ContentItem
import com.cynetor.dynamicontent.ui.content.ItemSectionView
import com.cynetor.dynamicontent.ui.content.ItemSeparator
import com.cynetor.dynamicontent.ui.viewholders.ContentItemViewHolder
import com.cynetor.dynamicontent.ui.viewholders.ContentSectionViewHolder
import com.cynetor.dynamicontent.ui.viewholders.ItemSeparatorViewHolder

private const val TYPE_NONE = -1

private const val TYPE_SECTION = 0

private const val TYPE_ITEM = 1
/**
 * Used for a ContentItem whose isLast is true, which is inflated from item_content_no_separator
 * instead of item_content.
 */
private const val TYPE_ITEM_NO_SEPARATOR = 2

private const val TYPE_SEPARATOR = 3

class ContentAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * With no listener set, taps on content items are ignored.
     */
    var contentAdapterListener: ContentAdapterListener? = null

    /**
     * Elements are expected to be ItemSectionView, ContentItem or ItemSeparator, and any other
     * type maps to TYPE_NONE. Setting a list calls notifyDataSetChanged, so every visible row is
     * rebound without per-item diffing.
     */
    var recyclerViewItems: List<Any>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var returnItem: RecyclerView.ViewHolder? = null

        when (viewType) {
            TYPE_SECTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_content_section, parent, false)
                returnItem = ContentSectionViewHolder(view)
            }

            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_content, parent, false)
                // Only the two content-item layouts get a click listener, so section headers and
                // separators do not respond to taps.
                return ContentItemViewHolder(view).listen { position, _ ->
                    onItemTapped(position)
                }
            }

            TYPE_ITEM_NO_SEPARATOR -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_content_no_separator, parent, false)
                return ContentItemViewHolder(view).listen { position, _ ->
                    onItemTapped(position)
                }
            }

            TYPE_SEPARATOR -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_separator_view, parent, false)
                returnItem = ItemSeparatorViewHolder(view)
            }
        }

        return returnItem!!
    }

    override fun getItemCount(): Int = recyclerViewItems?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no list set, binding does nothing. Separators fall through to the empty branch
        // because they have nothing to bind.
        val adapterItems = recyclerViewItems ?: return
        when (holder.itemViewType) {
            TYPE_SECTION -> {
                (holder as ContentSectionViewHolder).configure(
                    holder,
                    position,
                    adapterItems,
                    context
                )
            }

            TYPE_ITEM -> {
                (holder as ContentItemViewHolder).configure(
                    holder,
                    position,
                    adapterItems,
                    context
                )
            }

            TYPE_ITEM_NO_SEPARATOR -> {
                (holder as ContentItemViewHolder).configure(
                    holder,
                    position,
                    adapterItems,
                    context
                )
            }

            else -> { }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (recyclerViewItems?.get(position)) {
            is ItemSectionView -> TYPE_SECTION
            is ContentItem -> {
                // For example, a ContentItem at position 4 with isLast true returns
                // TYPE_ITEM_NO_SEPARATOR (2), and with isLast false it returns TYPE_ITEM (1).
                val item = recyclerViewItems?.get(position) as ContentItem
                if (item.isLast) {
                    TYPE_ITEM_NO_SEPARATOR
                } else {
                    TYPE_ITEM
                }
            }
            is ItemSeparator -> TYPE_SEPARATOR
            else -> TYPE_NONE
        }
    }

    private fun <T : RecyclerView.ViewHolder> T.listen(event: (position: Int, type: Int) -> Unit): T {
        itemView.setOnClickListener {
            // adapterPosition is read when the click happens, not when the holder is built, so a
            // reused holder reports its current position.
            event.invoke(adapterPosition, itemViewType)
        }
        return this
    }

    private fun onItemTapped(position: Int) {
        contentAdapterListener?.onItemSelected(position)
    }
}
