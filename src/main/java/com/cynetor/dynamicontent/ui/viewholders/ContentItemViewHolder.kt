/*
 * Binds a ContentItem row of a RecyclerView: configure first resets the row's views, then fills
 * the upper-cased title, shows the subtitle only when it is present, and loads the icon with Glide
 * only when the image URL is non-empty and FirestoreHelper does not treat it as a route. The reset
 * matters because holders are reused, so text or an icon left from an earlier row would otherwise
 * stay visible.
 */
package com.cynetor.dynamicontent.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.firestore.FirestoreHelper
import com.cynetor.dynamicontent.ui.content.ContentItem

class ContentItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Works on the passed holder's itemView, not on this holder; the item at position must be a
     * ContentItem or the cast throws.
     */
    fun configure(
        holder: RecyclerView.ViewHolder,
        position: Int,
        recyclerViewItems: List<Any?>,
        context: Context,
    ) {
        val view = holder.itemView

        view.clear()
        with(recyclerViewItems[position] as ContentItem) {
            view.findViewById<TextView>(R.id.item_content_title_textview).text =
                this.title?.uppercase()
            if (!this.subtext.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.item_content_subtitle_textview).run {
                    text = this@with.subtext
                    visibility = View.VISIBLE
                }
            }
            val imageUrl = this.imageUrl
            if (!imageUrl.isNullOrEmpty() && !FirestoreHelper().isRoute(imageUrl)) {
                view.findViewById<ImageView>(R.id.item_content_icon).run {
                    visibility = View.VISIBLE
                    Glide.with(view)
                        .load(imageUrl)
                        .transform(CenterCrop())
                        .fitCenter()
                        .into(view.findViewById<ImageView>(R.id.item_content_icon))
                }
            }
        }
    }

    /**
     * Restores the defaults that configure relies on: empty texts, with the subtitle and icon
     * gone.
     */
    private fun View.clear() {
        findViewById<TextView>(R.id.item_content_title_textview).text = ""
        findViewById<TextView>(R.id.item_content_subtitle_textview).run {
            text = ""
            visibility = View.GONE
        }
        findViewById<ImageView>(R.id.item_content_icon).run {
            visibility = View.GONE
        }
    }
}
