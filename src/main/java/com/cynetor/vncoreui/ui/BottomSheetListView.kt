/*
 * A ListView that stops its parent from intercepting touches while the list is scrolled away from
 * its top, so the list handles that gesture. Both touch overrides run the same check first and
 * then fall through to ListView.
 */
package com.cynetor.vncoreui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import android.widget.ListView

class BottomSheetListView(context: Context, attrs: AttributeSet) : ListView(context, attrs) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Once the list is off its top, the parent is barred from taking the gesture; at the top
        // it may still intercept it.
        if (canScrollVertically(this)) {
            parent.requestDisallowInterceptTouchEvent(true)
        }

        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(canScrollVertically(this)) {
            parent.requestDisallowInterceptTouchEvent(true)
        }

        return super.onTouchEvent(event)
    }

    /**
     * True when the first visible item is past position 0 or the first child's top is offset, e.g.
     * position 0 with top -12 gives true; null or childless views give false.
     */
    fun canScrollVertically(view: AbsListView?): Boolean {
        if (view != null && view.childCount > 0) {
            val top: Boolean = if (view.firstVisiblePosition == 0) {
                view.getChildAt(0).top != 0
            } else {
                true
            }
            val bottom: Boolean =
                top && view.lastVisiblePosition == view.childCount
            if (top || bottom) {
                return true
            }
        }
        return false
    }

}
