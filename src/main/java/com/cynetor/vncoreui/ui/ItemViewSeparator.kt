package com.cynetor.vncoreui.ui

/**
 * Marker object representing an item separator.
 */
class ItemViewSeparator
