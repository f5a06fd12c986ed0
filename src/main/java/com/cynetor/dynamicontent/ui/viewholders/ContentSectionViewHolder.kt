/*
 * Shows a section header row whose text is the upper-cased section title of the ItemSectionView at
 * the given position.
 */
package com.cynetor.dynamicontent.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cynetor.dynamicontent.R
import com.cynetor.dynamicontent.ui.content.ItemSectionView

class ContentSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun configure(
        holder: RecyclerView.ViewHolder,
        position: Int,
        recyclerViewItems: List<Any?>,
        context: Context,
    ) {
        holder.itemView.findViewById<TextView>(R.id.item_home_section_text_view).run {
            // Throws ClassCastException unless the item at position is an ItemSectionView.
            this.text = (recyclerViewItems[position] as ItemSectionView).sectionTitle.toUpperCase()
        }
    }
}
