package com.cynetor.vncoreui.ui

import android.view.View

/***
 * View holder for an item separator.
 */
class ItemViewSeparatorViewHolder(view: View)
    : VNViewHolder(view)
