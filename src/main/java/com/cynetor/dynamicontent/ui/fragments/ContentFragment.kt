package com.cynetor.dynamicontent.ui.fragments

/**
 * Log tag for the content fragment.
 */
private const val TAG = "ContentFrag.TAGS"
