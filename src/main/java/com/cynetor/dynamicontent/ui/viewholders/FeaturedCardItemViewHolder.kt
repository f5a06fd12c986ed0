/*
 * Binds a ContentHeaderCard to a featured card row: the title and subtitle appear only when
 * non-empty, and the hero image is loaded with Glide behind a placeholder. Each text view is set
 * in both branches, so a recycled holder shows nothing left over from its earlier card.
 */
package com.cynetor.dynamicontent.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ContentHeaderCard

class FeaturedCardItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun configure(
        holder: RecyclerView.ViewHolder,
        position: Int,
        recyclerViewItems: List<Any?>,
        context: Context,
    ) {
        val view = holder.itemView

        // The item at position must be a ContentHeaderCard or the cast throws.
        with(recyclerViewItems[position] as ContentHeaderCard) {
            // A title hidden for one card shows again when a recycled holder gets a titled card.
            if (!this.title.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.item_featured_card_title).run {
                    this.text = this@with.title?.toUpperCase()
                    visibility = View.VISIBLE
                }
            } else {
                view.findViewById<TextView>(R.id.item_featured_card_title).visibility = View.GONE
            }

            if (!this.subtext.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.item_featured_card_subtitle).run {
                    this.text = this@with.subtext
                    visibility = View.VISIBLE
                }
            } else {
                view.findViewById<TextView>(R.id.item_featured_card_subtitle).run {
                    visibility = View.INVISIBLE
                }
            }

            // DATA caches the downloaded source on disk, so later binds decode it from the cache
            // instead of fetching it again.
            Glide.with(view)
                .load(this.imageUrl)
                .placeholder(R.drawable.hero_placeholder)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(view.findViewById<ImageView>(R.id.item_featured_hero_imageview))
        }
    }
}
