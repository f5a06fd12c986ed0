/*
 * A bottom navigation view that changes the layout of each menu item's label once XML inflation
 * finishes, reaching the items through its first child.
 */
package com.cynetor.dynamicontent.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class VNBottomNavigationView constructor(
    context: Context, attrs: AttributeSet? = null
) : BottomNavigationView(context, attrs) {
    /**
     * Removes the padding around the large label of every navigation item.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        (getChildAt(0) as? ViewGroup)?.children?.forEach {
            // Items without a large label view are skipped, and if the first child is not a
            // ViewGroup the whole loop is skipped.
            it.findViewById<View?>(R.id.navigation_bar_item_large_label_view)?.setPadding(0, 0, 0, 0)
        }
    }
}
