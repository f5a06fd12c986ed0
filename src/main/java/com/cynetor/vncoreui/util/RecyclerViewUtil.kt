package com.cynetor.vncoreui.util

import android.content.Context
import android.graphics.drawable.InsetDrawable

import androidx.recyclerview.widget.DividerItemDecoration

/**
 * Create a DividerItemDecoration for recycler view item margins
 *
 * @param[context]          the context to use when accessing system resources
 * @param[insetLeft]        margin for the left of the divider
 * @param[insetRight]       margin for the right of the divider
 * @return                  DividerItemDecoration for use in a RecyclerView
 */
fun createDividerItemDecorator(context: Context, insetLeft: Int = 0, insetRight: Int = 0): DividerItemDecoration {
    // Reads the theme's android.R.attr.listDivider, so the divider matches the current theme;
    // index 0 below refers to this single attribute.
    val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
    val insetDivider: InsetDrawable

    // Get the default drawable and inset it to add the side margins.
    attributes.getDrawable(0).apply {
        // Only left and right are inset, so the divider keeps its own height and vertical spacing.
        insetDivider = InsetDrawable(this, insetLeft, 0, insetRight, 0)
        // Recycled only after the drawable is taken; the TypedArray must not be read afterwards.
        attributes.recycle()
    }

    // VERTICAL orientation draws the divider between items of a vertically scrolling list.
    return DividerItemDecoration(context, DividerItemDecoration.VERTICAL).also { decorator ->
        decorator.setDrawable(insetDivider)
    }
}
