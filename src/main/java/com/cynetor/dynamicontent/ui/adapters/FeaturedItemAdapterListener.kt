/*
 * Callback for a tap on a featured card, given that card's adapter position.
 */
package com.cynetor.dynamicontent.ui.adapters

interface FeaturedItemAdapterListener {
    fun onFeatureClicked(position: Int)
}
