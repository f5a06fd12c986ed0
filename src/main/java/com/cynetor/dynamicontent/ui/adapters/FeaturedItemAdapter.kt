/*
 * Feeds a RecyclerView of featured cards from a list whose elements are expected to be
 * ContentHeaderCard. Each card gets one of two layouts depending on hasText(), and both are bound
 * by FeaturedCardItemViewHolder. A tap on either kind sends its position to
 * FeaturedItemAdapterListener, and replacing recyclerViewItems redraws the whole list.
 */
package com.cynetor.dynamicontent.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard
import com.cynetor.dynamicontent.ui.viewholders.FeaturedCardItemViewHolder

class FeaturedItemAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var featuredItemAdapterListener: FeaturedItemAdapterListener? = null

    private val TYPE_NONE = -1

    private val TYPE_ITEM = 1

    private val TYPE_ITEM_NO_TEXT = 2

    /**
     * Setting a new list calls notifyDataSetChanged, so every visible card is rebound.
     */
    var recyclerViewItems: List<Any>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var returnItem: RecyclerView.ViewHolder? = null

        when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_featured, parent, false)
                // Both card layouts report taps the same way, and with no listener set the tap is
                // ignored.
                return FeaturedCardItemViewHolder(view).listen { position, _ ->
                    featuredItemAdapterListener?.onFeatureClicked(position)
                }
            }

            TYPE_ITEM_NO_TEXT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_featured_no_text, parent, false)
                return FeaturedCardItemViewHolder(view).listen { position, _ ->
                    featuredItemAdapterListener?.onFeatureClicked(position)
                }
            }

            else -> { }
        }

        return returnItem!!
    }

    override fun getItemCount(): Int = recyclerViewItems?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val adapterItems = recyclerViewItems ?: return
        // Cards with and without text are bound alike; a no-text card hides the texts.
        when (holder.itemViewType) {
            TYPE_ITEM, TYPE_ITEM_NO_TEXT -> {
                (holder as FeaturedCardItemViewHolder).configure(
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
            is ContentHeaderCard -> {
                val item = (recyclerViewItems?.get(position) as? ContentHeaderCard)
                // If hasText() returns true, the card gets TYPE_ITEM (1) and item_featured. If it
                // returns false, it gets TYPE_ITEM_NO_TEXT (2) and item_featured_no_text. Elements
                // that are not cards get TYPE_NONE (-1).
                if (item?.hasText() == true) {
                    TYPE_ITEM
                } else {
                    TYPE_ITEM_NO_TEXT
                }
            }
            else -> TYPE_NONE
        }
    }

    /**
     * The position comes from adapterPosition at click time, so a recycled holder reports where it
     * currently sits.
     */
    fun <T : RecyclerView.ViewHolder> T.listen(event: (position: Int, type: Int) -> Unit): T {
        itemView.setOnClickListener {
            event.invoke(adapterPosition, itemViewType)
        }
        return this
    }
}
