/*
 * Callback for a tap on a content item, given that item's adapter position.
 */
package com.cynetor.dynamicontent.ui.adapters

interface ContentAdapterListener {
    fun onItemSelected(position: Int)
}
