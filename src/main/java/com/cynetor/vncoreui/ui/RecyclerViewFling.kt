package com.cynetor.vncoreui.ui

import androidx.recyclerview.widget.RecyclerView

/*
*   Swallows fling gestures on the RecyclerView by stopping any scroll in progress.
*/
class RecyclerViewFling(private val recycler: RecyclerView) : RecyclerView.OnFlingListener() {
    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        recycler.stopScroll()
        // Returning true consumes the fling, so RecyclerView never starts its own.
        return true
    }
}
