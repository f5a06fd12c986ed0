package com.cynetor.dynamicontent.ui.content

/**
 * Represents a separator between items
 */
class ItemSeparator
