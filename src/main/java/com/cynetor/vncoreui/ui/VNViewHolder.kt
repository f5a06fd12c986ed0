package com.cynetor.vncoreui.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/***
 * Base view holder of the library's recycler view items.
 */
abstract class VNViewHolder(view: View)
    : RecyclerView.ViewHolder(view)
