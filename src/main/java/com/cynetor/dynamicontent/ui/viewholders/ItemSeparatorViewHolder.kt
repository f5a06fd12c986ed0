/*
 * Holds a separator row that binds no data, so it needs no configure method.
 */
package com.cynetor.dynamicontent.ui.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSeparatorViewHolder(view: View) : RecyclerView.ViewHolder(view)
